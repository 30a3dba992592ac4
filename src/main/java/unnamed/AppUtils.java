package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.MyApplication;

/**
 * Server calls of the video-status screens, the downloads' files and actions, and small helpers
 * for their lists and views.
 */
public class AppUtils {

    /**
     * Counters of the main screen; Vid_Main resets both when it is destroyed.
     */
    public static int firstCounter = 0;
    public static int secondCounter = 0;

    /**
     * One client serves every request of these screens.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * The server's address is a setting: the string resource server_url, e.g. "http://host:port/".
     */
    private static String getAbsoluteUrl(String path) {
        return MyApplication.getAppContext().getString(R.string.server_url) + path;
    }

    /**
     * Sends the parameters to the server method as a GET request; the handler gets the raw body.
     */
    public static void sendRequest(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(getAbsoluteUrl(path), params, handler);
    }

    /**
     * Sends the parameters to the server method as a form POST; the handler gets the raw body.
     */
    public static void postRequest(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(getAbsoluteUrl(path), params, handler);
    }

    /**
     * The server sends its JSON Base64-encoded; this gives the JSON text back.
     */
    public static String decodeResponse(String response) {
        // Text that is not valid Base64 throws IllegalArgumentException instead of returning a
        // string.
        return new String(Base64.decode(response, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    /**
     * One VideoModel per object of the server's video array, in the server's order.
     */
    public static ArrayList<VideoModel> parseVideos(JSONArray array) throws JSONException {
        ArrayList<VideoModel> videos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // VideoID, Title and VideoPath must be present: a missing one throws JSONException and
            // no list is returned. The other fields default to "" and Sequence to 0.
            videos.add(new VideoModel.Builder()
                    .setVideoId(obj.getString("VideoID"))
                    .setTitle(obj.getString("Title"))
                    .setVideoPath(obj.getString("VideoPath"))
                    .setThumbImage(obj.optString("ThumbImage"))
                    .setLikes(obj.optString("Likes"))
                    .setTags(obj.optString("Tags"))
                    .setSequence(obj.optLong("Sequence"))
                    .build());
        }
        return videos;
    }

    /**
     * Shows a title as words: underscores become spaces and the first letter is upper case. A
     * null or empty title throws, and callers then show their "untitled" text.
     */
    public static String formatTitle(String title) {
        // Example: "happy_birthday " gives "Happy birthday". A title of only underscores or spaces
        // trims to "" and throws at substring(0, 1) as well.
        String text = title.replace('_', ' ').trim();
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static int dpToPx(int dp, Context context) {
        // Example: 16 dp at density 2.0 gives 32 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        // Example: 45 px at density 2.0 gives 22.5, rounded to 23 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * The theme's touch feedback background (selectableItemBackground) for rows and buttons.
     */
    public static int getBackgroundResource(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        // 0 when the theme does not resolve the attribute.
        return outValue.resourceId;
    }


    /**
     * The downloads' folder, under external storage.
     */
    public static final String APP_FOLDER = "VideoStatus";

    /**
     * The target app of each action mode: modes 1 to 5 are the five apps VideoShowPlay shares to,
     * in its order. Modes 0 and 6 name no app and go through the system chooser (mode 0 shares at
     * once only a file that is already there; a download for mode 6 shares when it is done).
     */
    private static final String[] ACTION_APPS = {null, "com.facebook.katana", "com.whatsapp",
            "com.instagram.android", "com.google.android.apps.plus", "com.twitter.android", null};
    /**
     * Indexed by the same modes as ACTION_APPS; both arrays keep the same order and length 7, and
     * a mode outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] ACTION_APP_NAMES = {null, "Facebook", "WhatsApp", "Instagram",
            "Google+", "Twitter", null};

    /**
     * The file of that name in the downloads' folder, which is made if missing; null when it cannot
     * be made. The file itself may not exist.
     */
    public static File getDownloadedFile(String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        if (!folder.isDirectory() && !folder.mkdirs()) return null;
        return new File(folder, fileName);
    }

    /**
     * The downloaded file of that name, or null when there is none.
     */
    public static File findFile(String fileName) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), APP_FOLDER), fileName);
        // Unlike getDownloadedFile, this never makes the folder.
        return file.exists() ? file : null;
    }

    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * Modes 0 and 6 can always run; modes 1 to 5 need their app, else a toast says it is missing.
     */
    public static boolean canPerformAction(Activity activity, int mode) {
        if (ACTION_APPS[mode] == null || PackageHelper.isAppInstalled(activity, ACTION_APPS[mode])) return true;
        Toast.makeText(activity, ACTION_APP_NAMES[mode] + " is not installed", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Shares the video file: modes 0 and 6 through the system chooser, modes 1 to 5 to their app.
     */
    public static void performAction(Activity activity, int mode, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // Lets the receiving app read the file the Uri names.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (ACTION_APPS[mode] == null) {
            activity.startActivity(Intent.createChooser(intent, "Share video"));
        } else {
            PackageHelper.setTargetApp(activity, intent, ACTION_APPS[mode]);
            activity.startActivity(intent);
        }
    }

    /**
     * The action that was pending on a download, run once the file is there.
     */
    public static void handleAction(Activity activity, int mode, String fileName) {
        File file = findFile(fileName);
        // Does nothing when the file is gone; a missing app gets canPerformAction's toast.
        if (file != null && canPerformAction(activity, mode))
            performAction(activity, mode, file.getAbsolutePath());
    }

    /**
     * Tells the server that the device downloads the video; the answer is not used.
     */
    public static void trackDownload(String videoId, String uniqueKey) {
        RequestParams params = new RequestParams();
        params.put("UniqueKey", uniqueKey);
        params.put("VideoID", videoId);
        postRequest("trackDownload", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed report is only logged and never sent again.
                ErrorLogger.log(throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }
        });
    }

    public static void notifyDownloadStart(Context context) {
        Toast.makeText(context, "Download started", Toast.LENGTH_SHORT).show();
    }
}
