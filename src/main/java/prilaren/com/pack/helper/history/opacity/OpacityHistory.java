/*
 * Turns a finished opacity drag into an undo step by pushing a before/after pair onto the shared
 * panel history.
 */
package prilaren.com.pack.helper.history.opacity;

import prilaren.com.pack.helper.history.PanelHistory;

/**
 * History of the opacity panel: one entry per finished drag that changed it.
 */
public class OpacityHistory extends PanelHistory<OpacityState> {

    /**
     * A change that leaves the opacity as it was is no step.
     */
    public void addRecord(float before, float after) {
        // The floats are compared exactly, so a drag from 0.5 back to 0.5 pushes nothing, while
        // 0.5 to 0.51 is a step.
        if (before != after) push(new OpacityState(before, after));
    }
}
