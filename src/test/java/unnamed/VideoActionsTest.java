/*
 * Tests selecting videos inside a folder and in the drawer's Download list. Play is shown only
 * while a single video is selected. A confirmed delete removes the file, its media store row and
 * its list row, and updates the folder row's count and size. Tests open a folder with a tap and
 * long-press a video to start the selection. The last test holds the background deletion tasks
 * while the user navigates away.
 */
package unnamed;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;

import java.util.List;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.DashboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Long-pressed videos: play the one selected, delete after confirming. */
public class VideoActionsTest extends LocalPhone {

    /**
     * Counts the media store video rows whose path lies under the folder; try-with-resources
     * closes the cursor.
     */
    private int rows(String folder) {
        try (Cursor rows = dash.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data LIKE ?", new String[]{storage(folder) + "/%"}, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void playsTheSelectedVideo() throws Exception {
        start();
        touch("Movies", false);
        // The long press starts selection on this video; the earlier short tap opened Movies.
        touch("Sunset_beach", true);
        click("Play");
        // played() reads the started player's filePath field, so this checks the file actually
        // handed over, not the row's label.
        assertEquals("Sunset_beach.mp4", played());
    }

    @Test
    public void severalSelectedHidePlayAndDeselectingAllEndsTheSelection() throws Exception {
        start();
        touch("Movies", false);
        touch("Rain_song", true);
        touch("Sunset_beach", false);
        // The action mode bar is looked up once; later finds search only under it.
        View bar = dash.findViewById(R.id.action_mode_bar);
        assertNotNull(find(bar, "2 selected"));
        // Play is hidden while two videos are selected, but Delete stays.
        assertNull(find(bar, "Play"));
        assertNotNull(find(bar, "Delete"));
        touch("Sunset_beach", false);
        // Back to one selected video, Play returns.
        assertNotNull(find(bar, "Play"));
        touch("Rain_song", false);
        // Deselecting the last video ends the action mode and hides its bar.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void deleteVideoAfterConfirming() throws Exception {
        start();
        touch("Movies", false);
        touch("Sunset_beach", true);
        click("Delete");
        assertEquals("Delete videos?|The selected videos will be deleted.|Cancel|Delete", String.join("|", texts(dialog())));
        click(dialog(), "Delete");
        // The media list held four videos; three means the background deletion has finished.
        await(() -> DashboardActivity.mediaList.size() == 3);
        assertFalse(storage("Movies/Sunset_beach.mp4").exists());
        // Movies had two media store rows; one is left.
        assertEquals(1, rows("Movies"));
        assertNull(screen("Sunset_beach"));
        assertNotNull(screen("Rain_song"));
        back();
        // Back on the folders, Movies' row shows the remaining video's count and size.
        assertEquals("Movies|1 videos|2.6 KB", String.join("|", texts(row("Movies"))));
    }

    @Test
    public void downloadFolderPlaysAndDeletesTheSelectedVideo() throws Exception {
        start();
        // Download is reached from the drawer here, not from the folder list.
        drawer("Download");
        touch("Birthday_party", true);
        click("Play");
        assertEquals("Birthday_party.mp4", played());
        click("Delete");
        assertEquals("Delete videos?|The selected videos will be deleted from the phone.|Cancel|Delete",
                String.join("|", texts(dialog())));
        click(dialog(), "Delete");
        await(() -> DashboardActivity.mediaList.size() == 3);
        assertFalse(storage("Download/Birthday_party.mp4").exists());
        // Download held only this video, so no rows remain.
        assertEquals(0, rows("Download"));
        assertNull(screen("Birthday_party"));
        back();
        assertEquals("Folders", title());
        // With its only video gone, Download is dropped from the folder list.
        assertNull(screen("Download"));
    }

    @Test
    public void leavingTheVideosBeforeTheirDeletionEnds() throws Exception {
        start();
        touch("Movies", false);
        touch("Sunset_beach", true);
        click("Delete");
        // Both deletions below, one from Movies and one from Download, wait in this list.
        List<Runnable> held = holdBackgroundWork();
        click(dialog(), "Delete");
        back();
        drawer("Download");
        touch("Birthday_party", true);
        click("Delete");
        click(dialog(), "Delete");
        back();
        // Both tasks run only after the user is back on the folders; both files must be gone and
        // the title must stay Folders.
        runHeld(held);
        assertFalse(storage("Movies/Sunset_beach.mp4").exists());
        assertFalse(storage("Download/Birthday_party.mp4").exists());
        assertEquals("Folders", title());
    }
}
