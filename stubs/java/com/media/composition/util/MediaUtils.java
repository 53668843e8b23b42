// Stand-in for the GL render engine: size helpers for media.
package com.media.composition.util;

import com.prilaren.vavcomposition.utils.entity.FitSize;
import com.prilaren.vavcomposition.utils.entity.VideoSize;

public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * The size with the given area and aspect (width / height); e.g. area 200 at aspect 2 gives 20 x 10.
     */
    public static FitSize fitArea(float area, float aspect) {
        float height = (float) Math.sqrt(area / aspect);
        return new FitSize(height * aspect, height);
    }

    /**
     * The decode size of a video of aspect (width / height) shown turned by rotation degrees: the
     * area of 1920 x 1080, at the aspect turned by a quarter when rotation is 90 or 270.
     */
    public static VideoSize sizeForRotation(int rotation, float aspect) {
        FitSize size = fitArea(1920 * 1080, rotation % 180 == 0 ? aspect : 1 / aspect);
        return new VideoSize(Math.round(size.width()), Math.round(size.height()));
    }

    public static final class MathUtil {

        /**
         * True when two frame times (microseconds) are less than a millisecond apart.
         */
        public static boolean isClose(long a, long b) {
            return Math.abs(a - b) < 1000;
        }
    }
}
