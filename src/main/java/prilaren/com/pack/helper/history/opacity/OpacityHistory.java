package prilaren.com.pack.helper.history.opacity;

import prilaren.com.pack.helper.history.PanelHistory;

/**
 * History of the opacity panel: one entry per finished drag.
 */
public class OpacityHistory extends PanelHistory<OpacityState> {

    public void addRecord(float before, float after) {
        push(new OpacityState(before, after));
    }
}
