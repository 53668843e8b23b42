/*
 * Reads the system display metrics for pixel sizes and dp conversion, and the system dimension
 * resources for the status and navigation bar heights.
 */
package prilaren.com.pack.utils;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Screen sizes and dp conversion from the system display metrics, so it also works in static
 * initialisers, before any Context exists.
 */
public class DensityUtils {

    public static int dp(float dp) {
        // Rounds to the nearest pixel; for example, 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension("navigation_bar_height");
    }

    private static int getSystemDimension(String name) {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so a missing resource gives 0 rather than
        // an exception.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
