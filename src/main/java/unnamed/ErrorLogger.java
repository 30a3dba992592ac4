package unnamed;

import android.util.Log;

/**
 * Writes the errors that the app catches, and its debug lines, to the log.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(Throwable throwable) {
        // String.valueOf writes "null" for a null throwable instead of throwing.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
