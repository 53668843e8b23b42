/*
 * Keeps undo and redo history for text edits as two stacks of EditAction snapshots. Color, stroke,
 * shadow and background actions are also kept in per-type lists, so the latest action of a type
 * can be read without scanning the stack; undo removes an action from its list and redo appends it
 * again. Every stack change shows a toast naming the direction and kind of edit and, when a
 * listener is set, reports whether each stack is empty.
 */
package prilaren.com.pack.helper.undo;

import com.accordion.mockup.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.helper.HistoryListener;
import prilaren.com.pack.utils.ToastUtils;
import prilaren.com.pack.view.colorView.ColorSwatchButton;

public class UndoRedoManager {
    public Stack<EditAction> undoStack = new Stack<>();
    public Stack<EditAction> redoStack = new Stack<>();
    /**
     * These lists mirror the undo stack for their type; an action is in a list exactly while it is
     * on the undo stack, unless clearHistory empties everything.
     */
    public List<EditAction> colorActions = new ArrayList<>();
    public List<EditAction> strokeActions = new ArrayList<>();
    public List<EditAction> shadowActions = new ArrayList<>();
    public List<EditAction> backgroundActions = new ArrayList<>();

    // listener
    public HistoryListener<EditAction> listener;

    /**
     * Protected, so instances come from this package or a subclass.
     */
    protected UndoRedoManager() {
    }

    //操作结果入栈
    public void pushAction(EditAction action) {
        // Any new action clears the redo stack, so a branch of undone edits cannot be redone
        // afterwards.
        undoStack.push(action);
        redoStack.clear();
        if (listener != null) {
            listener.onStackChanged(undoStack.empty(), redoStack.empty());
        }
    }

    /**
     * pushAction runs before the list add, so the listener is notified while the new action is not
     * yet in backgroundActions; the other typed add methods follow the same order.
     */
    public void addBackgroundAction(TextExtra textExtra, List<ColorSwatchButton> swatchButtons, ColorSwatchButton selectedSwatch) {
        EditAction action = new EditAction(EditAction.TYPE_BACKGROUND, textExtra, swatchButtons, selectedSwatch);
        pushAction(action);
        backgroundActions.add(action);
    }

    public void addColorAction(TextExtra textExtra, List<ColorSwatchButton> colorSwatchButtons, ColorSwatchButton selectedSwatch) {
        EditAction action = new EditAction(EditAction.TYPE_COLOR, textExtra, colorSwatchButtons, selectedSwatch);
        pushAction(action);
        colorActions.add(action);
    }

    public void addCurveAction(TextExtra textExtra) {
        EditAction action = new EditAction(EditAction.TYPE_CURVE, textExtra);
        pushAction(action);
    }

    public void addFontAction(TextExtra textExtra) {
        EditAction action = new EditAction(EditAction.TYPE_FONT, textExtra);
        pushAction(action);
    }

    public void addStrokeAction(TextExtra textExtra, List<ColorSwatchButton> strokeColorSwatchButtons, ColorSwatchButton selectedSwatch) {
        EditAction action = new EditAction(EditAction.TYPE_STROKE, textExtra, strokeColorSwatchButtons, selectedSwatch);
        pushAction(action);
        strokeActions.add(action);
    }

    public void addSpacingAction(TextExtra textExtra) {
        EditAction action = new EditAction(EditAction.TYPE_SPACING, textExtra);
        pushAction(action);
    }

    public void addTextAction(TextExtra textExtra) {
        EditAction action = new EditAction(EditAction.TYPE_TEXT, textExtra);
        pushAction(action);
    }

    public void addShadowAction(TextExtra textExtra, List<ColorSwatchButton> shadowColorSwatchButtons, ColorSwatchButton selectedSwatch, int processValue) {
        EditAction action = new EditAction(EditAction.TYPE_SHADOW, textExtra, shadowColorSwatchButtons, selectedSwatch, processValue);
        pushAction(action);
        shadowActions.add(action);
    }

    //获栈顶元素
    public EditAction getTopAction() {
        if (undoStack.empty())
            return null;
        return undoStack.peek();
    }

