/*
 * Turns shadow panel edits into undo steps: each public method only picks the type, and record
 * drops changes that change nothing, pushes the event and then fires the listener.
 */
package prilaren.com.pack.helper.history.shadow;

import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.helper.history.PanelHistory;

/**
 * History of the shadow panel. Unlike the other panels' histories, recording a change also applies
 * it: the listener gets onRedo with the new event, as on a redo.
 */
public class ShadowEditHistory extends PanelHistory<ShadowChangeEvent> {

    /**
     * The type is stored as given, with no check of its range.
     */
    public void recordParamChange(int type, ShadowParams before, ShadowParams after) {
        record(new ShadowChangeEvent(type, before, after));
    }

    public void recordColorChange(ShadowParams before, ShadowParams after) {
        record(new ShadowChangeEvent(1, before, after));
    }

    public void recordInit(ShadowParams before, ShadowParams after) {
        record(new ShadowChangeEvent(0, before, after));
    }

    private void record(ShadowChangeEvent event) {
        ShadowParams before = event.before;
        ShadowParams after = event.after;
        // A change that changes nothing is no step.
        if (before.blurPro == after.blurPro && before.anglePro == after.anglePro && before.offsetPro == after.offsetPro
                && before.opacityPro == after.opacityPro && before.color == after.color) {
            return;
        }
        // Pushed before the listener runs, so the step is already in the history when the listener
        // applies it.
        push(event);
        // With no listener the step is only recorded, not applied.
        if (listener != null) {
            listener.onRedo(event);
        }
    }
}
