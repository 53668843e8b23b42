/*
 * Binds filter groups to the group-tab strip. A group's size is its filter count, and its label is
 * its first filter's name, or empty when it has none. One leading list item counts before the
 * first group, so with groups of 5 and 3 filters, list positions 0 to 5 highlight group 0 and
 * positions 6 to 8 highlight group 1.
 */
package prilaren.com.pack.adapter.filters;

import prilaren.com.pack.adapter.GroupTabAdapter;
import prilaren.com.pack.bean.filters.FilterGroup;

/**
 * Tabs of the filter groups, named after each group's first filter. setCurrentPosition takes a
 * position in the filter list, whose first item is the "none" filter (counted with the first
 * group), and highlights the group holding it.
 */
public class FilterGroupAdapter extends GroupTabAdapter<FilterGroup> {

    @Override
    protected int itemCount(FilterGroup group) {
        return group.filters.size();
    }

    @Override
    protected String label(FilterGroup group) {
        return group.filters.isEmpty() ? "" : group.filters.get(0).name;
    }

    @Override
    protected int leadingItems() {
        return 1;
    }

    public void setOnGroupClickListener(OnGroupClickListener<FilterGroup> onGroupClickListener) {
        setGroupClickListener(onGroupClickListener);
    }

    public void setCurrentPosition(int filterPosition) {
        selectForItem(filterPosition);
    }

    public int getCurrentPosition() {
        return selectedGroup();
    }
}
