// Stand-in for the GL render engine: a pass of the render pipeline, drawing its input texture into the target.
package com.media.composition.node;

import androidx.annotation.NonNull;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.Texture;

public abstract class RenderNode {

    /**
     * The pipeline that owns a node, asked to draw again after the node's settings changed.
     */
    public interface Renderer {

        void requestRender();
    }

    protected boolean enabled = true;

    /**
     * A disabled node is skipped, its input passing on unchanged.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public abstract void render(@NonNull FrameCache cache, @NonNull RenderState renderState, @NonNull Texture input);

    /**
     * Frees the node's GL objects.
     */
    public void destroy(@NonNull FrameCache cache) {
    }

    /**
     * The pipeline the node is in; the stand-in has no pipeline, so null.
     */
    public Renderer getRenderer() {
        return null;
    }
}
