/*
 * Covers DashboardActivity's folder screens through LocalPhone's helpers. These are the folder
 * grid with its counts and sizes, opening a folder and playing a video, the drawer's All Videos
 * and Download lists, the back stack, and Refresh with and without a network. The tests share
 * fixture videos in Movies, Download and WhatsApp Video. Some copy Rain_song.mp4 into a new Camera
 * folder, before or after start(), to change what is listed.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import xx.hdvideo.player.infinity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folders, a folder's videos, the drawer's lists, back and refresh. */
public class DashboardTest extends LocalPhone {

    /** The texts of the folder grid's rows, in order. */
    private List<String> folderRows() {
        // Reads each row as "name|count|size", so one string comparison checks the order and all
        // three texts at once.
        List<String> rows = new ArrayList<>();
        android.view.ViewGroup list = dash.findViewById(R.id.folderList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.folder_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.folder_count)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.folder_size)).getText());
        }
        return rows;
    }

    @Test
    public void foldersAreListedByNameWithCountAndSize() throws Exception {
        storage("Camera").mkdirs();
        // The copy is made before start(), so the first load already sees Camera. It holds one
        // file of Rain_song's size, hence 2.6 KB, the same as Rain_song's row in Movies.
        java.nio.file.Files.copy(storage("Movies/Rain_song.mp4").toPath(), storage("Camera/Zoo.mp4").toPath());
        start();
        assertEquals("Folders", title());
        // Camera leads although its file was added last, so the grid is in name order. Movies sums
        // its two videos into 5.0 KB.
        assertEquals("[Camera|1 videos|2.6 KB, Download|1 videos|2.1 KB, Movies|2 videos|5.0 KB, "
                + "WhatsApp Video|1 videos|2.1 KB]", folderRows().toString());
    }

    @Test
    public void openFolderShowsItsVideosAndPlaysTheTappedOne() throws Exception {
        start();
        // The false flag is a short tap. A true flag is the long press that opens the options
        // dialog in the favourites tests.
        touch("Movies", false);
        assertEquals("Movies", title());
        View row = row("Rain_song");
        assertEquals("04s", ((TextView) row.findViewById(R.id.video_duration)).getText());
        assertEquals("Movies", ((TextView) row.findViewById(R.id.video_path)).getText());
        assertEquals("2.6 KB", ((TextView) row.findViewById(R.id.video_data)).getText());
        assertNotNull(((ImageView) row.findViewById(R.id.video_thumbnail)).getDrawable());
        // Only Rain_song and Sunset_beach lie directly in Movies, so the list has exactly two
        // rows.
        assertEquals(2, ((android.view.ViewGroup) dash.findViewById(R.id.videoList)).getChildCount());
        clickIn("Sunset_beach", R.id.video_thumbnail);
        assertEquals("Sunset_beach.mp4", played());
    }

    @Test
    public void drawerShowsAllVideosAndTheDownloadFolder() throws Exception {
        start();
        drawer("All Videos");
        assertEquals("Videos", title());
        for (String video : new String[]{"Birthday_party", "Morning_walk", "Rain_song", "Sunset_beach"}) {
            assertNotNull(video, screen(video));
        }
        clickIn("Morning_walk", R.id.video_thumbnail);
        assertEquals("Morning_walk.mp4", played());

        drawer("Download");
        assertEquals("Downloads", title());
        assertNotNull(screen("Birthday_party"));
        // Rain_song lies in Movies, so its absence shows that the Download screen lists only that
        // folder's video.
        assertNull(screen("Rain_song"));
        assertEquals(View.GONE, dash.findViewById(R.id.layout_empty).getVisibility());
        clickIn("Birthday_party", R.id.image_view_thumbnail);
        assertEquals("Birthday_party.mp4", played());
    }

    @Test
    public void downloadWithoutThatFolderShowsTheEmptyView() throws Exception {
        // Deleting the only file in Download leaves that screen nothing to list. The assertion
        // also confirms the fixture file existed.
        assertTrue(storage("Download/Birthday_party.mp4").delete());
        start();
        drawer("Download");
        assertNotNull(screen("No videos in the Download folder"));
    }

    @Test
    public void backClosesDrawerLeavesFolderReturnsToFoldersThenLeaves() throws Exception {
        start();
        DrawerLayout drawer = dash.findViewById(R.id.drawer_layout);
        // The drawer's open description labels the toggle, so clicking it opens the drawer. The
        // first back must then close the drawer while the title stays "Folders".
        click(dash.getString(R.string.drawer_open));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        back();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Folders", title());

        touch("Movies", false);
        back();
        assertEquals("Folders", title());
        assertNotNull(screen("WhatsApp Video"));

        drawer("All Videos");
        // Back from a folder or from a drawer list returns to the folders rather than leaving.
        // Only back from the folders themselves finishes the activity.
        back();
        assertEquals("Folders", title());
        assertFalse(dash.isFinishing());
        back();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void refreshReloadsTheFoldersOnlineAndWarnsOffline() throws Exception {
        start();
        storage("Camera").mkdirs();
        // The new file is made after start(), so Camera can appear only once Refresh has reloaded
        // the folders, and the test waits for that.
        java.nio.file.Files.copy(storage("Movies/Rain_song.mp4").toPath(), storage("Camera/Zoo.mp4").toPath());
        click("Refresh");
        await(() -> screen("Camera") != null);
        assertNull(ShadowToast.getLatestToast());
        ConnectivityManager network = (ConnectivityManager) dash.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Clearing both the mobile and the wifi entries leaves no network, so the next Refresh
        // shows the warning toast.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        click("Refresh");
        assertEquals("Please Chked Internet Connection.!!", ShadowToast.getTextOfLatestToast());
    }
}
