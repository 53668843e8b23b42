/*
 * Holds a picture box's blend settings for the engine: the mode is fixed at construction, while
 * setInverted can flip which side is the source.
 */
package prilaren.com.pack.preview;

import com.media.composition.filter.LayerFilter;
import com.weltetec.blend.BlendMode;

/**
 * The filter of a picture box blended with the template under it; inverted swaps which side is
 * the blend's source.
 */
public class BlendMaterial implements LayerFilter {

    private final BlendMode blendMode;
    private boolean inverted;

    public BlendMaterial(BlendMode blendMode) {
        this.blendMode = blendMode;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
