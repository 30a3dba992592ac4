/*
 * Holds request codes for activity results and the path of the public Pictures directory, all set
 * once when the class loads.
 */
package unnamed;

import android.os.Environment;

public class RequestCodes {

    public static int requestCodeFirst;
    public static int requestCodeSecond;
    public static int requestCodeShutdown;
    public static final String PICTURES_DIR;

    static {
        // Resolved the first time the class is used, not on each access.
        PICTURES_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        RequestCodes.requestCodeFirst = 121;
        RequestCodes.requestCodeSecond = 191;
        RequestCodes.requestCodeShutdown = 131;
    }
}
