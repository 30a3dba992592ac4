/*
 * Robolectric tests of VideoPlayerActivitiy that reach it either through the dashboard or directly
 * through play, which loads the Movies folder into FolderVideosFragment.videoList and builds the
 * activity from a bundle holding the entry's index. Each shadow MediaPlayer takes its video size
 * from the test's videoWidth and videoHeight when it is created, so these must be set before a
 * player starts. showSurface must run before playback assertions, because it fires the surface
 * callbacks and idles the main looper. tearDown stops the server and empties the static lists, so
 * one test's videos are not carried into the next.
 */
package xx.hdvideo.player.infinity.VideoPlayer.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Launcher;
import standin.VideoServer;
import unnamed.FolderVideosFragment;
import unnamed.MediaFileHelper;
import unnamed.SizeFormatter;
import unnamed.VideoItem;
import xx.hdvideo.player.infinity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed 360 x 640 dp screen is the base that every expected surface size in the scaling test
 * is computed from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoPlayerActivitiyTest {

    /**
     * Comes from Launcher.preparePhone in setUp and is stopped after every test.
     */
    private VideoServer server;
    /** The phone's video sizes (width, height) for the next players; 0 x 0 when unset. */
    private int videoWidth;
    /**
     * Both fields are read only when a MediaPlayer is created, so changing them affects the next
     * play, not a running player.
     */
    private int videoHeight;
    /** The last player that play started. */
    private static ActivityController<VideoPlayerActivitiy> controller;

    @Before
    public void setUp() throws Exception {
        server = Launcher.preparePhone();
        // Runs for every MediaPlayer the code creates and writes the current size into its shadow
        // through reflection; tests that never set the fields get a 0 x 0 video.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", videoWidth);
            ReflectionHelpers.setField(shadow, "videoHeight", videoHeight);
        });
    }

    @After
    public void tearDown() {
        server.stop();
        // These lists are static, so each one is replaced with an empty list here instead of
        // keeping the last test's entries.
        FolderVideosFragment.videoList = new ArrayList<>();
        DashboardActivity.folderList = new ArrayList<>();
        DashboardActivity.mediaList = new ArrayList<>();
        DashboardActivity.videoList = new ArrayList<>();
    }

    /** Dashboard -> folder "Movies" -> the first video's thumbnail -> it plays with its controls. */
    @Test
    public void thumbnailOfAFolderVideoPlaysIt() throws Exception {
        // Starts at the dashboard, so the whole path from the folder list to the player is
        // exercised.
        Activity dashboard = Launcher.startApp(false);
        RecyclerView folders = dashboard.findViewById(R.id.folderList);
        // Stays null if no row is named Movies; tap would then fail on it.
        View movies = null;
        for (int i = 0; i < folders.getChildCount(); i++) {
            TextView name = folders.getChildAt(i).findViewById(R.id.folder_name);
            if (name.getText().toString().equals("Movies")) {
                movies = folders.getChildAt(i);
            }
        }
        // The folder row is tapped with real touch events instead of performClick, because the
        // list reacts through its gesture detector.
        tap(folders, movies);
        Launcher.rest(dashboard);
        RecyclerView videos = dashboard.findViewById(R.id.videoList);
        // The first video's title is kept so the player's title bar can be compared with it.
        String title = ((TextView) videos.getChildAt(0).findViewById(R.id.video_title)).getText().toString();
        videos.getChildAt(0).findViewById(R.id.video_thumbnail).performClick();

        // The activity that the thumbnail click started, built and brought up by Launcher.
        VideoPlayerActivitiy player = (VideoPlayerActivitiy) Launcher.followStarted();
        showSurface(player);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.controls_title).getVisibility());
        assertEquals(title, text(player, R.id.controls_title));
    }

    @Test
    public void pauseOpensTheResumeDialogWhichPlaysAgain() throws Exception {
        VideoPlayerActivitiy player = play(0);
        player.findViewById(R.id.controls_play_pause).performClick();
        assertFalse(player.isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The resume dialog cannot be cancelled, so only its own layout click dismisses it.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.linearLayout1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(player.isPlaying());
    }

    @Test
    public void completionPlaysTheNextEntryAndStopsAtTheLastOrRepeats() throws Exception {
        // The Movies entries in the order the player steps through them; entry 1 is the last one,
        // as the second completion shows.
        List<Object> list = movies();
        VideoPlayerActivitiy player = play(0);
        finishVideo();
        // The first completion moves to entry 1 and keeps playing.
        assertEquals(((VideoItem) list.get(1)).getTitle(), text(player, R.id.controls_title));
        assertTrue(player.isPlaying());

        finishVideo();
        // Completing the last entry without repeat leaves its title showing and stops playback.
        assertEquals(((VideoItem) list.get(1)).getTitle(), text(player, R.id.controls_title));
        assertFalse(player.isPlaying());

        // With repeat on, completing entry 1 replays the same entry instead of stopping.
        player.findViewById(R.id.controls_repeat).performClick();
        player.findViewById(R.id.controls_play_pause).performClick();
        finishVideo();
        assertEquals(((VideoItem) list.get(1)).getTitle(), text(player, R.id.controls_title));
        assertTrue(player.isPlaying());
    }

    /** While the seek bar is dragged back is ignored; the drop seeks; close releases the player. */
    @Test
    public void seekThenClose() throws Exception {
        VideoPlayerActivitiy player = play(0);
        SeekBar bar = player.findViewById(R.id.controls_seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Starting a drag makes the activity ignore back, so it stays open.
        drag.onStartTrackingTouch(bar);
        player.onBackPressed();
        assertFalse(player.isFinishing());
        // Progress is in milliseconds: dropping the thumb at 2000 seeks the player to 2000, and
        // the total time still reads 00:03 for the 3 s video.
        bar.setProgress(2000);
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, player.getCurrentPosition());
        assertEquals("00:03", text(player, R.id.controls_total_time));

        // The shadow is taken before close, because close sets mediaPlayer to null.
        ShadowMediaPlayer shadow = shadowOf(player.mediaPlayer);
        player.findViewById(R.id.controls_close).performClick();
        assertTrue(player.isFinishing());
        assertNull(player.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    /** A file the phone cannot open closes the player; the closed screen releases its MediaPlayer. */
    @Test
    public void aFileThatCannotBeOpenedClosesThePlayerWhichIsReleased() throws Exception {
        String path = ((VideoItem) movies().get(1)).getPath();
        // Registers an IllegalArgumentException for entry 1's data source, so the player cannot
        // open that file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                SizeFormatter.getVideoUri(RuntimeEnvironment.getApplication(), new File(path))), new IllegalArgumentException());
        VideoPlayerActivitiy player = play(1);
        // The failed open finishes the activity during setup, yet mediaPlayer is still set at this
        // point.
        assertTrue(player.isFinishing());
        ShadowMediaPlayer shadow = shadowOf(player.mediaPlayer);
        // Driving the lifecycle to destroy is what releases the player into the END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    /** Each scale mode and zoom step sizes the surface from the 360 x 640 px screen and the video. */
    @Test
    public void scaleModesZoomAndOrientationSizeTheVideo() throws Exception {
        // A 320 x 240 video is wider than tall, so the player requests sensor landscape (6,
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE).
        videoWidth = 320;
        videoHeight = 240;
        VideoPlayerActivitiy player = play(0);
        assertEquals(6, player.getRequestedOrientation());
        // Each click on controls_scale moves to the next mode. Crop fills the 640 px height: 640 /
        // 240 scales 320 to 853. Stretch takes the full screen. Original keeps 320 x 240. Fit
        // Screen fills the 360 px width: 360 / 320 turns 240 into 270.
        int[][] sizes = {{853, 640}, {360, 640}, {320, 240}, {360, 270}};
        String[] modes = {"Crop", "Stretch", "Original", "Fit Screen"};
        for (int i = 0; i < modes.length; i++) {
            player.findViewById(R.id.controls_scale).performClick();
            assertEquals(modes[i], text(player, R.id.controls_scale));
            assertSize(sizes[i], player.surfaceView);
        }
        player.findViewById(R.id.controls_zoom_in).performClick();
        // Zoom scales the Fit Screen size: 110% of 360 x 270 is 396 x 297.
        assertSize(new int[]{396, 297}, player.surfaceView);
        assertEquals("110%", text(player, R.id.controls_zoom_text));
        for (int i = 0; i < 8; i++) {
            player.findViewById(R.id.controls_zoom_out).performClick();
        }
        // Eight zoom-out clicks end at 50%, half of 360 x 270.
        assertSize(new int[]{180, 135}, player.surfaceView);
        assertEquals("50%", text(player, R.id.controls_zoom_text));

        player.findViewById(R.id.controls_orientation).performClick();
        // The orientation button toggles between sensor portrait (7) and sensor landscape (6).
        assertEquals(7, player.getRequestedOrientation());
        player.findViewById(R.id.controls_orientation).performClick();
        assertEquals(6, player.getRequestedOrientation());
        assertEquals(View.GONE, player.findViewById(R.id.black_background).getVisibility());

        // A video narrower than the screen: Crop fills the width, Fit Screen the height.
        videoWidth = 240;
        videoHeight = 480;
        player = play(0);
        // A 240 x 480 video is taller than wide, so sensor portrait is requested. One scale click
        // gives Crop: 360 / 240 = 1.5 makes 360 x 720. Fit Screen then uses 640 / 480, giving 320
        // x 640.
        assertEquals(7, player.getRequestedOrientation());
        player.findViewById(R.id.controls_scale).performClick();
        assertSize(new int[]{360, 720}, player.surfaceView);
        player.setScaleMode("Fit Screen");
        assertSize(new int[]{320, 640}, player.surfaceView);
    }

    /**
     * Compares the layout params the activity sets, not a measured size.
     */
    private static void assertSize(int[] size, View view) {
        assertEquals(size[0], view.getLayoutParams().width);
        assertEquals(size[1], view.getLayoutParams().height);
    }

    private static List<Object> movies() {
        // The same Movies folder under external storage that the dashboard lists; items come back
        // as Object and are cast to VideoItem.
        String folder = new File(Environment.getExternalStorageDirectory(), "Movies").getAbsolutePath();
        return new MediaFileHelper(RuntimeEnvironment.getApplication()).getVideosInFolder(folder);
    }

    /** The player as a folder's list starts it on its entry, with its surface shown. */
    private static VideoPlayerActivitiy play(int index) throws Exception {
        // The activity reads its list from this static field, so it is filled before the activity
        // is built.
        FolderVideosFragment.videoList = movies();
        Bundle bundle = new Bundle();
        bundle.putInt("video_index", index);
        bundle.putString("Fragment", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivitiy.class)
                .putExtra("video_info", bundle);
        // setup runs create, start and resume; the controller is kept so a test can later drive
        // the lifecycle to destroy.
        controller = Robolectric.buildActivity(VideoPlayerActivitiy.class, intent).setup();
        VideoPlayerActivitiy player = controller.get();
        showSurface(player);
        return player;
    }

    /** The phone creates the video's surface once the screen is shown. */
    private static void showSurface(VideoPlayerActivitiy player) {
        // Calls surfaceCreated on each callback registered on the surface view's holder, then
        // idles the main looper so the work posted from it runs.
        for (SurfaceHolder.Callback callback : shadowOf(player.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(player.surfaceView.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the 3 s video play to its end. */
    private static void finishVideo() {
        // Idles 100 ms past the 3 s length, so the completion has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger's tap on the child, as the recycler view's gesture detector sees it. */
    private static void tap(View parent, View child) {
        long now = SystemClock.uptimeMillis();
        // The child's left and top are in the parent's coordinates, so this is the child's centre
        // as the parent receives it.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, so the gesture counts as a tap, not a press.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling 500 ms lets the gesture detector's delayed handling and the click run before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
