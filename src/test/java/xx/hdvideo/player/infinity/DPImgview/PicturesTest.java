/*
 * Tests the picture screens against the local server. It covers the Pictures button opening
 * DPImagViewMain, a category opening DPImagViewGrid, and the grid's six-thumbnail pages, whose
 * paging wraps around. It covers DPImagViewWall's single picture with next and back, pinch zoom
 * and pan bounds, save and cancel, set as and share, and both screens' offline dialogs. A picture
 * is checked by comparing the centre pixel of Glide's bitmap with a pixel of the sample file,
 * allowing 16 per colour channel. Gestures are built by touch() on a clock field that advances 50
 * ms per event. The MediaScanner shadow stands in for the system scanner, so set as gets a content
 * Uri.
 */
package xx.hdvideo.player.infinity.DPImgview;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Launcher;
import standin.VideoServer;
import xx.hdvideo.player.infinity.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Pictures button, the categories, the grid's pages and the wall's picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = PicturesTest.MediaScanner.class)
public class PicturesTest {

    /**
     * The picture address prefix the grid passes to the wall as imgurl_name for the Hindi
     * category.
     */
    private static final String HINDI = "http://wallpapers.example/idea/Hindi/1%20(";
    /**
     * A grid page's six thumbnail views, in order; thumbnail i shows picture first + i.
     */
    private static final int[] THUMBS = {R.id.thumbnail1, R.id.thumbnail2, R.id.thumbnail3,
            R.id.thumbnail4, R.id.thumbnail5, R.id.thumbnail6};
    private VideoServer server;
    /**
     * Event clock for touch() and pinch(); each event moves it on 50 ms, so the gesture handling
     * sees rising times.
     */
    private long time;

