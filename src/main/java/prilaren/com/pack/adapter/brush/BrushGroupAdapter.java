/*
 * Binds brush groups to the shared group-tab strip. A group's size is its brush count, and its
 * label is the localized name of its first brush, or empty when the group has no brushes. The
 * public methods rename the base class's protected selection and listener hooks.
 */
package prilaren.com.pack.adapter.brush;

import prilaren.com.pack.adapter.GroupTabAdapter;
import prilaren.com.pack.bean.brush.BrushGroup;

/**
 * Tabs of the brush groups, named by the category of each group's first brush. setSelectedIndex
 * takes a position in the brush list and highlights the group holding it.
 */
public class BrushGroupAdapter extends GroupTabAdapter<BrushGroup> {

    @Override
    protected int itemCount(BrushGroup group) {
        return group.brushes.size();
    }

    @Override
    protected String label(BrushGroup group) {
        return group.brushes.isEmpty() ? "" : group.brushes.get(0).getLocalizedName();
    }

    public void setOnGroupClick(OnGroupClickListener<BrushGroup> onGroupClick) {
        setGroupClickListener(onGroupClick);
    }

    public void setSelectedIndex(int brushPosition) {
        selectForItem(brushPosition);
    }

    public int getSelectedIndex() {
        return selectedGroup();
    }
}
