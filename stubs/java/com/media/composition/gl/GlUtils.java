// Stand-in for the GL render engine: GL state helpers; nothing is drawn.
package com.media.composition.gl;

public final class GlUtils {

    private GlUtils() {
    }

    /**
     * Clears the bound target to the given ARGB colour. The stand-in draws nothing.
     */
    public static void clearColor(int color) {
    }
}