    /** Stands in for the phone's media scanner: it reports a content Uri for each file from its own thread. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Paths in scan order. Each Uri's id is the list size after adding, so the first scanned
         * path gets id 1.
         */
        static final List<String> scanned = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                scanned.add(path);
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned.size());
                // The callback comes from its own thread, as a phone's scanner would answer.
                new Thread(() -> callback.onScanCompleted(path, uri)).start();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Launcher.preparePhone();
        // scanned is static, so it is cleared before each test.
        MediaScanner.scanned.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void picturesButtonOpensCategoryGridAndWall() throws Exception {
        // The Pictures button on the app's first screen starts DPImagViewMain.
        Launcher.startApp(false).findViewById(R.id.image_viewId).performClick();
        Activity main = Launcher.followStarted();
        assertTrue(main instanceof DPImagViewMain);
        main.findViewById(R.id.hindi_layout).performClick();
        DPImagViewGrid grid = (DPImagViewGrid) Launcher.followStarted();
        // 60 pictures, the same number the wall wraps to from the first picture.
        assertEquals(60, grid.pageCount);
        assertPage(grid, 1);
        // The third frame opens picture 3.
        grid.findViewById(R.id.f3).performClick();
        assertPicture((DPImagViewWall) Launcher.followStarted(), 3);
    }

    @Test
    public void nextAndPreviousPageWrapAround() throws Exception {
        DPImagViewGrid grid = build(DPImagViewGrid.class, new Intent().putExtra("url_path", "Hindi"));
        assertPage(grid, 1);
        grid.findViewById(R.id.prev_frame).performClick();
        // Pages start at 1, 7, 13 and so on; 55 = 1 + 6 × 9 is the last start, covering pictures
        // 55 to 60.
        assertPage(grid, 55); // back from the first page: the last one
        grid.findViewById(R.id.next_frame).performClick();
        assertPage(grid, 1); // on from the last page: the first one
        grid.findViewById(R.id.next_frame).performClick();
        // Next from page 1 gives 1 + 6 = 7.
        assertPage(grid, 7);
        grid.findViewById(R.id.f6).performClick();
        Intent wall = shadowOf(grid).getNextStartedActivity();
        // The sixth frame on the page starting at 7 is picture 12.
        assertEquals(12, wall.getIntExtra("imgposition", 0));
        assertEquals(HINDI, wall.getStringExtra("imgurl_name"));
        grid.findViewById(R.id.prev_frame).performClick();
        // Previous from page 7 goes back to page 1.
        assertPage(grid, 1);
    }

    @Test
    public void offlineShowsTheSettingsDialog() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no mobile and no wifi network info, the phone looks offline.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        DPImagViewGrid grid = build(DPImagViewGrid.class, new Intent().putExtra("url_path", "Hindi"));
        assertDialog(R.string.offline_title, R.string.offline_message);
        for (int i = 0; i < 6; i++) {
            // No thumbnail is loaded while offline.
            assertNull(((ImageView) grid.findViewById(THUMBS[i])).getDrawable());
        }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is started for a result, so the grid can react on return.
        ShadowActivity.IntentForResult settings = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        assertEquals(111, settings.requestCode);

        DPImagViewWall wall = build(DPImagViewWall.class, wallIntent(3));
        // The wall has its own offline dialog, with different texts.
        assertDialog(R.string.error_off, R.string.turn_on);
        assertNull(((ImageView) wall.findViewById(R.id.image_view)).getDrawable());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the wall.
        assertTrue(wall.isFinishing());
    }

    @Test
    public void nextAndBackShowTheNeighboursFitted() throws Exception {
        DPImagViewWall wall = wall(3);
        ImageView image = wall.findViewById(R.id.image_view);
        pinch(image, 100, 200);
        // Zooming switches the view to matrix scaling.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        wall.findViewById(R.id.forward).performClick();
        assertPicture(wall, 4);
        Launcher.rest(wall);
        // After loading the next picture, the view is back to fit-centre scaling, so the earlier
        // zoom is not carried over.
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
        wall.findViewById(R.id.back).performClick();
        assertPicture(wall, 3);
        wall.findViewById(R.id.back).performClick();
        assertPicture(wall, 2);
        wall.findViewById(R.id.back).performClick();
        wall.findViewById(R.id.back).performClick();
        // From picture 2, back goes to 1 and then wraps to the category's last, 60.
        assertPicture(wall, 60); // back from the first picture: the category's last
        wall.findViewById(R.id.forward).performClick();
        assertPicture(wall, 1);
    }

    @Test
    public void pinchZoomsWithinBoundsAndDragPans() throws Exception {
        ImageView image = wall(3).findViewById(R.id.image_view);
        float w = image.getWidth(), h = image.getHeight(), x = w / 2, y = h / 2;
        Drawable picture = image.getDrawable();
        // One finger down; the matrix is still the fitted one, read next as the base scale.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 50, y));
        float fit = values(image)[Matrix.MSCALE_X];
        float fitW = fit * picture.getIntrinsicWidth(), fitH = fit * picture.getIntrinsicHeight();
        // Fitted means the picture is within the view, to 1 px, and fills at least one side.
        assertTrue(fitW <= w + 1 && fitH <= h + 1 && (fitW > w - 1 || fitH > h - 1));

        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 50, y, x + 50, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 50, y, x + 50, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y));
        // The second move doubles the fingers' span from 100 to 200, so the scale doubles.
        assertEquals(2 * fit, values(image)[Matrix.MSCALE_X], 1e-3);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 5000, y, x + 5000, y));
        // A 10000 px span would go far beyond, but the scale stops at 4.
        assertEquals(4, values(image)[Matrix.MSCALE_X], 1e-3);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 5000, y, x + 5000, y));

        // one finger pans, the picture's edges stay at the view's edges
        float cw = 4 * picture.getIntrinsicWidth(), ch = 4 * picture.getIntrinsicHeight();
        // Each row gives a drag in x and y and the expected translation. A huge drag right and
        // down pins the picture's left and top edges at 0. A 30 by 20 drag moves it by that much.
        // A huge drag left and up pins the right and bottom edges at the view's edges.
        float[][] drags = {{1e5f, 1e5f, 0, 0}, {-30, -20, -30, -20}, {-1e5f, -1e5f, w - cw, h - ch}};
        // After the second finger lifts, the first finger stays, at x - 5000.
        float fx = x - 5000, fy = y;
        for (float[] drag : drags) {
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, fx += drag[0], fy += drag[1]));
            assertEquals(drag[2], values(image)[Matrix.MTRANS_X], 1e-2);
            assertEquals(drag[3], values(image)[Matrix.MTRANS_Y], 1e-2);
        }
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, fx, fy));

        // pinching in stops at the fitted picture, centred
        pinch(image, 100, 1);
        // Pinching from 100 to 1 px would shrink below the fit, but the scale stops at it and the
        // picture is centred.
        assertEquals(fit, values(image)[Matrix.MSCALE_X], 1e-3);
        assertEquals((w - fitW) / 2, values(image)[Matrix.MTRANS_X], 1e-2);
        assertEquals((h - fitH) / 2, values(image)[Matrix.MTRANS_Y], 1e-2);

        // a fast pinch runs on after release around the fingers' midpoint, up to the maximum
        pinch(image, 100, 200);
        // The fast pinch goes on zooming for up to two seconds of looper time, ending at 4 centred
        // on the fingers' midpoint, the view's centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, values(image)[Matrix.MSCALE_X], 1e-3);
        assertEquals((w - cw) / 2, values(image)[Matrix.MTRANS_X], 0.5);
        assertEquals((h - ch) / 2, values(image)[Matrix.MTRANS_Y], 0.5);
    }

    @Test
    public void saveWritesThePictureAndCancelDeletesIt() throws Exception {
        DPImagViewWall wall = wall(3);
        View save = wall.findViewById(R.id.layout_pending), cancel = wall.findViewById(R.id.layout_cancel);
        save.performClick();
        // Saving happens in the background; Cancel appearing marks its end.
        waitUntil(() -> cancel.getVisibility() == View.VISIBLE);
        File saved = new File(wall.savedPath);
        // The file name ends with a 14-digit stamp and the two-digit position 03.
        assertTrue(saved.getPath(), saved.getPath().matches(".*/Pictures/fashionhub/fashionhub_\\d{14}_03\\.jpg"));
        // The saved file is byte for byte the server's sample, not a re-encoded bitmap.
        assertArrayEquals(Files.readAllBytes(sample(3).toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(wall.getString(R.string.saved_image), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, save.getVisibility());
        assertNull(shadowOf(wall).getNextStartedActivity());

        cancel.performClick();
        // Cancel deletes the saved file and swaps the buttons back.
        assertFalse(saved.exists());
        assertEquals(wall.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals(View.GONE, cancel.getVisibility());
    }

    @Test
    public void setAsAndShareStartTheirChoosersWithTheSavedFile() throws Exception {
        DPImagViewWall wall = wall(3);
        wall.findViewById(R.id.layout_setas).performClick();
        waitUntil(() -> shadowOf(wall).peekNextStartedActivityForResult() != null);
        // The chooser carries the set as intent in EXTRA_INTENT.
        Intent setAs = shadowOf(wall).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Collections.singletonList(wall.savedPath), MediaScanner.scanned);
        // The first and only scan got id 1 from the MediaScanner shadow, and set as uses that
        // content Uri.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), setAs.getData());
        assertEquals("image/*", setAs.getType());
        assertTrue(new File(wall.savedPath).isFile());

        wall.findViewById(R.id.share).performClick();
        waitUntil(() -> shadowOf(wall).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(wall).getNextStartedActivityForResult();
        // Share uses a chooser too, started for a result, and sends a file Uri of the saved
        // picture.
        assertEquals(108, chooser.requestCode);
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(wall.savedPath)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The saved file still holds the sample's bytes.
        assertArrayEquals(Files.readAllBytes(sample(3).toPath()), Files.readAllBytes(new File(wall.savedPath).toPath()));

        // A picture the host does not have: set as says it failed and starts nothing.
        DPImagViewWall missing = build(DPImagViewWall.class, wallIntent(13));
        missing.findViewById(R.id.layout_setas).performClick();
        waitUntil(() -> missing.getString(R.string.image_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Cancel stays hidden because nothing was saved.
        assertEquals(View.GONE, missing.findViewById(R.id.layout_cancel).getVisibility());
        assertNull(shadowOf(missing).getNextStartedActivityForResult());
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) throws InterruptedException {
        // setup() runs create, start and resume; rest follows before the activity is returned.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Launcher.rest(activity);
        return activity;
    }

    private static Intent wallIntent(int position) {
        return new Intent().putExtra("imgposition", position).putExtra("imgurl_name", HINDI);
    }

    private static DPImagViewWall wall(int position) throws Exception {
        DPImagViewWall wall = build(DPImagViewWall.class, wallIntent(position));
        // The picture must show and the progress bar be hidden before the test goes on.
        assertPicture(wall, position);
        return wall;
    }

    private static void assertPage(Activity grid, int first) throws Exception {
        for (int i = 0; i < 6; i++) {
            assertShows((ImageView) grid.findViewById(THUMBS[i]), first + i);
        }
    }

    private static void assertPicture(Activity wall, int position) throws Exception {
        assertShows((ImageView) wall.findViewById(R.id.image_view), position);
        assertEquals(View.GONE, wall.findViewById(R.id.pb).getVisibility());
    }

    /** Waits for the view's picture and compares its colour with the server's file "1 (N).jpg". */
    private static void assertShows(ImageView view, int n) throws Exception {
        waitUntil(() -> view.getDrawable() != null);
        // The shown drawable is taken to be Glide's bitmap drawable.
        Bitmap bitmap = ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
        int got = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        byte[] file = Files.readAllBytes(sample(n).toPath());
        // The view's centre pixel is compared with the sample's pixel at (80, 120); the tolerance
        // of 16 allows for scaling and decoding differences.
        int want = BitmapFactory.decodeByteArray(file, 0, file.length).getPixel(80, 120);
        // Shifts 0, 8 and 16 pick the blue, green and red bytes of the ARGB int; alpha is not
        // compared.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals("picture " + n, want >> shift & 255, got >> shift & 255, 16);
        }
    }

    private static File sample(int n) {
        return new File(Launcher.DATA, "idea/Hindi/1 (" + n + ").jpg");
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertDialog(int title, int message) {
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        Context c = dialog.getContext();
        // The title view is found by the appcompat dialog layout's id.
        assertEquals(c.getString(title), ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(c.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        assertTrue(Launcher.await(done));
    }

    /**
     * A two-finger gesture around the view's centre from one finger distance to another, then
     * release; the last move carries the start distance 50 ms before, so the pinch is fast.
     */
    private void pinch(ImageView image, float from, float to) {
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        // The first finger goes down half the start distance left of centre.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - from / 2, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - from / 2, y, x + from / 2, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - from / 2, y, x + from / 2, y));
        // This move's first sample has a span of half from; addBatch makes the sample with span to
        // the current one, 50 ms later.
        MotionEvent move = touch(MotionEvent.ACTION_MOVE, x - from / 4, y, x + from / 4, y);
        move.addBatch(time += 50, coords(x - to / 2, y, x + to / 2, y), 0);
        image.dispatchTouchEvent(move);
        // The second finger lifts before the first, as in a real pinch.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - to / 2, y, x + to / 2, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - to / 2, y));
    }

    private MotionEvent touch(int action, float... xy) {
        // One pointer per x, y pair; ids count up from 0 in pair order.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // Down time is 0 and the event time moves on 50 ms. Precision is 1 in x and y, and the
        // source is the touchscreen.
        return MotionEvent.obtain(0, time += 50, action, properties.length, properties, coords(xy),
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static MotionEvent.PointerCoords[] coords(float... xy) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return coords;
    }

    private static float[] values(ImageView image) {
        float[] values = new float[9];
        // getValues fills nine entries in row-major order, which MSCALE_X and MTRANS_X index.
        image.getImageMatrix().getValues(values);
        return values;
    }
}
