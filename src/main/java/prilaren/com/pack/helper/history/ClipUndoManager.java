/*
 * Keeps the undo and redo history for clip editing in two stacks of HistoryEntry objects, shared
 * through one lazily created instance. Each record method builds a ClipCommand or
 * LayerOrderCommand tagged with an integer type and pushes it on the undo stack. It then empties
 * the redo stack, so a new edit discards anything that was undone. undo and redo move the top
 * entry from one stack to the other and report the new can-undo/can-redo flags to the attached
 * ClipEditor. They then show a toast naming the action and hand the entry to the editor method for
 * its type, passing true for undo and false for redo. The caller must set the editor field before
 * history changes reach the screen; while it is null, entries still move between the stacks but
 * nothing is applied.
 */
package prilaren.com.pack.helper.history;

import com.accordion.mockup.R;

import java.util.List;
import java.util.Stack;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.utils.ToastUtils;

public class ClipUndoManager {

    /**
     * The single shared instance, created by getInstance on first use. clear empties its stacks
     * but never replaces the instance.
     */
    private static ClipUndoManager instance;

    /**
     * 这个是撤回栈，用于执行撤回
     */
    public Stack<HistoryEntry> undoStack;

    /**
     * 重做栈，用于执行重做
     */
    public Stack<HistoryEntry> redoStack;

    /**
     * Receives the state flags and the undo/redo calls. It is set from outside and set back to
     * null by clear. Every record, undo and redo method checks it for null before calling it.
     */
    public ClipEditor editor;

    /**
     * Private, so instances come only from getInstance. Both stacks start empty.
     */
    private ClipUndoManager() {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
    }

    /**
     * Joins two string resources from the application context as "action: item". For example,
     * R.string.Undo with R.string.Crop gives the Undo text, a colon and a space, then the Crop
     * text.
     */
    private String buildLabel(int act, int item) {
        return App.context.getString(act) + ": " + App.context.getString(item);
    }

