/*
 * Holds the eraser params before and after one stroke, so undo can restore the first and redo the
 * second.
 */
package prilaren.com.pack.activity.custom.action;

import prilaren.com.pack.bean.EraserParams;

/**
 * An erase or restore stroke: the eraser params before and after it.
 */
public class EraseParamsAction extends EditAction {
    public final EraserParams oldParams;
    public final EraserParams newParams;

    public EraseParamsAction(EraserParams oldParams, EraserParams newParams) {
        this.oldParams = oldParams;
        this.newParams = newParams;
    }
}