    //撤销
    public boolean undo() {
        if (undoStack.isEmpty()) {
            return false;
        }
        EditAction last = undoStack.pop();
        redoStack.push(last);
        switch (last.type) {
            case EditAction.TYPE_BACKGROUND:
                ToastUtils.show(buildActionLabel(R.string.Undo, R.string.Background));
                backgroundActions.remove(last);
                break;
            case EditAction.TYPE_COLOR:
                ToastUtils.show(buildActionLabel(R.string.Undo, R.string.Color));
                colorActions.remove(last);
                break;
            case EditAction.TYPE_CURVE:
                ToastUtils.show(buildActionLabel(R.string.Undo, R.string.Curve));
                break;
            case EditAction.TYPE_FONT:
                ToastUtils.show(buildActionLabel(R.string.Undo, R.string.Font));
                break;
            case EditAction.TYPE_STROKE:
                ToastUtils.show(buildActionLabel(R.string.Undo, R.string.Stroke));
                strokeActions.remove(last);
                break;
            case EditAction.TYPE_SPACING:
                ToastUtils.show(buildActionLabel(R.string.Undo, R.string.Spacing));
                break;
            case EditAction.TYPE_TEXT:
                ToastUtils.show(buildActionLabel(R.string.Undo, R.string.Text));
                break;
            case EditAction.TYPE_SHADOW:
                ToastUtils.show(buildActionLabel(R.string.Undo, R.string.Shadow));
                shadowActions.remove(last);
                break;
        }

        if (listener != null) {
            listener.onUndo(last);
            listener.onStackChanged(undoStack.empty(), redoStack.empty());
        }

        return true;
    }

    // 重做
    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        }
        EditAction last = redoStack.pop();
        undoStack.push(last);
        if (listener != null) {
            listener.onRedo(last);
        }
        switch (last.type) {
            case EditAction.TYPE_BACKGROUND:
                ToastUtils.show(buildActionLabel(R.string.Redo, R.string.Background));
                backgroundActions.add(last);
                break;
            case EditAction.TYPE_COLOR:
                ToastUtils.show(buildActionLabel(R.string.Redo, R.string.Color));
                colorActions.add(last);
                break;
            case EditAction.TYPE_CURVE:
                ToastUtils.show(buildActionLabel(R.string.Redo, R.string.Curve));
                break;
            case EditAction.TYPE_FONT:
                ToastUtils.show(buildActionLabel(R.string.Redo, R.string.Font));
                break;
            case EditAction.TYPE_STROKE:
                ToastUtils.show(buildActionLabel(R.string.Redo, R.string.Stroke));
                strokeActions.add(last);
                break;
            case EditAction.TYPE_SPACING:
                ToastUtils.show(buildActionLabel(R.string.Redo, R.string.Spacing));
                break;
            case EditAction.TYPE_TEXT:
                ToastUtils.show(buildActionLabel(R.string.Redo, R.string.Text));
                break;
            case EditAction.TYPE_SHADOW:
                ToastUtils.show(buildActionLabel(R.string.Redo, R.string.Shadow));
                shadowActions.add(last);
                break;
        }

        if (listener != null) {
            listener.onStackChanged(undoStack.empty(), redoStack.empty());
        }

        return true;
    }

    /**
     * Returns null when no color action is on the undo stack, otherwise the newest one.
     */
    public EditAction getLastColorAction() {
        if (colorActions.isEmpty())
            return null;
        return colorActions.get(colorActions.size() - 1);
    }

    public EditAction getLastBackgroundAction() {
        if (backgroundActions.isEmpty())
            return null;
        return backgroundActions.get(backgroundActions.size() - 1);
    }

    public EditAction getLastStrokeAction() {
        if (strokeActions.isEmpty())
            return null;
        return strokeActions.get(strokeActions.size() - 1);
    }

    public EditAction getLastShadowAction() {
        if (shadowActions.isEmpty())
            return null;
        return shadowActions.get(shadowActions.size() - 1);
    }

    /**
     * Empties all stacks and lists without notifying the listener, so a caller that needs updated
     * button states must refresh them itself.
     */
    public void clearHistory(){
        undoStack.clear();
        redoStack.clear();
        colorActions.clear();
        strokeActions.clear();
        shadowActions.clear();
        backgroundActions.clear();
    }

    /**
     * Joins two resolved strings with one space, e.g. the Undo string and the Color string.
     */
    public String buildActionLabel(int actionRes, int targetRes){
        return getStringRes(actionRes) + " " + getStringRes(targetRes);
    }

    /**
     * Resolves through the application context in App.context, so it must be set before any toast
     * label is built.
     */
    public String getStringRes(int resId){
        return App.context.getString(resId);
    }
}
