/*
 * Gives each edit panel's history the same two stacks. Subclasses add typed record methods that
 * call push, and read the newest entry through peek. The host calls undo, redo and clear, and the
 * listener receives each entry that moves between the stacks.
 */
package prilaren.com.pack.helper.history;

import java.util.Stack;

import prilaren.com.pack.helper.HistoryListener;

/**
 * Undo and redo stacks of the entries one edit panel records while it is open. Undo and redo
 * move one entry between the stacks and report it to the listener, then report whether undo and
 * redo can still run.
 */
public class PanelHistory<T> {
    private final Stack<T> undoStack = new Stack<>();
    private final Stack<T> redoStack = new Stack<>();
    protected HistoryListener<T> listener;

    public void setHistoryListener(HistoryListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Pushes a new entry. A new edit drops every redo entry.
     */
    protected void push(T entry) {
        undoStack.push(entry);
        // For example, after A and B, undo moves B to the redo stack; pushing C then drops B for
        // good.
        redoStack.clear();
        notifyStateChanged();
    }

    /**
     * The entry undo would take back, or null when there is none.
     */
    protected T peek() {
        // The top of the undo stack is the entry in effect, which is how subclasses read it.
        return undoStack.isEmpty() ? null : undoStack.peek();
    }

    /**
     * Returns false, and changes nothing, when there is nothing to undo.
     */
    public boolean undo() {
        if (undoStack.isEmpty()) {
            return false;
        }
        T entry = undoStack.pop();
        // The entry moves before the listener hears of it, so canUndo and canRedo already give the
        // new state inside onUndo.
        redoStack.push(entry);
        if (listener != null) {
            listener.onUndo(entry);
        }
        notifyStateChanged();
        return true;
    }

    /**
     * Returns false, and changes nothing, when there is nothing to redo.
     */
    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        }
        T entry = redoStack.pop();
        undoStack.push(entry);
        if (listener != null) {
            listener.onRedo(entry);
        }
        notifyStateChanged();
        return true;
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Drops every entry, so undo and redo never reach into an earlier opening of the panel.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        notifyStateChanged();
    }

    /**
     * A missing listener is allowed, and changes then go unreported.
     */
    private void notifyStateChanged() {
        if (listener != null) {
            listener.onStateChanged(canUndo(), canRedo());
        }
    }
}
