/*
 * Each call reads the context's current display metrics; any unit other than "pixel", null
 * included, is divided by the density and rounded.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size, in pixels ("pixel") or else in dp.
 */
public class DisplayUtils {

    public static int getWidth(Context context, String unit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1080 px at density 2.625 gives 411.43, which rounds to 411 dp.
        return "pixel".equals(unit) ? metrics.widthPixels : Math.round(metrics.widthPixels / metrics.density);
    }

    public static int getHeight(Context context, String unit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "pixel".equals(unit) ? metrics.heightPixels : Math.round(metrics.heightPixels / metrics.density);
    }
}
