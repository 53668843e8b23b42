/*
 * Records outline panel edits as undo steps, tagging each with a type so undo and redo can tell a
 * colour change from any other; nothing is applied here.
 */
package prilaren.com.pack.helper.history.outline;

import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.helper.history.PanelHistory;

/**
 * History of the outline panel. Recording only stores the change, and only one that changes the
 * params; undo and redo apply it.
 */
public class OutlineHistory extends PanelHistory<OutlineState> {

    public void addRecord(OutlineParams before, OutlineParams after) {
        if (changed(before, after)) push(new OutlineState(0, before, after));
    }

    public void addColorRecord(OutlineParams before, OutlineParams after) {
        if (changed(before, after)) push(new OutlineState(1, before, after));
    }

    /**
     * Only size and colour are compared, so params that differ in any other field count as
     * unchanged and push nothing.
     */
    private static boolean changed(OutlineParams before, OutlineParams after) {
        return before.sizePro != after.sizePro || before.color != after.color;
    }
}
