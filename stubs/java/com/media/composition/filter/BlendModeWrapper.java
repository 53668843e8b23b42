// Stand-in for the GL render engine: the filter that blends a layer onto what is below it with a blend mode.
package com.media.composition.filter;

import com.weltetec.blend.BlendMode;

public class BlendModeWrapper implements LayerFilter {

    private final BlendMode blendMode;

    public BlendModeWrapper(BlendMode blendMode) {
        this.blendMode = blendMode;
    }
}
