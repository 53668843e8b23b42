// Stand-in for the GL render engine: the program that copies a texture into a frame; nothing is drawn.
package com.media.composition.gl.program;

import com.media.composition.gl.frame.RenderFrame;

public class ScreenshotRenderer {

    /**
     * The quad the copy is drawn on.
     */
    public static class Target {

        public Target bind() {
            return this;
        }

        public void draw() {
        }
    }

    private final Target target = new Target();

    public void init() {
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public void begin() {
    }

    /**
     * Sampler slot of the input texture.
     */
    public int getInputSlot() {
        return 0;
    }

    public void draw(int slot, int textureId) {
    }

    public Target getTarget() {
        return target;
    }

    public void setOutput(RenderFrame frame) {
    }

    public void end() {
    }

    public void destroy() {
    }
}
