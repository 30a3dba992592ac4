// The README's start command: plays the phone's part and starts the app from its launcher
// activity on Robolectric. It starts the stand-in video server on 127.0.0.1 (also the JVM's HTTP
// proxy, for the picture host), puts the sample videos on the phone's storage, registers the
// MediaStore stand-in, grants storage permission, gives the phone an ANDROID_ID, launches
// StartActivity and follows each activity that is started until its screen rests, printing the
// texts it shows and saving it as target/screens/<Activity>.png.
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

    public static final int SERVER_PORT = 18080;
    public static final File DATA = new File("stubs/host/data");

    /** Sample videos, by the folder of the phone's storage they are put in. */
    private static final String[][] PHONE_VIDEOS = {
            {"Movies", "Sunset_beach.mp4"}, {"Movies", "Rain_song.mp4"},
            {"Download", "Birthday_party.mp4"}, {"WhatsApp Video", "Morning_walk.mp4"}};

    @Test
    public void start() throws Exception {
        VideoServer server = preparePhone();
        try {
            startApp(true);
        } finally {
            server.stop();
        }
    }

    /**
     * Launches the app's launcher activity and follows each activity that it starts until none
     * is started; returns the last one. With report, each screen is printed and saved.
     */
    public static Activity startApp(boolean report) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (launch != null) {
            activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            rest(activity);
            if (report) {
                report(activity);
            }
            launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return activity;
    }

    /** Builds the activity that the app started last, as the phone would, and lets it rest. */
    public static Activity followStarted() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        rest(activity);
        return activity;
    }

    /**
     * What the phone and the network give the app: the server, storage with videos, the media
     * database, the granted permission and the device id. Returns the running server.
     */
    public static VideoServer preparePhone() throws Exception {
        VideoServer server = VideoServer.start(SERVER_PORT, DATA);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(SERVER_PORT));
        Application app = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        for (String[] video : PHONE_VIDEOS) {
            File file = new File(new File(storage, video[0]), video[1]);
            file.getParentFile().mkdirs();
            Files.copy(new File(DATA, "videos/" + video[1]).toPath(), file.toPath());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The phone plays every video, whatever URI the app names it by: 3 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c7e01d34a88");
        return server;
    }

    /**
     * Idles the main looper until done holds (the app's background work answers on its own
     * threads), at most ten seconds; returns whether it holds.
     */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Runs the main looper until the screen's texts stop changing (at most ten seconds). */
    public static void rest(Activity activity) throws InterruptedException {
        String last = null;
        int same = 0;
        for (int i = 0; i < 100 && same < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = String.join("|", texts(activity.getWindow().getDecorView()));
            same = now.equals(last) ? same + 1 : 0;
            last = now;
            Thread.sleep(100);
        }
    }

    public static void report(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Activity reached: " + activity.getClass().getName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        File screens = new File("target/screens");
        screens.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen saved: " + png);
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
