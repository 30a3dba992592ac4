/*
 * Tests the folder list's long-press selection: the info dialog for one folder and for several,
 * turning the selection off by tapping again, and deleting only after the confirm dialog's Delete.
 * It also covers leaving the screen while that deletion is still running. Each test calls start(),
 * touches rows by their text and clicks action items by text. Dialogs are read by joining their
 * visible texts with "|", so labels and their order are both checked.
 */
package unnamed;

import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Test;

import java.util.List;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.DashboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Long-pressed folders: info for one and for several, delete after confirming. */
public class FolderActionsTest extends LocalPhone {

    @Test
    public void infoForOneFolder() throws Exception {
        start();
        // A long press holds the touch for 1000 ms of main-looper time, which is what starts the
        // selection.
        touch("Movies", true);
        assertNotNull(screen("1 selected"));
        click("Info");
        // Movies holds the two sample videos, Rain_song and Sunset_beach, which the delete test
        // below removes.
        assertEquals("Folder info|Name|Movies|Path|" + storage("Movies") + "|Videos|2|Size|5.0 KB|OK",
                String.join("|", texts(dialog())));
        click(dialog(), "OK");
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void infoForSeveralFoldersAndToggling() throws Exception {
        start();
        touch("Movies", true);
        // Once selection is on, a plain tap adds a folder instead of opening it.
        touch("Download", false);
        assertNotNull(screen("2 selected"));
        click("Info");
        // With two folders selected, the dialog switches to the plural title and shows a count and
        // the summed size instead of a name and path.
        assertEquals("Folders info|Folders|2|Total size|7.1 KB|OK", String.join("|", texts(dialog())));
        click(dialog(), "OK");
        // Tapping the selected folders again deselects them; the last one ends the selection.
        touch("Download", false);
        assertNotNull(screen("1 selected"));
        touch("Movies", false);
        // screen returns null when no visible view shows the text, so null here means the
        // selection bar has gone.
        assertNull(screen("1 selected"));
        assertEquals("Folders", title());
    }

    @Test
    public void deleteFolderAfterConfirming() throws Exception {
        start();
        touch("Movies", true);
        click("Delete");
        assertEquals("Delete folders?|The selected folders and their videos will be deleted.|Cancel|Delete",
                String.join("|", texts(dialog())));
        click(dialog(), "Cancel");
        // Cancel must leave the files on storage.
        assertTrue(storage("Movies/Rain_song.mp4").exists());

        click("Delete");
        click(dialog(), "Delete");
        // Waits until the background deletion has shrunk the static folder list to two entries.
        await(() -> DashboardActivity.folderList.size() == 2);
        assertFalse(storage("Movies/Rain_song.mp4").exists());
        assertFalse(storage("Movies/Sunset_beach.mp4").exists());
        // The media store rows whose path lies under Movies must go too; the "/%" pattern matches
        // every path below the folder.
        try (Cursor rows = dash.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data LIKE ?", new String[]{storage("Movies") + "/%"}, null)) {
            assertEquals(0, rows.getCount());
        }
        assertNull(screen("Movies"));
        assertEquals("WhatsApp Video", DashboardActivity.folderList.get(1).getName());
        // Deleting one folder leaves the other folders' files alone.
        assertTrue(storage("Download/Birthday_party.mp4").exists());
    }

    @Test
    public void leavingTheFoldersBeforeTheirDeletionEnds() throws Exception {
        start();
        touch("Movies", true);
        click("Delete");
        // From here the deletion task is queued in this list instead of running.
        List<Runnable> held = holdBackgroundWork();
        click(dialog(), "Delete");
        drawer("All Videos");
        // The held deletion ends after the user has switched to All Videos, so its result reaches
        // a different screen.
        runHeld(held);
        assertFalse(storage("Movies/Rain_song.mp4").exists());
        // The late result must not pull the app back to the folders.
        assertEquals("Videos", title());
    }
}
