package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies the device to the video server.
 */
public class DeviceInfo {

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        // It stays the same across app restarts, so it names the device the same way on every
        // launch.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
