/*
 * Keeps the undo and redo history for template editing in two stacks on one lazily created
 * instance, working like ClipUndoManager but with its own type numbers and a TemplateEditor as the
 * receiver. Record methods push a ClipCommand, ColorCommand or TemplateCommand, clear the redo
 * stack and report the can-undo/can-redo flags. undo and redo move the top entry between the
 * stacks, show a toast, and call the TemplateEditor method for its type with true for undo and
 * false for redo. peekUndo and peekRedo let callers look at the next entry without moving it.
 */
package prilaren.com.pack.helper.history;

import android.util.Pair;

import com.accordion.mockup.R;

import java.util.Map;
import java.util.Stack;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.utils.ToastUtils;

public class TemplateUndoManager {

    /**
     * The single shared instance, created by getInstance and never replaced; clear only empties
     * it.
     */
    private static TemplateUndoManager instance;

    /**
     * 这个是撤回栈，用于执行撤回
     */
    public Stack<HistoryEntry> undoStack;

    /**
     * 重做栈，用于执行重做
     */
    public Stack<HistoryEntry> redoStack;

    /**
     * Set from outside and reset to null by clear. Every method checks it for null before sending
     * it flags or undo/redo calls.
     */
    public TemplateEditor editor;

    private TemplateUndoManager() {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
    }

    /**
     * Builds the "action: item" toast text from two string resource ids. For example,
     * R.string.Redo with R.string.Templates gives the Redo text, a colon and a space, then the
     * Templates text.
     */
    private String buildLabel(int act, int item) {
        return App.context.getString(act) + ": " + App.context.getString(item);
    }

