/*
 * Holds both ends of one opacity change, so undo can set before and redo can set after.
 */
package prilaren.com.pack.helper.history.opacity;

/**
 * One opacity change, both values in 0..1.
 */
public class OpacityState {
    public float before;
    public float after;

    public OpacityState(float before, float after) {
        this.before = before;
        this.after = after;
    }
}