    /**
     * Creates the instance the first time it is called and returns that same object on every later
     * call.
     */
    public static ClipUndoManager getInstance() {
        if (instance == null) {
            synchronized (ClipUndoManager.class) {
                // Checked again while holding the class lock, so a thread that was waiting for the
                // lock does not build a second instance.
                if (instance == null) {
                    instance = new ClipUndoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Records type 12, which undo and redo send to undoRedoAdjust. There is no null check, so an
     * entry is pushed even when both clips are null.
     */
    public void recordAdjust(ClipBase oldClipBase, ClipBase newClipBase) {
        ClipCommand command = new ClipCommand(12, oldClipBase, newClipBase);
        undoStack.add(command);
        // A new edit makes the undone entries meaningless, so the redo history is dropped.
        redoStack.clear();
        if (editor != null) {
            // The flags are computed after the push and the clear, so at this point canUndo is
            // always true and canRedo is always false.
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 16, which goes to undoRedoColor. Like recordAdjust, it records even when both
     * clips are null.
     */
    public void recordColor(ClipBase oldClipBase, ClipBase newClipBase) {
        ClipCommand command = new ClipCommand(16, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 13, which goes to undoRedoCopy. The call is ignored only when both clips are
     * null, so a pair with one null side, such as a null old clip and a new copy, is still
     * recorded.
     */
    public void recordCopy(ClipBase oldClipBase, ClipBase newClipBase) {
        if (oldClipBase == null && newClipBase == null) {
            return;
        }
        ClipCommand command = new ClipCommand(13, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 15, which goes to undoRedoCrop. The call is skipped only when both clips are
     * null.
     */
    public void recordCrop(ClipBase oldClipBase, ClipBase newClipBase) {
        if (oldClipBase == null && newClipBase == null) {
            return;
        }
        ClipCommand command = new ClipCommand(15, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 1, which goes to undoRedoPosition. The call is skipped only when both clips are
     * null.
     */
    public void recordPosition(ClipBase oldClipBase, ClipBase newClipBase) {
        if (oldClipBase == null && newClipBase == null) {
            return;
        }
        ClipCommand command = new ClipCommand(1, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 14, which goes to undoRedoEraser. The call is skipped only when both clips are
     * null.
     */
    public void recordEraser(ClipBase oldClipBase, ClipBase newClipBase) {
        if (oldClipBase == null && newClipBase == null) {
            return;
        }
        ClipCommand command = new ClipCommand(14, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 20, which goes to undoRedoFeather. There is no null check.
     */
    public void recordFeather(ClipBase oldClipBase, ClipBase newClipBase) {
        ClipCommand command = new ClipCommand(20, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 11, which goes to undoRedoFilters. There is no null check.
     */
    public void recordFilters(ClipBase oldClipBase, ClipBase newClipBase) {
        ClipCommand command = new ClipCommand(11, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 10, which goes to undoRedoFlip. The call is skipped only when both clips are
     * null.
     */
    public void recordFlip(ClipBase oldClipBase, ClipBase newClipBase) {
        if (oldClipBase == null && newClipBase == null) {
            return;
        }
        ClipCommand command = new ClipCommand(10, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Chooses the entry type from the classes of the two clips, testing in this order: symbol 2,
     * background 4, doodle 5, brush 17, graphic 3, text 7. The first match wins, so a change from
     * a SymbolClip to a TextClip is stored as type 2. That entry is then undone through
     * undoRedoSymbolOrGraphic.
     */
    public void recordClipChange(ClipBase oldClipBase, ClipBase newClipBase) {
        if (oldClipBase == null && newClipBase == null) {
            return;
        }
        int type;  // 区分是什么操作
        if (newClipBase instanceof SymbolClip || oldClipBase instanceof SymbolClip) {
            type = 2;
        } else if (newClipBase instanceof ImageColorClip ) {
            type = 4;
        } else if (newClipBase instanceof DoodleClip || oldClipBase instanceof DoodleClip) {
            type = 5;
        } else if (newClipBase instanceof BrushClip || oldClipBase instanceof BrushClip) {
            type = 17;
        } else if (newClipBase instanceof GraphicClip || oldClipBase instanceof GraphicClip) {
            type = 3;
        } else if (newClipBase instanceof TextClip || oldClipBase instanceof TextClip) {
            type = 7;
        } else {
            // A pair that matches none of these classes is not recorded, and both stacks and the
            // editor are left untouched.
            return;
        }
        ClipCommand command = new ClipCommand(type, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 8, which goes to undoRedoOpacity. The call is skipped only when both clips are
     * null.
     */
    public void recordOpacity(ClipBase oldClipBase, ClipBase newClipBase) {
        if (oldClipBase == null && newClipBase == null) {
            return;
        }
        ClipCommand command = new ClipCommand(8, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Stores the whole old and new clip lists rather than single clips. undo and redo cast type 6
     * entries to LayerOrderCommand and pass them to undoRedoLayerOrder. There is no null check on
     * either list.
     */
    public void recordLayerOrder(List<ClipBase> oldClipBaseList, List<ClipBase> newClipBaseList) {
        LayerOrderCommand command = new LayerOrderCommand(oldClipBaseList, newClipBaseList);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 18, which goes to undoRedoOutline. There is no null check.
     */
    public void recordOutline(ClipBase oldClipBase, ClipBase newClipBase) {
        ClipCommand command = new ClipCommand(18, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 19, which goes to undoRedoShadow. There is no null check.
     */
    public void recordShadow(ClipBase oldClipBase, ClipBase newClipBase) {
        ClipCommand command = new ClipCommand(19, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 9, which goes to undoRedoStyle. The call is skipped only when both clips are
     * null.
     */
    public void recordStyle(ClipBase oldClipBase, ClipBase newClipBase) {
        if (oldClipBase == null && newClipBase == null) {
            return;
        }
        ClipCommand command = new ClipCommand(9, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Moves the most recently undone entry back onto the undo stack and re-applies it through the
     * editor with false. It returns false only when the redo stack is empty. It returns true even
     * when editor is null or the type has no case; the entry still moves but nothing is
     * re-applied.
     */
    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        }
        HistoryEntry entry = redoStack.pop();
        undoStack.push(entry);

        if (editor != null) {
            // The state is reported before the entry is applied. For example, redoing the only
            // undone entry reports canUndo true and canRedo false.
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
            // Each case casts to the class its record method created. Type 6 must be a
            // LayerOrderCommand and every other listed type a ClipCommand; any other class throws
            // ClassCastException here.
            switch (entry.type) {
                case 2:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Symbol));
                    ClipCommand symbolCmd = (ClipCommand) entry;
                    editor.undoRedoSymbolOrGraphic(symbolCmd, false);
                    break;
                // Graphic entries use the same editor method as symbols; only the toast text
                // differs.
                case 3:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Graphic));
                    ClipCommand graphicCmd = (ClipCommand) entry;
                    editor.undoRedoSymbolOrGraphic(graphicCmd, false);
                    break;
                case 7:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Text));
                    ClipCommand textCmd = (ClipCommand) entry;
                    editor.undoRedoText(textCmd, false);
                    break;
                // Style is the only type applied without a toast.
                case 9:
                    ClipCommand styleCmd = (ClipCommand) entry;
                    editor.undoRedoStyle(styleCmd, false);
                    break;
                case 4:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Background));
                    ClipCommand imageColorCmd = (ClipCommand) entry;
                    editor.undoRedoBackground(imageColorCmd, false);
                    break;
                case 5:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Doodle));
                    ClipCommand doodleCmd = (ClipCommand) entry;
                    editor.undoRedoDoodle(doodleCmd, false);
                    break;
                case 12:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Adjust));
                    ClipCommand adjustCmd = (ClipCommand) entry;
                    editor.undoRedoAdjust(adjustCmd, false);
                    break;
                case 16:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Color));
                    ClipCommand colorCmd = (ClipCommand) entry;
                    editor.undoRedoColor(colorCmd, false);
                    break;
                case 17:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Brush));
                    ClipCommand brushCmd = (ClipCommand) entry;
                    editor.undoRedoBrush(brushCmd, false);
                    break;
                case 1:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Position));
                    ClipCommand positionCmd = (ClipCommand) entry;
                    editor.undoRedoPosition(positionCmd, false);
                    break;
                case 15:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Crop));
                    ClipCommand cropCmd = (ClipCommand) entry;
                    editor.undoRedoCrop(cropCmd, false);
                    break;
                case 13:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Copy));
                    ClipCommand copyCmd = (ClipCommand) entry;
                    editor.undoRedoCopy(copyCmd, false);
                    break;
                case 14:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Eraser));
                    ClipCommand eraserCmd = (ClipCommand) entry;
                    editor.undoRedoEraser(eraserCmd, false);
                    break;
                case 20:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Feather));
                    ClipCommand featherCmd = (ClipCommand) entry;
                    editor.undoRedoFeather(featherCmd, false);
                    break;
                case 11:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Filters));
                    ClipCommand filterCmd = (ClipCommand) entry;
                    editor.undoRedoFilters(filterCmd, false);
                    break;
                case 10:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Flip));
                    ClipCommand flipCmd = (ClipCommand) entry;
                    editor.undoRedoFlip(flipCmd, false);
                    break;
                case 8:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Opacity));
                    ClipCommand opacityCmd = (ClipCommand) entry;
                    editor.undoRedoOpacity(opacityCmd, false);
                    break;
                // The only case that casts to LayerOrderCommand, matching what recordLayerOrder
                // pushes.
                case 6:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Change_layer_order));
                    LayerOrderCommand layerOrderCmd = (LayerOrderCommand) entry;
                    editor.undoRedoLayerOrder(layerOrderCmd, false);
                    break;
                case 18:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Outline));
                    ClipCommand outlineCmd = (ClipCommand) entry;
                    editor.undoRedoOutline(outlineCmd, false);
                    break;
                case 19:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Shadow));
                    ClipCommand shadowCmd = (ClipCommand) entry;
                    editor.undoRedoShadow(shadowCmd, false);
                    break;
            }
        }
        return true;
    }

    /**
     * Empties both stacks and detaches the editor. Calls made after this change the stacks without
     * notifying anyone until a new editor is assigned.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        editor = null;
    }

    /**
     * Mirror of redo: moves the newest entry onto the redo stack and reverts it through the editor
     * with true. It returns false only when the undo stack is empty, and true even when editor is
     * null.
     */
    public boolean undo() {
        if (undoStack.isEmpty()) {
            return false;
        }
        HistoryEntry entry = undoStack.pop();
        redoStack.push(entry);

        if (editor != null) {
            // For example, undoing the only recorded entry reports canUndo false and canRedo true.
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());

            switch (entry.type) {
                case 2:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Symbol));
                    ClipCommand symbolCmd = (ClipCommand) entry;
                    editor.undoRedoSymbolOrGraphic(symbolCmd, true);
                    break;
                case 3:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Graphic));
                    ClipCommand graphicCmd = (ClipCommand) entry;
                    editor.undoRedoSymbolOrGraphic(graphicCmd, true);
                    break;
                case 7:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Text));
                    ClipCommand textCmd = (ClipCommand) entry;
                    editor.undoRedoText(textCmd, true);
                    break;
                // As in redo, style is reverted without showing a toast.
                case 9:
                    ClipCommand styleCmd = (ClipCommand) entry;
                    editor.undoRedoStyle(styleCmd, true);
                    break;
                case 4:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Background));
                    ClipCommand imageColorCmd = (ClipCommand) entry;
                    editor.undoRedoBackground(imageColorCmd, true);
                    break;
                case 5:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Doodle));
                    ClipCommand doodleCmd = (ClipCommand) entry;
                    editor.undoRedoDoodle(doodleCmd, true);
                    break;
                case 12:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Adjust));
                    ClipCommand adjustCmd = (ClipCommand) entry;
                    editor.undoRedoAdjust(adjustCmd, true);
                    break;
                case 16:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Color));
                    ClipCommand colorCmd = (ClipCommand) entry;
                    editor.undoRedoColor(colorCmd, true);
                    break;
                case 17:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Brush));
                    ClipCommand brushCmd = (ClipCommand) entry;
                    editor.undoRedoBrush(brushCmd, true);
                    break;
                case 1:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Position));
                    ClipCommand positionCmd = (ClipCommand) entry;
                    editor.undoRedoPosition(positionCmd, true);
                    break;
                case 15:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Crop));
                    ClipCommand cropCmd = (ClipCommand) entry;
                    editor.undoRedoCrop(cropCmd, true);
                    break;
                case 13:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Copy));
                    ClipCommand copyCmd = (ClipCommand) entry;
                    editor.undoRedoCopy(copyCmd, true);
                    break;
                case 14:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Eraser));
                    ClipCommand eraserCmd = (ClipCommand) entry;
                    editor.undoRedoEraser(eraserCmd, true);
                    break;
                case 20:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Feather));
                    ClipCommand featherCmd = (ClipCommand) entry;
                    editor.undoRedoFeather(featherCmd, true);
                    break;
                case 11:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Filters));
                    ClipCommand filterCmd = (ClipCommand) entry;
                    editor.undoRedoFilters(filterCmd, true);
                    break;
                case 10:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Flip));
                    ClipCommand flipCmd = (ClipCommand) entry;
                    editor.undoRedoFlip(flipCmd, true);
                    break;
                case 8:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Opacity));
                    ClipCommand opacityCmd = (ClipCommand) entry;
                    editor.undoRedoOpacity(opacityCmd, true);
                    break;
                // The entry here is the list-based LayerOrderCommand, so the old list can be
                // restored.
                case 6:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Change_layer_order));
                    LayerOrderCommand layerOrderCmd = (LayerOrderCommand) entry;
                    editor.undoRedoLayerOrder(layerOrderCmd, true);
                    break;
                case 18:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Outline));
                    ClipCommand outlineCmd = (ClipCommand) entry;
                    editor.undoRedoOutline(outlineCmd, true);
                    break;
                case 19:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Shadow));
                    ClipCommand shadowCmd = (ClipCommand) entry;
                    editor.undoRedoShadow(shadowCmd, true);
                    break;
            }
        }
        return true;
    }
}
