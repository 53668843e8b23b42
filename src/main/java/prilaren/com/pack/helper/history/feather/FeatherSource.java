/*
 * Records feather steps as before/after pairs on the panel history.
 */
package prilaren.com.pack.helper.history.feather;

import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.helper.history.PanelHistory;

/**
 * History of the feather panel. The panel only records; the host runs undo and redo.
 */
public class FeatherSource extends PanelHistory<FeatherState> {

    /**
     * A change that leaves the feather as it was is no step.
     */
    public void recordChange(FeatherParams before, FeatherParams after) {
        // Only the feather value is compared, so a change to other fields alone records nothing.
        if (before.feather != after.feather) push(new FeatherState(before, after));
    }
}
