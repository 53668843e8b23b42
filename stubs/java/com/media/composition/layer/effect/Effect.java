// Stand-in for the GL render engine: base of the passes in a layer's effect list.
package com.media.composition.layer.effect;

public abstract class Effect {

    private boolean enabled = true;

    /**
     * A disabled effect stays in the list but is skipped when drawing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
