/*
 * Wraps an image material with a shadow spread value; the constructor hands the bitmap, area limit
 * and metadata straight to ImageMaterial.
 */
package prilaren.com.pack.preview;

import android.graphics.Bitmap;

import com.media.composition.layer.material.ImageMaterial;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * An image material drawn with a soft shadow around it.
 */
public class ShadowLayer extends ImageMaterial {

    /**
     * Zero until setShadowSize is called, so a new layer starts with no spread.
     */
    private float shadowSize;

    public ShadowLayer(Bitmap bitmap, int maxArea, MediaMetadata mediaMetadata) {
        super(bitmap, maxArea, mediaMetadata);
    }

    /**
     * The shadow's spread as a fraction of the image size, e.g. 0.02.
     */
    public void setShadowSize(float shadowSize) {
        this.shadowSize = shadowSize;
    }
}
