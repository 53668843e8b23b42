/*
 * Extends ImageClip with the placeholder state of a picture box. initBox stores the placeholder's
 * clip and layer params, and clone returns the narrower type.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import prilaren.com.pack.bean.CGPointF;

/**
 * The picture box of a template: the image the user puts into the mockup. index numbers the boxes
 * of a template in element order. While it shows its placeholder, the box is drawn only when
 * defaultVisible is set, at placeHolderScale of its fitted size and shifted by positionOffset;
 * defaultVisibilityParams and defaultSticker keep the clip and layer params of that placement.
 */
public class ImageBoxClip extends ImageClip {
    public int index;
    public boolean defaultVisible;
    /**
     * 1 draws the placeholder at its fitted size; 0.5 draws it at half that size.
     */
    public float placeHolderScale = 1f;
    @Nullable
    public CGPointF positionOffset;
    public VisibilityParams defaultVisibilityParams;
    public VisibilityParams defaultSticker;
    /**
     * How the image is placed in the box: "fill" covers it, "scale" stretches to it, anything
     * else fits inside it.
     */
    public String fillMode = "fit";
    /**
     * The rotation in degrees the placeholder image is shown at.
     */
    public float defaultAngle;

    public ImageBoxClip() {
    }

    public ImageBoxClip(int id, @Nullable MediaMetadata mediaMetadata) {
        super(id, mediaMetadata);
    }

    /**
     * Keeps the placeholder's placement, the clip params and the layer params.
     */
    public void initBox(VisibilityParams clipParams, VisibilityParams layerParams) {
        // Both objects are stored by reference, not copied.
        this.defaultVisibilityParams = clipParams;
        this.defaultSticker = layerParams;
    }

    @Override
    public ImageBoxClip clone() {
        // Narrows the return type, so callers get an ImageBoxClip without casting.
        return (ImageBoxClip) super.clone();
    }
}
