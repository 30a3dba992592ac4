/*
 * Static helpers for preferences, connectivity, storage and dialogs. getPreference reads from a
 * private store named after the package. getFashionHubDirectory combines the mounted-storage and
 * write-permission checks, creates a subfolder of the public Pictures directory and returns its
 * path. It can also show a dialog themed by getDialogTheme, with button colours taken from
 * getPreference. Failures in the connectivity and dialog code are printed and turn into a false or
 * empty result.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import java.io.File;

import xx.hdvideo.player.infinity.R;

public class Utils {

    public static String TAG = "Utils";

    public static String getPreference(final Context context, String key, String value) {
        // Every call opens the same preference file, named after the package in private mode; the
        // given value comes back when the key is absent.
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString(key, value);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo mobileNetInfo = connectivity
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivity
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Mobile or Wi-Fi that is connected or connecting counts as available; no other
                // network type is checked.
                if ((mobileNetInfo != null && mobileNetInfo
                        .isConnectedOrConnecting())
                        || (wifiNetInfo != null && wifiNetInfo
                        .isConnectedOrConnecting())) {
                    return true;
                }
            }
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }

        // Also reached when the connectivity service is null or a lookup throws.
        return false;
    }

    public static ContextThemeWrapper getDialogTheme(Activity activity) {
        // Holo light dialog theme from API 11, otherwise the older light theme without a title
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        return new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasWritePermission(Context context) {
        // Checks both the calling process and this app, and is true only when the permission is
        // granted.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getFashionHubDirectory(final Activity activity, boolean show) {
        // Stays empty when storage is not mounted, the permission is missing, or the folder still
        // does not exist after the mkdirs attempts.
        String result = "";
        if (isExternalStorageMounted() && hasWritePermission(activity)) {
            File fashionHubDir = new File(RequestCodes.PICTURES_DIR, "fashionhub");
            // mkdirs also creates missing parents. Its return value is ignored; the exists() check
            // further down decides the result.
            if (!fashionHubDir.exists()) {
                fashionHubDir.mkdirs();
            }

            fashionHubDir = new File(RequestCodes.PICTURES_DIR, "fashionhub");
            if (!fashionHubDir.exists()) {
                fashionHubDir.mkdirs();
            }

            fashionHubDir = new File(RequestCodes.PICTURES_DIR, "fashionhub");
            if (fashionHubDir.exists()) {
                result = fashionHubDir.getAbsolutePath();
            }

            File file = new File(RequestCodes.PICTURES_DIR);
            // The dialog is offered only when Pictures exists, the subfolder still does not, and
            // show is true; with show false the call simply returns the empty string.
            if (file.exists() && !fashionHubDir.exists() && show) {
                try {
                    AlertDialog.Builder ad = new AlertDialog.Builder
                            (getDialogTheme(activity));
                    ad.setTitle(R.string.shutDown_device);
                    ad.setCancelable(true);
                    ad.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (dialog != null) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            System.out.println("" + e.toString());
                                            return;
                                        }
                                    }
                                    // OK starts an intent with the shutdown-request action and the
                                    // confirm extra set, for a result with requestCodeShutdown.
                                    Intent in = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
                                    in.putExtra("android.intent.extra.KEY_CONFIRM", true);
                                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivityForResult(in, RequestCodes.requestCodeShutdown);
                                }
                            });
                    ad.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Cancel only dismisses the dialog; no result reaches the
                                    // caller.
                                    try {
                                        if (dialog != null)
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        System.out.println("" + e.toString());
                                    }
                                }
                            });
                    final AlertDialog dialog = ad.create();
                    dialog.show();
                    // Button colours come from APP_COLOR_THEME, white by default. They are set
                    // after show(), once the buttons exist.
                    int color = Color.parseColor(getPreference(activity, "APP_COLOR_THEME", "#FFFFFF"));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
            }
        }
        return result;
    }
}
