/*
 * Holds a layer's feather params and two flags for the engine; both flags start true, so a new
 * effect works out its edge and is drawn on its first frame.
 */
package prilaren.com.pack.preview;

import com.media.composition.layer.effect.Effect;

import prilaren.com.pack.bean.FeatherParams;

/**
 * The feathered (softened) edge of a layer's content; the engine draws it.
 */
public class FeatherEffect extends Effect {

    private FeatherParams params;
    private boolean needUpdate = true;
    private boolean needRender = true;

    /**
     * Setting params doesn't touch needUpdate; set it as well when the edge must be worked out
     * again.
     */
    public void setParams(FeatherParams params) {
        this.params = params;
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
