/*
 * Scales the first three unit floats into an opaque packed RGB int, truncating.
 */
package app.render.util;

import android.graphics.Color;

public class ColorUtils {
    public static int toColor(final float [] values) {
        return Color.rgb((int) (values[0] * 255.0f), (int) (values[1] * 255.0f), (int) (values[2] * 255.0f));
    }
}
