// Stand-in for the GL render engine: a group layer that draws a symbol (logo graphic) from its parts.
package com.media.composition.layer;

import com.media.composition.gl.cache.FrameCache;

public class SymbolLayer extends ContainerLayer {

    public SymbolLayer(FrameCache frameCache) {
        super(frameCache);
    }
}
