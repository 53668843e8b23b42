package prilaren.com.pack.activity.custom.action;

/**
 * One undoable step of the custom-mockup editor. The panel that made it applies it again on
 * undo and redo.
 */
public abstract class EditAction {
}
