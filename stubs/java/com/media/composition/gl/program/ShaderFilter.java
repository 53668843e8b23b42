// Stand-in for the GL render engine: a one-pass shader on a full-frame quad, built from a fragment shader; no program is compiled and nothing is drawn.
package com.media.composition.gl.program;

import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.Texture;

/**
 * The program is made on the first useProgram, which then calls onInit and onInitialized, where
 * subclasses set their uniforms; destroy frees it, so the next use makes it again.
 */
public class ShaderFilter {

    /**
     * The quad the pass is drawn on.
     */
    public static class Quad {

        /**
         * Points the program's position and texture coordinate attributes at the quad.
         */
        public void apply() {
        }
    }

    private final Quad quad = new Quad();
    private boolean initialized;

    /**
     * @param fragmentShader the shader's text; the stand-in compiles nothing, so keeps none
     */
    public ShaderFilter(String fragmentShader) {
    }

    public void useProgram() {
        if (!initialized) {
            initialized = true;
            onInit();
            onInitialized();
        }
    }

    protected void onInit() {
    }

    protected void onInitialized() {
    }

    public void beginDraw() {
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public Quad getQuad() {
        return quad;
    }

    /**
     * Binds the texture to the named sampler, each sampler of a draw on its own unit.
     */
    public void bindTexture(String name, Texture texture) {
    }

    /**
     * Draws the quad into the target. The stand-in draws nothing.
     */
    public void drawTo(RenderState target) {
        target.bind();
        target.unbind();
    }

    public void endDraw() {
    }

    public void setFloat(String name, float value) {
    }

    public void setFloatVec3(String name, int count, float[] values, int offset) {
    }

    public void setFloatVec4(String name, int count, float[] values, int offset) {
    }

    public void destroy() {
        initialized = false;
    }
}
