// Stand-in for the GL render engine: the frame cache that makes new framebuffers, each with its own texture id.
package com.media.composition.gl.cache;

import com.media.composition.gl.frame.RenderFrame;

public class GlFrameFactory extends FrameCache {

    private int nextTextureId = 1;

    @Override
    protected RenderFrame newFrame(int format, int width, int height) {
        return new RenderFrame(format, width, height, nextTextureId++);
    }
}
