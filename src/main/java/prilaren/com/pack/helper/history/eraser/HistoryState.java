/*
 * Tags one eraser step with its kind; HistoryManager has one record method per constant.
 */
package prilaren.com.pack.helper.history.eraser;

import prilaren.com.pack.bean.EraserParams;

/**
 * One step of the sticker eraser's history: the kind of step and the params after it, whose
 * erasePath is the mask the step left.
 */
public class HistoryState {
    public static final int TYPE_ERASE = 0;
    public static final int TYPE_RESTORE = 1;
    public static final int TYPE_REVERSE = 2;
    public static final int TYPE_TEXTURE = 3;

    public final int type;
    /**
     * Stored as given, so the entry shares the params object with the caller.
     */
    public final EraserParams params;

    public HistoryState(int type, EraserParams params) {
        this.type = type;
        this.params = params;
    }
}
