/*
 * Holds one outline step, its type and the params before and after it, which undo and redo apply.
 */
package prilaren.com.pack.helper.history.outline;

import prilaren.com.pack.bean.OutlineParams;

/**
 * One outline change. Type 1 is a colour change, 0 any other.
 */
public class OutlineState {
    /**
     * 0 or 1, as OutlineHistory sets it.
     */
    public int type;
    public OutlineParams before;
    public OutlineParams after;

    public OutlineState(int type, OutlineParams before, OutlineParams after) {
        this.type = type;
        this.before = before;
        this.after = after;
    }
}