    /**
     * Creates the instance on first use, rechecking under the class lock so a waiting thread does
     * not create a second one.
     */
    public static TemplateUndoManager getInstance() {
        if (instance == null) {
            synchronized (TemplateUndoManager.class) {
                if (instance == null) {
                    instance = new TemplateUndoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Records a whole-template change: old and new clip maps keyed by group String and then
     * Integer, per-index visibility pairs, the old and new project, and a group index. undo and
     * redo cast type 10 entries to TemplateCommand for undoRedoTemplate. Nothing here is checked
     * for null.
     */
    public void recordTemplate(Map<String, Map<Integer, ClipBase>> groupValueOld,
                               Map<String, Map<Integer, ClipBase>> groupValueNew,
                               Map<Integer, Pair<VisibilityParams, VisibilityParams>> groupIndexVisiblePair,
                               TemplateProject oldProject,
                               TemplateProject newProject,
                               int recentGroupIndex) {
        TemplateCommand command = new TemplateCommand(groupValueOld, groupValueNew, groupIndexVisiblePair, oldProject, newProject, recentGroupIndex);
        undoStack.add(command);
        // Any pending redo entries are discarded once a new edit is recorded.
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Keeps the old and new Adjust next to the clips in a type 2 ColorCommand, which undoRedoColor
     * receives. The call is skipped only when both clips are null.
     */
    public void recordColor(ClipBase oldClipBase, ClipBase newClipBase, Adjust oldAdjust, Adjust newAdjust) {
        if (oldClipBase == null && newClipBase == null) {
            return;
        }
        ColorCommand command = new ColorCommand(oldClipBase, newClipBase, oldAdjust, newAdjust);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * 仅当新旧两个 clip 都存在时才记录
     */
    public void recordCrop(ClipBase oldClipBase, ClipBase newClipBase) {
        if (oldClipBase == null || newClipBase == null) {
            return;
        }
        // Type 9, dispatched to undoRedoCrop.
        ClipCommand command = new ClipCommand(9, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records type 1, which goes to undoRedoPosition. There is no null check, so null clips are
     * recorded as they are.
     */
    public void recordPosition(ClipBase oldClipBase, ClipBase newClipBase) {
        ClipCommand command = new ClipCommand(1, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Chooses the type in this order: color 2, image 3, background 4, doodle 8, brush 11, graphic
     * 5, text 7. The first match wins, and a pair that matches none is not recorded.
     */
    public void recordClipChange(ClipBase oldClipBase, ClipBase newClipBase) {
        if (oldClipBase == null && newClipBase == null) {
            return;
        }
        int type; // 区分是什么操作
        // The first three tests look only at newClipBase. When it is null, an old clip of one of
        // these three classes is recorded only if it matches a later test.
        if (newClipBase instanceof ImageColorClip ) {
            type = 2;
        } else if (newClipBase instanceof ImageBoxClip) {
            type = 3;
        } else if (newClipBase instanceof ImageBgClip) {
            type = 4;
        } else if (newClipBase instanceof DoodleClip || oldClipBase instanceof DoodleClip) {
            type = 8;
        } else if (newClipBase instanceof BrushClip || oldClipBase instanceof BrushClip) {
            type = 11;
        } else if (newClipBase instanceof ImageClip || oldClipBase instanceof ImageClip) {
            type = 5;
        } else if (newClipBase instanceof TextClip || oldClipBase instanceof TextClip) {
            type = 7;
        } else {
            return;
        }
        // Type 2 is wrapped in a ColorCommand with null adjusts because undo and redo cast every
        // type 2 entry to ColorCommand. A plain ClipCommand with type 2 would throw
        // ClassCastException there.
        ClipCommand command = type == 2 ? new ColorCommand(oldClipBase, newClipBase, null, null) : new ClipCommand(type, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Unlike the list-based version for clips, this records single old and new clips as type 6 for
     * undoRedoLayerOrder, with no null check.
     */
    public void recordLayerOrder(ClipBase oldClipBase, ClipBase newClipBase) {
        ClipCommand command = new ClipCommand(6, oldClipBase, newClipBase);
        undoStack.add(command);
        redoStack.clear();
        if (editor != null) {
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Returns the entry that redo would apply next without moving it, or null when there is none.
     */
    public HistoryEntry peekRedo() {
        if (redoStack != null && !redoStack.isEmpty()) {
            return redoStack.peek();
        }
        return null;
    }

    /**
     * Returns the entry that undo would revert next without moving it, or null when the undo stack
     * is empty.
     */
    public HistoryEntry peekUndo() {
        if (undoStack != null && !undoStack.isEmpty()) {
            return undoStack.peek();
        }
        return null;
    }

    /**
     * Moves the newest undone entry back to the undo stack and re-applies it with false. It
     * returns false only on an empty redo stack, and true even when editor is null or the type has
     * no case.
     */
    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        }
        HistoryEntry entry = redoStack.pop();
        undoStack.push(entry);

        if (editor != null) {
            // The flags are reported before the entry is applied. For example, with one undone
            // entry this reports canUndo true and canRedo false.
            editor.onHistoryStateChanged(!undoStack.empty(), !redoStack.empty());

            switch (entry.type) {
                case 3:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Image));
                    ClipCommand imageCmd = (ClipCommand) entry;
                    editor.undoRedoImage(imageCmd, false);
                    break;
                case 5:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Graphic));
                    ClipCommand graphicCmd = (ClipCommand) entry;
                    editor.undoRedoGraphic(graphicCmd, false);
                    break;
                case 7:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Text));
                    ClipCommand textCmd = (ClipCommand) entry;
                    editor.undoRedoText(textCmd, false);
                    break;
                case 4:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Background));
                    ClipCommand backgroundCmd = (ClipCommand) entry;
                    editor.undoRedoBackground(backgroundCmd, false);
                    break;
                case 8:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Doodle));
                    ClipCommand doodleCmd = (ClipCommand) entry;
                    editor.undoRedoDoodle(doodleCmd, false);
                    break;
                // Type 2 entries are always ColorCommand objects, because recordColor and
                // recordClipChange create only that class for type 2.
                case 2:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Color));
                    ColorCommand colorCmd = (ColorCommand) entry;
                    editor.undoRedoColor(colorCmd, false);
                    break;
                case 11:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Brush));
                    ClipCommand brushCmd = (ClipCommand) entry;
                    editor.undoRedoBrush(brushCmd, false);
                    break;
                case 1:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Position));
                    ClipCommand positionCmd = (ClipCommand) entry;
                    editor.undoRedoPosition(positionCmd, false);
                    break;
                case 6:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Change_layer_order));
                    ClipCommand layerOrderCmd = (ClipCommand) entry;
                    editor.undoRedoLayerOrder(layerOrderCmd, false);
                    break;
                case 9:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Crop));
                    ClipCommand cropCmd = (ClipCommand) entry;
                    editor.undoRedoCrop(cropCmd, false);
                    break;
                // Whole-template entries from recordTemplate are cast to TemplateCommand here.
                case 10:
                    ToastUtils.show(buildLabel(R.string.Redo, R.string.Templates));
                    TemplateCommand templateCmd = (TemplateCommand) entry;
                    editor.undoRedoTemplate(templateCmd, false);
                    break;
            }
        }
        return true;
    }

    /**
     * Empties both stacks and detaches the editor, so later changes notify no one until a new
     * editor is set.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        editor = null;
    }

    /**
     * Mirror of redo: moves the newest entry to the redo stack and reverts it with true. It
     * returns false only when the undo stack is empty.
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
                case 3:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Image));
                    ClipCommand imageCmd = (ClipCommand) entry;
                    editor.undoRedoImage(imageCmd, true);
                    break;
                case 5:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Graphic));
                    ClipCommand graphicCmd = (ClipCommand) entry;
                    editor.undoRedoGraphic(graphicCmd, true);
                    break;
                case 7:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Text));
                    ClipCommand textCmd = (ClipCommand) entry;
                    editor.undoRedoText(textCmd, true);
                    break;
                case 4:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Background));
                    ClipCommand backgroundCmd = (ClipCommand) entry;
                    editor.undoRedoBackground(backgroundCmd, true);
                    break;
                case 8:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Doodle));
                    ClipCommand doodleCmd = (ClipCommand) entry;
                    editor.undoRedoDoodle(doodleCmd, true);
                    break;
                case 2:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Color));
                    ColorCommand colorCmd = (ColorCommand) entry;
                    editor.undoRedoColor(colorCmd, true);
                    break;
                case 11:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Brush));
                    ClipCommand brushCmd = (ClipCommand) entry;
                    editor.undoRedoBrush(brushCmd, true);
                    break;
                case 1:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Position));
                    ClipCommand positionCmd = (ClipCommand) entry;
                    editor.undoRedoPosition(positionCmd, true);
                    break;
                case 6:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Change_layer_order));
                    ClipCommand layerOrderCmd = (ClipCommand) entry;
                    editor.undoRedoLayerOrder(layerOrderCmd, true);
                    break;
                case 9:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Crop));
                    ClipCommand cropCmd = (ClipCommand) entry;
                    editor.undoRedoCrop(cropCmd, true);
                    break;
                // Passing true lets undoRedoTemplate restore the old maps and project held in the
                // TemplateCommand.
                case 10:
                    ToastUtils.show(buildLabel(R.string.Undo, R.string.Templates));
                    TemplateCommand templateCmd = (TemplateCommand) entry;
                    editor.undoRedoTemplate(templateCmd, true);
                    break;

            }
        }
        return true;
    }

}
