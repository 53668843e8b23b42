/*
 * Callbacks the template undo manager makes into the template editor, one per kind of edit, plus
 * the report of whether undo and redo can run.
 */
package prilaren.com.pack.helper.history;

/**
 * The template editor as TemplateUndoManager drives it. Each undoRedo call applies the entry's old
 * state when isUndo is true and its new state otherwise.
 */
public interface TemplateEditor {

    void onHistoryStateChanged(boolean canUndo, boolean canRedo);

    void undoRedoImage(ClipCommand command, boolean isUndo);

    void undoRedoGraphic(ClipCommand command, boolean isUndo);

    void undoRedoText(ClipCommand command, boolean isUndo);

    void undoRedoBackground(ClipCommand command, boolean isUndo);

    void undoRedoDoodle(ClipCommand command, boolean isUndo);

    /**
     * Colour edits use ColorCommand here, and a whole template switch uses TemplateCommand.
     */
    void undoRedoColor(ColorCommand command, boolean isUndo);

    void undoRedoBrush(ClipCommand command, boolean isUndo);

    void undoRedoPosition(ClipCommand command, boolean isUndo);

    /**
     * Unlike in ClipEditor, layer order here comes as a ClipCommand.
     */
    void undoRedoLayerOrder(ClipCommand command, boolean isUndo);

    void undoRedoCrop(ClipCommand command, boolean isUndo);

    void undoRedoTemplate(TemplateCommand command, boolean isUndo);
}
