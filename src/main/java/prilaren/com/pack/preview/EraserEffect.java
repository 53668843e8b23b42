package prilaren.com.pack.preview;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.layer.effect.Effect;

import prilaren.com.pack.bean.EraserParams;

/**
 * Erases a layer's content through the mask of the eraser params; the engine draws it.
 */
public class EraserEffect extends Effect {

    public EraserParams eraserParams;
    private boolean hFlip;

    public void setParams(EraserParams eraserParams) {
        this.eraserParams = eraserParams;
    }

    /**
     * Whether the mask is mirrored left to right, as the content is.
     */
    public void setHFlip(boolean hFlip) {
        this.hFlip = hFlip;
    }

    /**
     * Reloads the mask after the erase file changed. The engine draws the mask; the stand-in
     * keeps no loaded mask, so there is nothing to reload.
     */
    public void refresh(FrameCache frameCache) {
    }
}
