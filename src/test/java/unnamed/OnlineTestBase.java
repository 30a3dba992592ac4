package unnamed;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.Launcher;
import standin.VideoServer;
import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VID.UI.Vid_Main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the online screens' tests share: the phone with its server, waits, and the screens' parts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class OnlineTestBase {

    /**
     * Each test gets its own folder, removed after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected VideoServer server;

    @Before public void preparePhone() throws Exception {
        // Static state of earlier tests: the key store and the favourites handle of another app.
        BaseVideoActivity.manager = null;
        Field db = FavoritesDatabase.class.getDeclaredField("database");
        db.setAccessible(true);
        db.set(null, null);
        server = Launcher.preparePhone();
    }

    @After public void stopServer() {
        server.stop();
    }

    /** Lets the server answer from this data folder instead. */
    protected void serve(File data) throws Exception {
        server.stop();
        // The old server stops first, so the port is free for the new one.
        server = VideoServer.start(Launcher.SERVER_PORT, data);
    }

    /** A data folder with n videos Clip_01 ... Clip_n. */
    protected File clips(int n) throws Exception {
        File data = tmp.newFolder();
        // The server reads its videos from this subfolder.
        new File(data, "videos").mkdirs();
        addClips(data, 1, n);
        return data;
    }

    /** Adds the videos Clip_from ... Clip_to to the data folder, the higher the newer. */
    protected static void addClips(File data, int from, int to) throws Exception {
        for (int i = from; i <= to; i++) {
            File file = new File(data, String.format("videos/Clip_%02d.mp4", i));
            // Every clip is a copy of one sample. Only the name and the modification time differ.
            Files.copy(new File(Launcher.DATA, "videos/Rain_song.mp4").toPath(), file.toPath());
            // The time rises one minute per number, so Clip_03 is two minutes newer than Clip_01.
            file.setLastModified(1700000000000L + i * 60000L);
        }
    }

    /** Idles the main looper until done holds (loopj answers on its own threads), at most ten seconds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out", Launcher.await(done));
    }

    /** The way the app joins the online screens: the folders screen's Video Status button, SplashScreen, Vid_Main. */
    protected static Activity openVideoStatus() throws Exception {
        // The first followStarted builds SplashScreen. Vid_Main is started later, so the code
        // waits for that start before building it.
        Launcher.startApp(false).findViewById(R.id.splashId).performClick();
        Launcher.followStarted();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Launcher.followStarted();
    }

    /** Vid_Main of a registered device, built as the phone would. */
    protected static ActivityController<Vid_Main> openMain() {
        // The key is stored before the activity is built, so Vid_Main finds it as it is created.
        new CacheManager(RuntimeEnvironment.getApplication()).setUniqueKey("k7");
        return Robolectric.buildActivity(Vid_Main.class).setup();
    }

    /** The fragment of a Vid_Main page. */
    protected static Fragment page(Activity main, int page) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
        return ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
    }

    protected static RecyclerView list(Activity main, int page) {
        return page(main, page).getView().findViewById(R.id.video_list);
    }

    protected static int rows(RecyclerView list) {
        // The count includes ad rows and the loading row.
        return list.getAdapter().getItemCount();
    }

    /** The row at this adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        // The row must be scrolled to and laid out first, because a position off screen has no
        // view holder.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }
}
