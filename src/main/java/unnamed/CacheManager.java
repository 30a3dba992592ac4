package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The video-status screens' stored values (registration key, launch count, first launch time,
 * permissions already asked) and the type of the active network.
 */
public class CacheManager {

    private static final String PREFS_NAME = "video_cache";
    private static final String KEY_UNIQUE = "unique_key";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch_time";
    /**
     * A prefix: the permission's name is appended, e.g.
     * "permission_asked_android.permission.CAMERA", so each permission has its own flag.
     */
    private static final String KEY_PERMISSION_ASKED = "permission_asked_";

    private final Context context;
    private final SharedPreferences prefs;

    public CacheManager(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable by this app only.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The key the server registered this device with; "" while it is not registered.
     */
    public String getUniqueKey() {
        return prefs.getString(KEY_UNIQUE, "");
    }

    public void setUniqueKey(String key) {
        // apply() changes the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new key.
        prefs.edit().putString(KEY_UNIQUE, key).apply();
    }

    public int getLaunchCount() {
        return prefs.getInt(KEY_LAUNCH_COUNT, 0);
    }

    public void setLaunchCount(int count) {
        prefs.edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    /**
     * Milliseconds since the epoch; 0 until it is first set.
     */
    public long getFirstLaunchTime() {
        return prefs.getLong(KEY_FIRST_LAUNCH, 0);
    }

    public void setFirstLaunchTime(long time) {
        prefs.edit().putLong(KEY_FIRST_LAUNCH, time).apply();
    }

    public boolean isPermissionAsked(String permission) {
        // A permission never marked reads as false.
        return prefs.getBoolean(KEY_PERMISSION_ASKED + permission, false);
    }

    public void setPermissionAsked(String permission, boolean asked) {
        prefs.edit().putBoolean(KEY_PERMISSION_ASKED + permission, asked).apply();
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_*), or -1 when none is active.
     */
    public int getType() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give -1.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
