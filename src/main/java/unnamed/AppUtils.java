package unnamed;

import android.content.Context;
import android.util.Base64;
import android.util.TypedValue;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.MyApplication;

/**
 * Server calls of the video-status screens and small helpers for their lists and views.
 */
public class AppUtils {

    /**
     * Counters of the main screen; Vid_Main resets both when it is destroyed.
     */
    public static int firstCounter = 0;
    public static int secondCounter = 0;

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
        return new String(Base64.decode(response, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    /**
     * One VideoModel per object of the server's video array, in the server's order.
     */
    public static ArrayList<VideoModel> parseVideos(JSONArray array) throws JSONException {
        ArrayList<VideoModel> videos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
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
        String text = title.replace('_', ' ').trim();
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * The theme's touch feedback background (selectableItemBackground) for rows and buttons.
     */
    public static int getBackgroundResource(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        return outValue.resourceId;
    }
}
