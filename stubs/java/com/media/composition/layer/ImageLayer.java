// Stand-in for the GL render engine: a leaf layer that draws its material.
package com.media.composition.layer;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.layer.material.Material;

public class ImageLayer extends BlendLayer {

    public ImageLayer(FrameCache frameCache, Material material) {
        super(frameCache);
        setMaterial(material);
    }

    /**
     * Rebuilds the drawn content after the material changed inside. The stand-in keeps no drawn
     * content, so there is nothing to rebuild.
     */
    public void refresh() {
    }
}
