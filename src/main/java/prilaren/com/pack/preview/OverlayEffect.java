/*
 * Holds the material laid over a layer's content for the engine; setMaterial replaces it, keeping
 * a reference to the object given.
 */
package prilaren.com.pack.preview;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.layer.effect.Effect;
import com.media.composition.layer.material.Material;

/**
 * A colour or image laid over a layer's content, inside its shape; the engine draws it.
 */
public class OverlayEffect extends Effect {

    private Material material;

    /**
     * @param frameCache the frames the material is drawn with
     */
    public void setMaterial(Material material, FrameCache frameCache) {
        this.material = material;
    }
}
