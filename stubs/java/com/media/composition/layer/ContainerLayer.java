// Stand-in for the GL render engine: the plain group layer.
package com.media.composition.layer;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.node.LayerGroup;

public class ContainerLayer extends LayerGroup {

    public ContainerLayer(FrameCache frameCache) {
        super(frameCache);
    }

    /**
     * Marks the group's drawn content stale, so it is drawn again when next used as a source.
     * The stand-in keeps no drawn content.
     */
    public void invalidate() {
    }
}
