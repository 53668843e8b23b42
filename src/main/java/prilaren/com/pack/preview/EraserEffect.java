/*
 * Reuses the picture-box eraser's mask handling for a layer's content, changing only what
 * restoring paints and keeping the latest params where callers can read them.
 */
package prilaren.com.pack.preview;

import com.media.composition.gl.cache.FrameCache;

import prilaren.com.pack.bean.EraserParams;

/**
 * Erases a layer's content through the mask of the eraser params; the engine draws it. Like a
 * picture box's eraser it hands its mask out (requestBitmap), which the eraser panel keeps as a
 * history step.
 */
public class EraserEffect extends BitmapProviderModule {

    public EraserParams eraserParams;
    private boolean hFlip;

    @Override
    public synchronized void setParams(EraserParams eraserParams) {
        super.setParams(eraserParams);
        // Stored after the base class has drawn the stroke, so the field always names params that
        // are already applied.
        this.eraserParams = eraserParams;
    }

    /**
     * A sticker starts fully shown, so restoring makes its mask opaque again.
     */
    @Override
    protected boolean restoresFirstMask() {
        return false;
    }

    /**
     * Whether the mask is mirrored left to right, as the content is.
     */
    public void setHFlip(boolean hFlip) {
        this.hFlip = hFlip;
    }

    /**
     * Reloads the mask after the erase file changed.
     */
    public void refresh(FrameCache frameCache) {
        // Same as init: the mask is rebuilt from the current params, and strokes not yet saved to
        // the erase file are dropped.
        init(frameCache);
    }
}
