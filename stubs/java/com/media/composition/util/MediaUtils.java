// Stand-in for the GL render engine: size helpers for media.
package com.media.composition.util;

import com.prilaren.vavcomposition.utils.entity.FitSize;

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
}
