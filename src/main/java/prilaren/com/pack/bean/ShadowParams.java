/*
 * Stores a clip's shadow settings. The copy constructor gives an independent copy, and isDefault
 * reports whether the shadow draws anything.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Drop shadow of a clip, as slider progress values (see SPAttribute.SPShadowModel for the
 * fractions they stand for) and a colour.
 */
public class ShadowParams {
    public int blurPro;
    public int anglePro;
    public int offsetPro;
    public int opacityPro;
    public int color;

    public ShadowParams() {
    }

    /**
     * Copies every field. All fields are primitives, so the copy shares nothing with src.
     */
    public ShadowParams(ShadowParams src) {
        this.blurPro = src.blurPro;
        this.anglePro = src.anglePro;
        this.offsetPro = src.offsetPro;
        this.opacityPro = src.opacityPro;
        this.color = src.color;
    }

    /**
     * Params that draw no shadow (opacity 0), the state of a clip without one.
     */
    public static ShadowParams createNoneShadowParams() {
        ShadowParams params = new ShadowParams();
        // Int fields already start at 0, so this only states the rule; blur, angle, offset and
        // colour also stay 0.
        params.opacityPro = 0;
        return params;
    }

    /**
     * True when the shadow draws nothing, which is when its opacity is 0.
     */
    @JsonIgnore
    public boolean isDefault() {
        return opacityPro == 0;
    }
}
