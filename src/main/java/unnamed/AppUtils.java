package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

public class AppUtils {

    /**
     * The downloads' folder, under external storage.
     */
    public static final String APP_FOLDER = "VideoStatus";

    /**
     * The target app of each action mode; mode 0 has none and goes through the system chooser.
     */
    private static final String[] ACTION_APPS = {null, "com.whatsapp", "com.facebook.katana",
            "com.instagram.android", "com.google.android.apps.plus", "com.twitter.android", "com.whatsapp"};
    private static final String[] ACTION_APP_NAMES = {null, "WhatsApp", "Facebook", "Instagram",
            "Google+", "Twitter", "WhatsApp"};

    /**
     * The file of that name in the downloads' folder, which is made if missing; null when it cannot
     * be made. The file itself may not exist.
     */
    public static File getDownloadedFile(String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) return null;
        return new File(folder, fileName);
    }

    /**
     * The downloaded file of that name, or null when there is none.
     */
    public static File findFile(String fileName) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), APP_FOLDER), fileName);
        return file.exists() ? file : null;
    }

    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * Mode 0 can always run; modes 1 to 6 need their app, else a toast says it is missing.
     */
    public static boolean canPerformAction(Activity activity, int mode) {
        if (mode == 0 || PackageHelper.isAppInstalled(activity, ACTION_APPS[mode])) return true;
        Toast.makeText(activity, ACTION_APP_NAMES[mode] + " is not installed", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Shares the video file: mode 0 through the system chooser, modes 1 to 6 to their app.
     */
    public static void performAction(Activity activity, int mode, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (mode == 0) {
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
        postRequest("downloadVideo/1", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
