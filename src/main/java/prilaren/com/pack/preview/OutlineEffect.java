/*
 * Holds a layer's outline params and drawing flags for the engine; needUpdate and needRender start
 * true, so a new outline is worked out and drawn on its first frame.
 */
package prilaren.com.pack.preview;

import com.media.composition.layer.effect.Effect;

import prilaren.com.pack.bean.OutlineParams;

/**
 * The outline drawn around a layer's content; the engine draws it.
 */
public class OutlineEffect extends Effect {

    private OutlineParams params;
    private boolean replaceable;
    private boolean needUpdate = true;
    private boolean needRender = true;

    /**
     * Setting params doesn't touch needUpdate; set it as well when the outline's edge must be
     * worked out again.
     */
    public void setParams(OutlineParams params) {
        this.params = params;
    }

    /**
     * Whether the outlined image can be replaced by the user, marked like the image itself.
     */
    public void setReplaceable(boolean replaceable) {
        this.replaceable = replaceable;
    }

    /**
     * Whether the edge is worked out again from the content before the next draw.
     */
    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    /**
     * Whether the effect is drawn at all.
     */
    public void setNeedRender(boolean needRender) {
        this.needRender = needRender;
    }
}
