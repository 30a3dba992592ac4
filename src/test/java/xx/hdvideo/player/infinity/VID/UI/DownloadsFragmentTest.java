/*
 * Robolectric tests of the downloads list and of the playing screen that opens from it, run
 * against a local video server. setUp gets the server from VideoDetailsActivityTest.prepare, and
 * tearDown stops it. Each test first seeds the downloads folder by copying sample videos out of
 * Launcher.DATA with download. It then drives the UI through clicks and checks row counts, the
 * empty view, the files on disk, the path given to the player and the intents that were started.
 * The qualifiers fix every test to a 360 by 640 dp screen.
 */
package xx.hdvideo.player.infinity.VID.UI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.Launcher;
import standin.VideoServer;
import unnamed.DownloadsFragment;
import xx.hdvideo.player.infinity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xx.hdvideo.player.infinity.VID.UI.VideoDetailsActivityTest.downloaded;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DownloadsFragmentTest {

    /**
     * Set fresh by setUp for each test and held so that tearDown can stop it.
     */
    VideoServer server;

    @Before
    public void setUp() throws Exception {
        // prepare first resets app statics that outlive a Robolectric test, such as the download
        // tasks and the cached manager, then prepares the phone.
        server = VideoDetailsActivityTest.prepare();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Puts a sample video in the downloads' folder, as an earlier download left it. */
    static File download(String name) throws Exception {
        // Files.copy does not create missing parent folders, so the VideoStatus folder is made
        // first.
        downloaded(name).getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so a name can be seeded only once per
        // test. The returned file lets a test check later whether the app deleted it.
        return Files.copy(new File(Launcher.DATA, "videos/" + name).toPath(), downloaded(name).toPath()).toFile();
    }

    static VideoView player(Activity showPlay) {
        // Takes the VideoView as the first child of vv_main. If another view came first, the cast
        // would fail with a ClassCastException.
        return (VideoView) ((ViewGroup) showPlay.findViewById(R.id.vv_main)).getChildAt(0);
    }

    @Test
    public void myDownloadsTabListsTheDownloadedVideosAndPlaysOne() throws Exception {
        // The list must show exactly these two files. The text file and the Old folder added next
        // must be left out, and the count of 2 checks that.
        List<String> paths = Arrays.asList(download("Sunset_beach.mp4").getPath(), download("Rain_song.mp4").getPath());
        Files.write(downloaded("notes.txt").toPath(), new byte[]{1});
        downloaded("Old").mkdirs(); // a folder is no video
        // Reaches the online list the way a user does, from app start through the splash.
        Activity main = VideoDetailsActivityTest.openVideoList();
        main.findViewById(R.id.tab_downloads).performClick();
        // Launcher.rest lets the tab switch and the fragment's load finish before the title and
        // the list are read.
        Launcher.rest(main);
        assertEquals("My Downloads", ((AppCompatActivity) main).getSupportActionBar().getTitle().toString());
        // Index 2 is the third page, the one titled My Downloads in Vid_MainTest.
        DownloadsFragment tab = (DownloadsFragment) ((AppCompatActivity) main).getSupportFragmentManager().getFragments().get(2);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // The test does not fix the order of the rows, so the check after the tap accepts either
        // seeded path.
        list.getChildAt(0).findViewById(R.id.video_play_area).performClick();
        Activity showPlay = Launcher.followStarted();
        String path = shadowOf(player(showPlay)).getVideoPath();
        assertTrue(paths.contains(path));
        // The shadow VideoView never prepares media on its own. Calling its prepared listener
        // directly is what makes the screen start playback here.
        shadowOf(player(showPlay)).getOnPreparedListener().onPrepared(null); // the player is ready
        assertTrue(player(showPlay).isPlaying());
    }

    @Test
    public void listRefreshesOnPullAndDeletesAfterConfirm() throws Exception {
        // A bare AppCompatActivity hosts the fragment alone, so the list can be tested without the
        // main screen.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist for the lookups that
        // follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, DownloadsFragment.newInstance(2)).commitNow();
        Launcher.rest(host);
        // Nothing has been seeded yet, so the first load finds no files and shows the empty view.
        TextView empty = host.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("You have no downloads", empty.getText().toString());

        // Both files are seeded after the first load, so only a refresh can bring them into the
        // list.
        File one = download("Sunset_beach.mp4");
        File two = download("Rain_song.mp4");
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it directly acts as the user's pull without simulating touches.
        SwipeRefreshLayout swipe = host.findViewById(R.id.swiperefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh(); // the pull
        Launcher.rest(host);
        RecyclerView list = host.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        // Three rounds on the first row. First the delete is cancelled, and both files and both
        // rows must remain. Then there are two confirms, and each deletes one file, because after
        // a deletion the first row holds the other video. At the end there are no files, no rows
        // and a visible empty view.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE}) {
            list.getChildAt(0).findViewById(R.id.video_select).performClick();
            // Lets the confirm dialog show, so getLatestDialog returns this round's dialog rather
            // than the last one.
            Launcher.rest(host);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            Launcher.rest(host);
            if (button == DialogInterface.BUTTON_NEGATIVE) {
                assertTrue(one.exists() && two.exists());
                assertEquals(2, list.getAdapter().getItemCount());
            }
        }
        assertTrue(!one.exists() && !two.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void showPlaySharesOnlyToInstalledAppsAndSendsTheFile() throws Exception {
        // Only two share targets' packages are installed. The screen must show just their two
        // buttons plus share_other, and hide the other three.
        File file = download("Rain_song.mp4");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(VideoDetailsActivityTest.app("com.facebook.katana"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(VideoDetailsActivityTest.app("com.twitter.android"));
        // The file's path goes in the video_id extra, the way the downloads list passes it.
        ActivityController<VideoShowPlay> controller = Robolectric.buildActivity(VideoShowPlay.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoShowPlay.class).putExtra("video_id", file.getPath())).setup();
        Activity showPlay = controller.get();
        int[] buttons = {R.id.share_fb, R.id.share_whatup, R.id.share_insta, R.id.share_plus, R.id.share_twitter, R.id.share_other};
        // shown[i] is the expected visibility of buttons[i].
        int[] shown = {View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(shown[i], showPlay.findViewById(buttons[i]).getVisibility());
        }
        assertEquals(file.getPath(), shadowOf(player(showPlay)).getVideoPath());

        // The installed target's share must name its package. share_other leaves the package null,
        // so any app may take it. Both go out as ACTION_CHOOSER wrapping an ACTION_SEND whose
        // EXTRA_STREAM is the file's Uri.
        String[] targets = {"com.twitter.android", null};
        int[] taps = {R.id.share_twitter, R.id.share_other};
        for (int i = 0; i < taps.length; i++) {
            showPlay.findViewById(taps[i]).performClick();
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(targets[i], share.getPackage());
            assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // Each tap started exactly one activity, so the queue is empty now.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // recreate runs the full destroy-and-create cycle. The new instance must still hand the
        // same file to its player.
        controller.recreate(); // a rotation
        assertEquals(file.getPath(), shadowOf(player(controller.get())).getVideoPath());
    }
}
