/*
 * Ties an undoable value change to the panel that owns it; BaseCustomPanel applies one only when
 * its panel field is that panel.
 */
package prilaren.com.pack.activity.custom.action;

import prilaren.com.pack.activity.custom.eraser.BaseCustomPanel;

/**
 * An edit of one tab: the panel that made it and the value it set, before and after.
 */
public class PanelValueAction extends EditAction {
    public final BaseCustomPanel panel;
    public final Object oldValue;
    public final Object newValue;

    public PanelValueAction(BaseCustomPanel panel, Object oldValue, Object newValue) {
        this.panel = panel;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
