// Stand-in for the GL render engine: the effect that draws a layer at an opacity.
package com.media.composition.layer.effect;

public class OpacityEffect extends Effect {

    private float opacity = 1f;

    public OpacityEffect() {
    }

    /**
     * @param opacity 0 (clear) to 1 (opaque)
     */
    public OpacityEffect(float opacity) {
        this.opacity = opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
}
