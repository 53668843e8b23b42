/*
 * Gives each editor tab a shared skeleton. The constructor calls onCreateView, which must set
 * panelView; show and hide toggle that view. A subclass records a change through edit, which
 * applies it via applyValue and pushes a PanelValueAction onto the screen's undo; undo and redo
 * come back through applyAction, which picks the old or new value.
 */
package prilaren.com.pack.activity.custom.eraser;

import android.view.View;

import java.util.Objects;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.action.EditAction;
import prilaren.com.pack.activity.custom.action.PanelValueAction;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.preview.Previewer;

/**
 * A tab of the custom-mockup editor: it builds its view into the editor's panel container when
 * created, applies its own actions on undo and redo, and drops its temporary files on release.
 */
public abstract class BaseCustomPanel {

    public interface PanelListener {
        void onLoaded();
    }

    protected final MockupCustomActivity activity;
    protected final ActivityCustomMockupBinding activityBinding;
    protected final Previewer previewer;
    protected final PanelListener panelListener;
    protected View panelView;
    /**
     * The owner key of this panel's temporary files in SourcePathManager.
     */
    protected final String tempPathOwner = getClass().getSimpleName() + "@" + System.identityHashCode(this);

    public BaseCustomPanel(MockupCustomActivity activity, ActivityCustomMockupBinding activityBinding,
                           Previewer previewer, PanelListener panelListener) {
        this.activity = activity;
        this.activityBinding = activityBinding;
        this.previewer = previewer;
        this.panelListener = panelListener;
        // Runs inside this constructor, before a subclass's own constructor has set its fields, so
        // onCreateView must not read them; lambdas it registers may, since they run later.
        onCreateView();
    }

    protected abstract void onCreateView();

    public void show() {
        panelView.setVisibility(View.VISIBLE);
    }

    /**
     * A hidden tab keeps its room, so the preview keeps one size whichever tab is open.
     */
    public void hide() {
        panelView.setVisibility(View.INVISIBLE);
    }

    public void applyAction(EditAction action, boolean isUndo) {
        // Identity, not equality: every panel receives every action, and only its owner applies
        // it.
        if (action instanceof PanelValueAction && ((PanelValueAction) action).panel == this) {
            PanelValueAction edit = (PanelValueAction) action;
            applyValue(isUndo ? edit.oldValue : edit.newValue);
        }
    }

    /**
     * Sets what this tab edits to a value of its PanelValueAction.
     */
    protected void applyValue(Object value) {
    }

    /**
     * Applies a new value and puts the edit on the screen's undo; a value equal to the old one
     * records nothing.
     */
    protected void edit(Object oldValue, Object newValue) {
        // deepEquals compares arrays element by element, so a Blending state with the same offset
        // and mode counts as unchanged.
        if (Objects.deepEquals(oldValue, newValue)) {
            return;
        }
        // The value is applied before it is recorded; pushAction also clears the redo stack.
        applyValue(newValue);
        activity.pushAction(new PanelValueAction(this, oldValue, newValue));
    }

    public void onRelease() {
    }
}
