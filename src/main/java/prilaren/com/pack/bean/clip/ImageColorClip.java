/*
 * A FillClip with an index, an optional blend mode, and the centring state used when it serves as
 * a design's background.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.weltetec.blend.BlendMode;

/**
 * The colour fill of a template widget (index numbers the widgets in element order) and a
 * design's background.
 */
public class ImageColorClip extends FillClip {
    public int index;
    @Nullable
    public BlendMode blendMode;
    /**
     * As a design's background: whether it is centred on the canvas when its size is refitted
     * (from the logo element), and the scale the canvas was last resized by.
     */
    public boolean needCenter;
    public float bgRatio;

    public ImageColorClip() {
    }

    /**
     * index, blendMode and needCenter keep their defaults (0, null, false) and are set after
     * construction.
     */
    public ImageColorClip(int id, @Nullable MediaMetadata mediaMetadata, int color, boolean noColor) {
        super(id, mediaMetadata, color, noColor);
    }

    /**
     * The mode the fill is blended with, or null for none.
     */
    @Nullable
    public BlendMode getBlendMode() {
        return blendMode;
    }

    public boolean isNeedCenter() {
        return needCenter;
    }
}
