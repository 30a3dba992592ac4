package unnamed;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Launcher;
import standin.VideoServer;
import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.DashboardActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local-video tests' phone: sample videos on storage, the app started to the dashboard, and the
 * user's touches (taps and long-presses on list rows, the drawer, dialogs' buttons).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class LocalPhone {
    VideoServer server;
    DashboardActivity dash;

    @Before
    public void preparePhone() throws Exception {
        // These lists are static and outlive a test. Fresh ones keep an earlier test's folders and
        // videos off the screen.
        DashboardActivity.folderList = new ArrayList<>();
        DashboardActivity.mediaList = new ArrayList<>();
        FolderVideosFragment.videoList = new ArrayList<>();
        VideoFolderFragment.videos = new ArrayList<>();
        FavouriteFragment.favouriteVideos.clear();
        // The favourites handle is a static field too. It is cleared so no test gets one opened
        // for an earlier test's application.
        Field db = FavoritesDatabase.class.getDeclaredField("database");
        db.setAccessible(true);
        db.set(null, null);
        server = Launcher.preparePhone();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static File storage(String path) {
        return new File(android.os.Environment.getExternalStorageDirectory(), path);
    }

    DashboardActivity start() throws Exception {
        dash = (DashboardActivity) Launcher.startApp(false);
        // Rows can be found only once the fragment tagged "folders" has been added.
        await(() -> dash.getFragmentManager().findFragmentByTag("folders") != null);
        return dash;
    }

    /** Waits (at most ten seconds) for the app's background work to bring this about. */
    void await(BooleanSupplier done) throws Exception {
        // A timeout fails the test here, instead of letting later checks run against a half-loaded
        // screen.
        assertTrue(Launcher.await(done));
        Launcher.rest(dash);
    }

    String title() {
        return dash.getSupportActionBar().getTitle().toString();
    }

    /** The visible view showing this text (or content description) under root, else null. */
    static View find(View root, String text) {
        // A hidden view hides its whole subtree, so it never matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // TextViews match by their text and other views by their content description, which is how
        // the toolbar's drawer button is found.
        if (text.equals(String.valueOf(root instanceof TextView ? ((TextView) root).getText() : root.getContentDescription()))) {
            return root;
        }
        // The search is depth-first in child order, and the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Empty TextViews are left out, so blank labels do not add empty fields to the joined
        // strings.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // A hidden group contributes none of its children's texts.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    View screen(String text) {
        return find(dash.getWindow().getDecorView(), text);
    }

    /** Clicks the view showing the text, or its nearest ancestor that takes clicks. */
    void click(View root, String text) throws Exception {
        View v = find(root, text);
        assertNotNull(text, v);
        // The walk climbs to a view with its own listener or to a direct child of an AdapterView.
        // Such children take clicks through the list, not through a listener.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // The item id passed is always 0.
            list.performItemClick(v, list.getPositionForView(v), 0);
        }
        settle();
    }

    /** Lets the clock run while frames are drawn (the drawer slides as it draws), then rests. */
    void settle() throws Exception {
        // 30 steps of 20 ms move the clock 600 ms. Calling computeScroll each step lets the
        // drawer's slide advance frame by frame.
        for (int i = 0; i < 30; i++) {
            dash.findViewById(R.id.drawer_layout).computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Launcher.rest(dash);
    }

    /** Holds the app's next background tasks until runHeld: the phone is slow to do them. */
    static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        // The executor only collects tasks, so nothing queued after this runs until runHeld.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Does the held tasks, then lets their results reach the main thread. */
    void runHeld(List<Runnable> held) throws Exception {
        // Holding ends before the loop, so tasks that the held ones start are not added to the
        // list while it is iterated.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            // Held tasks run on the test thread, in the order they were queued.
            task.run();
        }
        settle();
    }

    void back() throws Exception {
        dash.onBackPressed();
        settle();
    }

    void click(String text) throws Exception {
        click(dash.getWindow().getDecorView(), text);
    }

    View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens the drawer with the toolbar's button and picks an item. */
    void drawer(String item) throws Exception {
        // The toolbar's drawer button is found by its content description, the drawer_open string.
        click(dash.getString(R.string.drawer_open));
        // The search stays inside the navigation view, so a list row with the same text is not
        // clicked.
        click(dash.findViewById(R.id.navigation_view), item);
    }

    /** The list row (the RecyclerView's child) showing this text. */
    View row(String text) {
        View row = screen(text);
        assertNotNull(text, row);
        // Climbs until the parent is the RecyclerView itself, because touch coordinates are taken
        // relative to that parent.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Clicks the view with this id in the row showing the text. */
    void clickIn(String text, int id) throws Exception {
        row(text).findViewById(id).performClick();
        settle();
    }

    /** Builds the player the app started and returns the name of the file it plays. */
    static String played() throws Exception {
        Activity player = Launcher.followStarted();
        // The player's file is read from its field filePath.
        Field path = player.getClass().getDeclaredField("filePath");
        path.setAccessible(true);
        return new File((String) path.get(player)).getName();
    }

    /** Touches the list row showing this text: a tap, or a press held until it is a long-press. */
    void touch(String text, boolean longPress) throws Exception {
        View row = row(text);
        RecyclerView list = (RecyclerView) row.getParent();
        // This is the row's centre in the RecyclerView's coordinates, since getX and getY are
        // relative to the parent.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Both events share one down time, so the list sees them as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 1000 ms is well past the platform's long-press timeout (500 ms by default), while 50 ms
        // stays a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 1000 : 50));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
