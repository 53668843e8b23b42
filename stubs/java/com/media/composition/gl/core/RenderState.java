// Stand-in for the GL render engine: a render target of a given size (window surface or framebuffer).
package com.media.composition.gl.core;

public abstract class RenderState {

    protected int width;
    protected int height;

    protected RenderState(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /**
     * Makes this the target of the following draws. The stand-in draws nothing.
     */
    public void bind() {
    }

    public void unbind() {
    }
}
