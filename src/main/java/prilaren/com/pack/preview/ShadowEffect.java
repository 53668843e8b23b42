/*
 * Carries one layer's shadow parameters for the engine; they stay null until setParams is called,
 * and each call replaces them.
 */
package prilaren.com.pack.preview;

import com.media.composition.layer.effect.Effect;

import prilaren.com.pack.bean.ShadowParams;

/**
 * The shadow effect of a layer; the engine draws it.
 */
public class ShadowEffect extends Effect {

    private ShadowParams params;

    public void setParams(ShadowParams params) {
        this.params = params;
    }
}
