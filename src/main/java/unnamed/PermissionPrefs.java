/*
 * Saves one int in a private preferences file and reads it back, giving 0 when nothing was saved
 * or the read throws.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionPrefs {

    public static void savePermissionValue(Context appContext, int permissionValue) {
        final SharedPreferences prefs = appContext.getSharedPreferences("permission_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("value", permissionValue);
        // apply writes to disk in the background; reads in the same process see the new value at
        // once.
        editor.apply();
    }

    public static int loadPermissionValue(Context appContext) {
        int value = 0;
        try {
            final SharedPreferences prefs = appContext.getSharedPreferences("permission_key", Context.MODE_PRIVATE);
            value =  prefs.getInt("value", 0);
        } catch (Exception ignored) {

        }
        return value;
    }
}
