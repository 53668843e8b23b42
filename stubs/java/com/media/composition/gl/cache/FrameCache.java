// Stand-in for the GL render engine: the framebuffer cache; recycled frames are kept for reuse up to a byte limit.
package com.media.composition.gl.cache;

import com.media.composition.gl.frame.RenderFrame;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * acquire hands out a kept frame of the same format and size, or a new one. recycle keeps a frame
 * while the kept frames (4 bytes a pixel) stay within the limit set by setMaxSize.
 */
public abstract class FrameCache {

    private final Map<String, ArrayDeque<RenderFrame>> kept = new HashMap<>();
    private long maxSize;
    private long keptSize;

    /**
     * @return a frame, or null when the size is empty and no framebuffer can be made
     */
    public synchronized RenderFrame acquire(int format, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        ArrayDeque<RenderFrame> frames = kept.get(key(format, width, height));
        if (frames != null && !frames.isEmpty()) {
            keptSize -= sizeOf(width, height);
            return frames.pop();
        }
        return newFrame(format, width, height);
    }

    /**
     * Gives a frame back; null is ignored.
     */
    public synchronized void recycle(RenderFrame frame) {
        if (frame == null) {
            return;
        }
        long size = sizeOf(frame.width(), frame.height());
        if (keptSize + size > maxSize) {
            return;
        }
        kept.computeIfAbsent(key(frame.format(), frame.width(), frame.height()), k -> new ArrayDeque<>()).push(frame);
        keptSize += size;
    }

    /**
     * Byte limit of the kept frames.
     */
    public synchronized void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Drops every kept frame.
     */
    public synchronized void release() {
        kept.clear();
        keptSize = 0;
    }

    protected abstract RenderFrame newFrame(int format, int width, int height);

    private static String key(int format, int width, int height) {
        return format + ":" + width + "x" + height;
    }

    private static long sizeOf(int width, int height) {
        return 4L * width * height;
    }
}
