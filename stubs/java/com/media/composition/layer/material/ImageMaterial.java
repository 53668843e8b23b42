// Stand-in for the GL render engine: a material drawn from an image file (or a given bitmap), loaded within a texture budget.
package com.media.composition.layer.material;

import android.graphics.Bitmap;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

public class ImageMaterial extends Material {

    private final Bitmap bitmap;
    private int maxArea;
    private boolean replaceable;
    private final MediaMetadata mediaMetadata;

    /**
     * @param bitmap        the image, or null to load it from mediaMetadata
     * @param maxArea       largest texture area in pixels; bigger images are scaled down
     * @param mediaMetadata the image file
     */
    public ImageMaterial(Bitmap bitmap, int maxArea, MediaMetadata mediaMetadata) {
        this.bitmap = bitmap;
        this.maxArea = maxArea;
        this.mediaMetadata = mediaMetadata;
    }

    @Override
    public void setMaxArea(int maxArea) {
        this.maxArea = maxArea;
    }

    /**
     * Whether the image can be replaced by the user (the editor marks such images).
     */
    public void setReplaceable(boolean replaceable) {
        this.replaceable = replaceable;
    }
}
