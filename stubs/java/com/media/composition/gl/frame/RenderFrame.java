// Stand-in for the GL render engine: a framebuffer with its texture; read back as a blank bitmap of its size, since nothing is drawn.
package com.media.composition.gl.frame;

import android.graphics.Bitmap;

import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.TextureSource;

public class RenderFrame extends RenderState implements TextureSource {

    private final int format;
    private final int textureId;

    public RenderFrame(int format, int width, int height, int textureId) {
        super(width, height);
        this.format = format;
        this.textureId = textureId;
    }

    public int format() {
        return format;
    }

    public int textureId() {
        return textureId;
    }

    @Override
    public int id() {
        return textureId;
    }

    /**
     * Clears the bound frame to transparent. The stand-in keeps no pixels, so there is nothing to clear.
     */
    public void clear() {
    }

    /**
     * The frame's pixels as a new ARGB bitmap of the frame's size.
     */
    public Bitmap toBitmap() {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
