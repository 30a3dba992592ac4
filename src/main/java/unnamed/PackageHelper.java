package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Other apps on the device (installed or not, sending an intent to one), and the app's string
 * preferences, kept in the file that Utils.getPreference reads.
 */
public class PackageHelper {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 because only whether the package exists matters. An unknown name throws and
            // counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Narrows the intent to the one app.
     */
    public static void setTargetApp(Context context, Intent intent, String packageName) {
        intent.setPackage(packageName);
    }

    public static void putString(Context context, String key, String value) {
        // The file is named after the package. apply writes it in the background, but the new
        // value is readable at once.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
    }
}
