/*
 * Wraps one GLES20 framebuffer object and its colour texture. bind creates both on first use or
 * after a size change, then binds the framebuffer. unbind returns drawing to the default
 * framebuffer, and getTextureId exposes the texture for a later pass to read. Every call needs the
 * GL context that created these objects to be current on the calling thread.
 */
package prilaren.com.pack.gpu.buffer;

import android.opengl.GLES20;

/**
 * A GLES20 framebuffer drawing into an RGBA texture of its size. bind makes it, or makes it again
 * at a new size, and draws go into it until unbind.
 */
public class FrameBuffer {

    private int frameBufferId;
    /**
     * -1 means neither the texture nor the framebuffer exists. destroy resets it, and bind tests
     * it to decide whether to create them.
     */
    private int textureId = -1;
    private int width;
    private int height;

    public void bind(int width, int height) {
        // For example, after bind(1080, 1920), another bind(1080, 1920) reuses the objects, while
        // bind(720, 1280) deletes and rebuilds them.
        if (textureId == -1 || width != this.width || height != this.height) {
            destroy();
            create(width, height);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    }

    private void create(int width, int height) {
        this.width = width;
        this.height = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Null data allocates the texture storage without uploading any pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping to edge keeps sizes that are not powers of two usable as textures under GLES
        // 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        // Both bindings are reset to 0 so creation leaves no GL state behind; bind then binds the
        // framebuffer itself.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTextureId() {
        return textureId;
    }

    public void destroy() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            // frameBufferId keeps its old number, but with textureId at -1 the next bind creates a
            // new framebuffer before that number is used.
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            textureId = -1;
        }
    }
}
