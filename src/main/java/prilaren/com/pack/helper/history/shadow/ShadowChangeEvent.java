/*
 * Holds one shadow step: its type and the params before and after it, which undo and redo read and
 * which the listener gets when the step is recorded.
 */
package prilaren.com.pack.helper.history.shadow;

import prilaren.com.pack.bean.ShadowParams;

/**
 * One shadow change. Type 1 is a colour change, 2 to 5 a slider of the offset, angle, blur or
 * opacity tab, 0 the first setting of a clip that had no shadow.
 */
public class ShadowChangeEvent {
    public int type;
    public ShadowParams before;
    public ShadowParams after;

    public ShadowChangeEvent(int type, ShadowParams before, ShadowParams after) {
        this.type = type;
        this.before = before;
        this.after = after;
    }
}
