/*
 * Callbacks the clip undo manager makes into the editor. There is one undoRedo method per kind of
 * clip edit, and each handles both directions. onHistoryStateChanged reports whether undo and redo
 * can run after a change.
 */
package prilaren.com.pack.helper.history;

/**
 * The clip editor as ClipUndoManager drives it. Each undoRedo call applies the entry's old state
 * when isUndo is true and its new state otherwise.
 */
public interface ClipEditor {

    /**
     * Takes the same flags as HistoryListener.onStateChanged.
     */
    void onHistoryStateChanged(boolean canUndo, boolean canRedo);

    void undoRedoSymbolOrGraphic(ClipCommand command, boolean isUndo);

    void undoRedoText(ClipCommand command, boolean isUndo);

    void undoRedoStyle(ClipCommand command, boolean isUndo);

    void undoRedoBackground(ClipCommand command, boolean isUndo);

    void undoRedoDoodle(ClipCommand command, boolean isUndo);

    void undoRedoAdjust(ClipCommand command, boolean isUndo);

    void undoRedoColor(ClipCommand command, boolean isUndo);

    void undoRedoBrush(ClipCommand command, boolean isUndo);

    void undoRedoPosition(ClipCommand command, boolean isUndo);

    void undoRedoCrop(ClipCommand command, boolean isUndo);

    void undoRedoCopy(ClipCommand command, boolean isUndo);

    void undoRedoEraser(ClipCommand command, boolean isUndo);

    void undoRedoFeather(ClipCommand command, boolean isUndo);

    void undoRedoFilters(ClipCommand command, boolean isUndo);

    void undoRedoFlip(ClipCommand command, boolean isUndo);

    void undoRedoOpacity(ClipCommand command, boolean isUndo);

    /**
     * Only layer order takes a LayerOrderCommand, because it restores a whole list of clips
     * instead of one clip.
     */
    void undoRedoLayerOrder(LayerOrderCommand command, boolean isUndo);

    void undoRedoOutline(ClipCommand command, boolean isUndo);

    void undoRedoShadow(ClipCommand command, boolean isUndo);
}
