/*
 * Holds the params before and after one feather step, kept as given, not copied.
 */
package prilaren.com.pack.helper.history.feather;

import prilaren.com.pack.bean.FeatherParams;

/**
 * One feather change.
 */
public class FeatherState {
    public FeatherParams before;
    public FeatherParams after;

    public FeatherState(FeatherParams before, FeatherParams after) {
        this.before = before;
        this.after = after;
    }
}
