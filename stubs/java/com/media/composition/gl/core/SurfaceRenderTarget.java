// Stand-in for the GL render engine: a render target on an EGL window surface.
package com.media.composition.gl.core;

import android.opengl.EGLSurface;

import com.media.composition.gl.EglCore;

public class SurfaceRenderTarget extends RenderState {

    private final EglCore eglCore;
    private final EGLSurface surface;

    public SurfaceRenderTarget(EglCore eglCore, EGLSurface surface, int width, int height) {
        super(width, height);
        this.eglCore = eglCore;
        this.surface = surface;
    }

    /**
     * Follows the surface size, which may change while the surface is kept.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void bind() {
        eglCore.makeCurrent(surface);
    }
}
