// Stand-in for the GL render engine: a program whose fragment shader is read from a shader file, drawn on a quad; no program is compiled and nothing is drawn.
package com.media.composition.gl.program;

import androidx.annotation.NonNull;

import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.Texture;
import com.media.composition.gl.frame.TextureUpdater;

/**
 * The program is made on the first beginRender, which calls onInit; each draw sets the uniforms
 * through setUniforms. The geometry is the transform of the quad.
 */
public abstract class GlProgram {

    private final TextureUpdater geometry = new TextureUpdater();
    private boolean initialized;

    /**
     * @param shaderPath the fragment shader's file; the stand-in compiles nothing, so reads none
     */
    protected GlProgram(String shaderPath) {
    }

    /**
     * The name of the shader's vertex position attribute.
     */
    @NonNull
    protected abstract String getPositionAttributeName();

    protected void onInit() {
    }

    protected void setUniforms() {
    }

    protected void setUniformFloat(String name, float value) {
    }

    public void beginRender() {
        if (!initialized) {
            initialized = true;
            onInit();
        }
    }

    public void useProgram() {
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public TextureUpdater getGeometry() {
        return geometry;
    }

    /**
     * Binds the texture to the named sampler.
     */
    public void setTexture(String name, Texture texture) {
    }

    /**
     * Sets the uniforms and draws the quad into the target. The stand-in draws nothing.
     */
    public void draw(RenderState target) {
        setUniforms();
        target.bind();
        target.unbind();
    }

    public void endRender() {
    }

    public void destroy() {
        initialized = false;
    }
}
