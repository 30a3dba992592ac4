/*
 * Starts a share chooser for an image file, with text built from string resources and a store
 * link. Any exception while building or starting the intent is caught and ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import xx.hdvideo.player.infinity.R;

public class ShareHelper {

    public static String TAG = "ChangeConstants";

    public static void shareImage(Activity activity, String fileName, String caption) {
        try {
            String applicationName = "" + activity.getString(R.string.app_name);

            Intent intent = new Intent(Intent.ACTION_SEND);
            // Passes a file URI built from the path and grants read permission to the app that
            // receives it.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
            intent.putExtra(Intent.EXTRA_TEXT, "" + getShareText(activity, applicationName));
            intent.putExtra(Intent.EXTRA_SUBJECT, "" + activity.getString(R.string.app_name));
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser's result comes back with request code 108.
            activity.startActivityForResult(Intent.createChooser(intent, "Share image by..."), 108);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the share_text resource, a colon and a newline, then a fixed store listing link;
     * applicationName is not used.
     */
    public static String getShareText(Context context, String applicationName) {
        return "" +
                context.getString(R.string.share_text) +
                ":\nhttps://play.google.com/store/apps/details?id=com.hd.video.videostatus";
    }
}
