/*
 * Keeps the adjust values of a layer for the engine to draw; setAdjust replaces the held object
 * with the given one.
 */
package prilaren.com.pack.preview;

import com.media.composition.layer.effect.Effect;

import prilaren.com.pack.bean.Adjust;

/**
 * The colour adjustments (brightness, contrast, ...) of a layer; the engine draws them.
 */
public class AdjustEffect extends Effect {

    private Adjust adjust;

    public void setAdjust(Adjust adjust) {
        this.adjust = adjust;
    }
}
