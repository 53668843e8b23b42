package prilaren.com.pack.helper;

/**
 * Callbacks of an undo/redo history. Every method has an empty default, so a listener overrides
 * only the ones it needs.
 */
public interface HistoryListener<T> {

    /**
     * The entry was undone; the state before it is in effect again.
     */
    default void onUndo(T entry) {
    }

    /**
     * The entry was redone (or first applied); the state after it is in effect.
     */
    default void onRedo(T entry) {
    }

    /**
     * Whether undo and redo can run now.
     */
    default void onStateChanged(boolean canUndo, boolean canRedo) {
    }

    /**
     * Whether the undo and the redo stack are empty (the inverse of onStateChanged's flags).
     */
    default void onStackChanged(boolean undoEmpty, boolean redoEmpty) {
    }

    /**
     * A touch on the edited object started or ended.
     */
    default void onTouchChanged(boolean touchStart, boolean touchTarget) {
    }
}
