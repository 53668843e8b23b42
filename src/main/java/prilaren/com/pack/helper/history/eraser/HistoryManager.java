/*
 * Keeps the eraser's steps in two lists under the manager's lock and tells every added listener of
 * each move. The record methods tag the params with a HistoryState type and push them. undo and
 * redo move the newest entry across, and listeners get that entry and then the new availability.
 * Listeners run after the lock is released, so the lists are not held locked while they run.
 */
package prilaren.com.pack.helper.history.eraser;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.helper.HistoryListener;

/**
 * Undo and redo of the sticker eraser's steps. Recording a step clears the redo steps. Undo
 * reports the step it took back, after which getCurrent is the step before it; redo reports the
 * step it applied again. Every change reports whether undo and redo can run.
 */
public class HistoryManager {

    private final List<HistoryState> undoStack = new ArrayList<>();
    private final List<HistoryState> redoStack = new ArrayList<>();
    private final List<HistoryListener<HistoryState>> listeners = new ArrayList<>();

    public synchronized void addListener(HistoryListener<HistoryState> listener) {
        listeners.add(listener);
    }

    /**
     * The latest step in effect, or null when none is.
     */
    public synchronized HistoryState getCurrent() {
        // The last item of the undo list is the newest step still applied.
        return undoStack.isEmpty() ? null : undoStack.get(undoStack.size() - 1);
    }

    public synchronized boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public synchronized boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void recordErase(EraserParams params) {
        record(new HistoryState(HistoryState.TYPE_ERASE, params));
    }

    public void recordRestore(EraserParams params) {
        record(new HistoryState(HistoryState.TYPE_RESTORE, params));
    }

    public void recordReverse(EraserParams params) {
        record(new HistoryState(HistoryState.TYPE_REVERSE, params));
    }

    public void recordTexture(EraserParams params) {
        record(new HistoryState(HistoryState.TYPE_TEXTURE, params));
    }

    /**
     * Takes back the latest step. Returns false when there is none.
     */
    public boolean undo() {
        HistoryState state;
        synchronized (this) {
            if (undoStack.isEmpty()) {
                return false;
            }
            // For example, after steps A and B, undo moves B to the redo list, reports B, and
            // getCurrent then gives A; redo moves B back and reports B.
            state = undoStack.remove(undoStack.size() - 1);
            redoStack.add(state);
        }
        // Runs outside the synchronized block, so a slow listener does not hold up this manager's
        // other callers.
        for (HistoryListener<HistoryState> listener : listeners) {
            listener.onUndo(state);
        }
        notifyStateChanged();
        return true;
    }

    /**
     * Applies the latest undone step again. Returns false when there is none.
     */
    public boolean redo() {
        HistoryState state;
        synchronized (this) {
            if (redoStack.isEmpty()) {
                return false;
            }
            state = redoStack.remove(redoStack.size() - 1);
            undoStack.add(state);
        }
        for (HistoryListener<HistoryState> listener : listeners) {
            listener.onRedo(state);
        }
        notifyStateChanged();
        return true;
    }

    public void clear() {
        synchronized (this) {
            undoStack.clear();
            redoStack.clear();
        }
        notifyStateChanged();
    }

    private void record(HistoryState state) {
        synchronized (this) {
            undoStack.add(state);
            // A new step makes the undone steps unreachable, so they are dropped.
            redoStack.clear();
        }
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        // canUndo and canRedo each take the lock, and both are read before any listener runs.
        boolean canUndo = canUndo();
        boolean canRedo = canRedo();
        for (HistoryListener<HistoryState> listener : listeners) {
            listener.onStateChanged(canUndo, canRedo);
        }
    }
}
