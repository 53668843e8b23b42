// Stand-in for the GL render engine: an external (OES) texture that a video's frames are decoded into; no GL calls.
package com.media.composition.gl.core;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * init takes a new texture name, as glGenTextures would; destroy gives it up (id 0).
 */
public class OesTexture implements TextureSource {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private int id;

    /**
     * @param content pixels to start with, or null; the stand-in keeps none
     */
    public boolean init(Bitmap content) {
        id = nextId.getAndIncrement();
        return true;
    }

    @Override
    public int id() {
        return id;
    }

    public void destroy() {
        id = 0;
    }
}
