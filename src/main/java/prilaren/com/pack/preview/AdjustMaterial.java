/*
 * Keeps the adjust values for a background adjust layer's filter; setAdjust swaps in the given
 * object.
 */
package prilaren.com.pack.preview;

import com.media.composition.filter.LayerFilter;

import prilaren.com.pack.bean.Adjust;

/**
 * The filter of a background adjust layer: the colour adjustments drawn over its image.
 */
public class AdjustMaterial implements LayerFilter {

    private Adjust adjust;

    public void setAdjust(Adjust adjust) {
        this.adjust = adjust;
    }
}
