/*
 * Robolectric tests of the video details screen and of DownloadIntentService. They cover opening
 * from the list, switching between related videos, the share buttons of each mode, cancelling,
 * broken and stalled downloads, a restart without an intent, file-name encoding, the orientation
 * sensor and the storage permission. setUp maps the service's component to a Robolectric-built
 * instance, so the app's bind reaches it. Starting a service does not run it here, so runStarted
 * passes the last started intent to onStartCommand by hand. Download progress is read from the
 * notifications the service posts. Whether work remains is read from
 * DownloadIntentService.getTasks.
 */
package xx.hdvideo.player.infinity.VID.UI;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Launcher;
import standin.VideoServer;
import unnamed.AdManager;
import unnamed.BaseVideoActivity;
import unnamed.VideoModel;
import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VID.Download.DownloadIntentService;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.MyApplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoDetailsActivityTest {

    VideoServer server;
    /**
     * Built and created once per test. Its binder serves the app's bind, and runStarted runs its
     * commands.
     */
    ServiceController<DownloadIntentService> service;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = prepare();
        // The phone's part: the service the app binds (and later starts) is this one.
        service = Robolectric.buildService(DownloadIntentService.class).create();
        // Without this mapping, the app's bindService would not connect to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadIntentService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Launcher.preparePhone, with the app statics that outlive a test reset first: the first
     * application's context, the shared cache, the downloads' binding and tasks.
     */
    static VideoServer prepare() throws Exception {
        // appContext would still point at an earlier test's application, so it is set to this
        // test's application.
        ReflectionHelpers.setStaticField(MyApplication.class, "appContext", RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(AdManager.class, "bound", false);
        BaseVideoActivity.manager = null;
        // Leftover tasks from an earlier test would make awaitDownloads and the empty-task checks
        // fail.
        DownloadIntentService.getTasks().clear();
        return Launcher.preparePhone();
    }

    /** From the app's start to the online list (Vid_Main), as the user gets there. */
    static Activity openVideoList() throws Exception {
        // The splash tap is followed by two started activities, and the second one returned is the
        // list.
        Launcher.startApp(false).findViewById(R.id.splashId).performClick();
        Launcher.followStarted();
        return Launcher.followStarted();
    }

    /** Taps the row of the list that shows this title. */
    static Activity openRow(Activity list, String title) throws Exception {
        // withText finds the first TextView with this exact text. The loop then climbs to its
        // video_play_area ancestor, the part of the row that takes the tap.
        View row = withText(list.getWindow().getDecorView(), title);
        while (row.getId() != R.id.video_play_area) row = (View) row.getParent();
        row.performClick();
        return Launcher.followStarted();
    }

    static View withText(View view, String text) {
        // Searches depth first, parent before children, and returns the first exact match or null
        // if none.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so this lists just the rows that are laid out, in child
        // order.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.card_video_title)).getText().toString());
        }
        return titles;
    }

    static String title(Activity details) {
        return ((TextView) details.findViewById(R.id.video_details_title)).getText().toString();
    }

    /** What the details' player was given after a tap on the thumbnail. */
    static String played(Activity details) {
        // The thumbnail tap creates the player. The URI string is then read from the first child
        // of video_details_video_view.
        details.findViewById(R.id.video_details_placeholder_thumb).performClick();
        return shadowOf((android.widget.VideoView) ((ViewGroup) details.findViewById(R.id.video_details_video_view))
                .getChildAt(0)).getVideoURIString();
    }

    /** The details screen of one video, as the list passes it. */
    Activity details(String id, String path) throws Exception {
        // Only id, title and path are set. For example, id "3" gets the title "Video 3".
        VideoModel video = new VideoModel.Builder().setVideoId(id).setTitle("Video " + id).setVideoPath(path).build();
        // Drops one queued started intent, so the followStarted below returns the details screen.
        shadowOf(app).getNextStartedActivity();
        // NEW_TASK is required because this start comes from the application context, not from an
        // activity.
        app.startActivity(new Intent(app, VideoDetailsActivity.class).putExtra("video_id", video)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return Launcher.followStarted();
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getPort() + "/videos/" + name;
    }

    static File downloaded(String name) {
        // For example, downloaded("Rain_song.mp4") is VideoStatus/Rain_song.mp4 under external
        // storage.
        return new File(Environment.getExternalStorageDirectory(), "VideoStatus/" + name);
    }

    Notification notification(int id) {
        // Returns null once the service has cancelled that notification.
        return shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The phone runs the service command that the app started last (the main thread waits). */
    void runStarted() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Runs the most recent start with flags 0 and startId 1, on the test thread.
        service.get().onStartCommand(started.get(started.size() - 1), 0, 1);
    }

    /** runStarted, then waits until the download's file is written (its notification at 100). */
    void runDownload(int id) throws InterruptedException {
        runStarted();
        // Polls up to 200 times at 50 ms, about 10 seconds, until the notification reports
        // progress 100.
        for (int i = 0; i < 200 && (notification(id) == null
                || notification(id).extras.getInt(Notification.EXTRA_PROGRESS) < 100); i++) Thread.sleep(50);
        assertEquals(100, notification(id).extras.getInt(Notification.EXTRA_PROGRESS));
    }

    /** Lets the main thread run until no download is left. */
    static void awaitDownloads() throws InterruptedException {
        // Launcher.await keeps the main thread running, so the service's callbacks can finish the
        // tasks.
        assertTrue(Launcher.await(() -> DownloadIntentService.getTasks().isEmpty()));
    }

    static PackageInfo app(String packageName) {
        // A PackageInfo with only the package name set is enough for installPackage to report the
        // app as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        return info;
    }

    @Test
    public void listRowOpensDetailsWithRelatedVideosAndSwitchesToOne() throws Exception {
        Activity details = openRow(openVideoList(), "Morning walk");
        assertEquals(VideoDetailsActivity.class, details.getClass());
        assertEquals("Morning walk", title(details));
        ImageView thumb = details.findViewById(R.id.video_details_placeholder_thumb);
        // Glide loads the thumbnail from the server asynchronously, so the test waits for the
        // bitmap drawable.
        assertTrue(Launcher.await(() -> thumb.getDrawable() instanceof GlideBitmapDrawable)); // the server's thumbnail
        assertEquals(url("Morning_walk.mp4"), played(details));
        RecyclerView related = details.findViewById(R.id.video_details_suggested_list);
        // The related list shows the other videos. After a switch, the tapped one becomes current
        // and the previous one joins the list.
        assertEquals(List.of("Rain song", "Birthday party", "Sunset beach"), titles(related));

        related.getChildAt(1).performClick();
        Launcher.rest(details);
        assertEquals("Birthday party", title(details));
        assertEquals(List.of("Morning walk", "Rain song", "Sunset beach"), titles(related));
    }

    @Test
    public void shareButtonDownloadsThenSharesToItsAppAndTheNotificationOpensTheDetails() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(app("com.whatsapp"));
        Activity details = openRow(openVideoList(), "Morning walk");
        details.findViewById(R.id.video_details_action_download).performClick(); // mode 2
        assertEquals(View.VISIBLE, details.findViewById(R.id.download_frame).getVisibility());
        // Notification ids follow the video id, as the tests with ids 3, 77 and 78 show.
        runDownload(2);
        assertEquals("Download in progress", notification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        awaitDownloads();

        File file = downloaded("Morning_walk.mp4");
        // The downloaded bytes must equal the server's source file exactly.
        assertArrayEquals(Files.readAllBytes(new File(Launcher.DATA, "videos/Morning_walk.mp4").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals(100, ((NumberProgressBar) details.findViewById(R.id.download_progress)).getProgress());
        assertEquals(View.GONE, details.findViewById(R.id.download_frame).getVisibility());
        Notification done = notification(2);
        assertEquals("Download complete", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Once the download is complete, the mode's share goes straight to its installed package
        // with the file's Uri, and the player switches to the local file.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Uri.fromFile(file).toString(), played(details));

        // The notification's contentIntent reopens the details, and the notification itself is
        // cleared.
        done.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Morning walk", title(Launcher.followStarted()));
        assertNull(notification(2));
    }

    @Test
    public void eachActionButtonSharesADownloadedFileToItsModesApp() throws Exception {
        // The file is already downloaded, so each action shares at once and no download task is
        // ever created.
        downloaded("Rain_song.mp4").getParentFile().mkdirs();
        Files.copy(new File(Launcher.DATA, "videos/Rain_song.mp4").toPath(), downloaded("Rain_song.mp4").toPath());
        for (String p : new String[]{"com.facebook.katana", "com.whatsapp", "com.instagram.android", "com.google.android.apps.plus"}) {
            shadowOf(app.getPackageManager()).installPackage(app(p));
        }
        Activity details = details("3", url("Rain_song.mp4"));
        int[] buttons = {R.id.video_details_overlay_download_image, R.id.video_details_action_overlay_image,
                R.id.video_details_action_help, R.id.video_details_action_download, R.id.video_details_action_feedback,
                R.id.video_details_action_more, R.id.video_details_action_cast, R.id.extra_button};
        // modes 0, 1, 1, 2, 3, 4, 5 (Twitter: not installed), 6; "" is the system chooser
        String[] targets = {"", "com.facebook.katana", "com.facebook.katana", "com.whatsapp", "com.instagram.android",
                "com.google.android.apps.plus", null, ""};
        // Each button is followed by two seconds of main-thread time. A null target means nothing
        // started and the missing-app toast shows. An empty target means a chooser wrapping a SEND
        // with no package. Any other target means a direct SEND to that package.
        for (int i = 0; i < buttons.length; i++) {
            details.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (targets[i] == null) {
                assertNull(started);
                assertEquals("Twitter is not installed", ShadowToast.getTextOfLatestToast());
                continue;
            }
            Intent share = targets[i].isEmpty() ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            assertEquals(targets[i].isEmpty() ? Intent.ACTION_CHOOSER : Intent.ACTION_SEND, started.getAction());
            assertEquals(targets[i].isEmpty() ? null : targets[i], share.getPackage());
            assertEquals(Uri.fromFile(downloaded("Rain_song.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        assertTrue(DownloadIntentService.getTasks().isEmpty());
    }

    @Test
    public void cancelEndsTheDownloadAndRemovesItsFileAndNotification() throws Exception {
        Activity details = details("3", url("Rain_song.mp4"));
        // Mode 0 downloads first. runDownload(3) waits until the file is fully written.
        details.findViewById(R.id.video_details_overlay_download_image).performClick(); // mode 0
        runDownload(3);
        assertTrue(downloaded("Rain_song.mp4").exists());

        // Cancel must delete the file, drop notification 3, hide the frame and clear the tasks,
        // and must start no share.
        details.findViewById(R.id.cancel_download).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(downloaded("Rain_song.mp4").exists());
        assertNull(notification(3));
        assertEquals(View.GONE, details.findViewById(R.id.download_frame).getVisibility());
        assertTrue(DownloadIntentService.getTasks().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDownloadThatBreaksOffDeletesItsPartialFile() throws Exception {
        // The file the download writes. The test checks that it exists partway through and is
        // deleted afterwards.
        File part = downloaded("Broken.mp4");
        // A host that sends a quarter of the file, then resets the connection.
        ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!host.isClosed()) {
                try {
                    Socket c = host.accept();
                    new Thread(() -> {
                        try {
                            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                            // Reads the request headers up to the blank line. A null read throws
                            // and is ignored.
                            while (!in.readLine().isEmpty()) { }
                            // Promises 4096 bytes but sends only 1024.
                            c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes());
                            c.getOutputStream().write(new byte[1024]);
                            // Waits up to 5 seconds until the client has written part of the file,
                            // so the deletion is tested on a real partial file.
                            for (int i = 0; i < 100 && part.length() == 0; i++) Thread.sleep(50);
                            // SO_LINGER with a timeout of 0 makes close send a reset instead of a
                            // normal end of stream, so the client sees a broken connection.
                            c.setSoLinger(true, 0);
                            c.close();
                        } catch (Exception ignored) { }
                    }).start();
                } catch (Exception ignored) { }
            }
        }).start();
        try {
            Activity details = details("77", "http://127.0.0.1:" + host.getLocalPort() + "/videos/Broken.mp4");
            details.findViewById(R.id.video_details_overlay_download_image).performClick();
            runStarted();
            for (int i = 0; i < 100 && part.length() == 0; i++) Thread.sleep(50);
            assertTrue(part.length() > 0);
            awaitDownloads();
            assertFalse(part.exists());
            assertEquals("Failed Download", notification(77).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(View.GONE, details.findViewById(R.id.download_frame).getVisibility());
        } finally {
            // Closing the socket makes accept throw, and the accept loop ends on its isClosed
            // check.
            host.close();
        }
    }

    @Test
    public void aStalledDownloadTimesOutAndFails() throws Exception {
        // A host that sends the headers, then nothing more.
        ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Accepted sockets are kept open, so the server never ends the response. The finally block
        // closes them.
        List<Socket> stalled = Collections.synchronizedList(new ArrayList<>());
        new Thread(() -> {
            try {
                // Serves headers only, then leaves each socket open. The loop ends when closing
                // host makes accept throw.
                while (true) {
                    Socket c = host.accept();
                    stalled.add(c);
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    while (!in.readLine().isEmpty()) { }
                    c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes());
                }
            } catch (Exception closed) { }
        }).start();
        try {
            details("78", "http://127.0.0.1:" + host.getLocalPort() + "/videos/Stalled.mp4")
                    .findViewById(R.id.video_details_overlay_download_image).performClick();
            runStarted();
            // Waits up to 300 rounds of 100 ms, about 30 seconds, while idling the main looper so
            // the service's main-thread callbacks can run. The download's timeout must fire within
            // this time.
            for (int i = 0; i < 300 && !DownloadIntentService.getTasks().isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertEquals("Failed Download", notification(78).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            host.close();
            for (Socket c : stalled) c.close();
        }
    }

    @Test
    public void theServiceRestartedWithoutAnIntentDownloadsNothing() {
        // A null intent is what the system passes when it restarts a sticky service, and it must
        // queue no task.
        service.get().onStartCommand(null, 0, 2);
        assertTrue(DownloadIntentService.getTasks().isEmpty());
    }

    @Test
    public void aStreamedFileNameWithASpaceIsAskedForWithTheSpace() throws Exception {
        // The space in the file name must reach the player encoded as %20.
        assertEquals(url("Rain%20song.mp4"), played(details("9", url("Rain song.mp4"))));
    }

    @Test
    public void theClosedScreenStopsListeningToTheOrientationSensor() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so the screen has a sensor to listen to. There is one listener
        // after setup and none after destroy.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        VideoModel video = new VideoModel.Builder().setVideoId("3").setTitle("Video 3").setVideoPath(url("Rain_song.mp4")).build();
        ActivityController<VideoDetailsActivity> details = Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent(app, VideoDetailsActivity.class).putExtra("video_id", video)).setup();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        details.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void anActionWaitsForTheStoragePermissionThenRunsForItsMode() throws Exception {
        // While the permission is denied, the mode 3 button asks for it with request code 3 and
        // starts no download.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).installPackage(app("com.instagram.android"));
        Activity details = details("3", url("Rain_song.mp4"));
        details.findViewById(R.id.video_details_action_feedback).performClick(); // mode 3
        ShadowActivity.PermissionsRequest request = shadowOf(details).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertEquals(View.GONE, details.findViewById(R.id.download_frame).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result 0 is PERMISSION_GRANTED. The activity then starts the service with action 3
        // and shows the download frame.
        details.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{0});
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(3, started.get(started.size() - 1).getIntExtra("action", -1));
        assertEquals(View.VISIBLE, details.findViewById(R.id.download_frame).getVisibility());
    }
}
