/*
 * Base for a strip of group tabs that tracks a separate flat item list. Subclasses give each
 * group's item count and its label. selectForItem walks the running totals to find the group
 * holding a list position, and select repaints only the old and new tab. A tap on a tab selects it
 * and hands the group to the click listener.
 */
package prilaren.com.pack.adapter;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Tabs of item groups beside an item list. The highlighted tab follows the list: a position in
 * the list highlights the group holding it, counting leadingItems() list items before the first
 * group's.
 */
public abstract class GroupTabAdapter<G> extends RecyclerView.Adapter<GroupTabAdapter.GroupHolder> {

    private List<G> groups;
    private OnGroupClickListener<G> onGroupClick;
    /**
     * Starts at 0, so the first tab is highlighted before any selection. setData does not reset
     * it.
     */
    private int selectedIndex;

    /**
     * The number of list items in the group. The counts of all groups plus leadingItems must add
     * up to the list's layout for positions to map to the right group.
     */
    protected abstract int itemCount(G group);

    /**
     * The tab's text: the name of the group's first item.
     */
    protected abstract String label(G group);

    /**
     * List items before the first group's items. They count toward the first group because the
     * first running end already includes them.
     */
    protected int leadingItems() {
        return 0;
    }

    public void setData(List<G> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public List<G> getGroups() {
        return groups;
    }

    protected void setGroupClickListener(OnGroupClickListener<G> onGroupClick) {
        this.onGroupClick = onGroupClick;
    }

    /**
     * A list position that is in no group (-1, past the end) keeps the current group.
     */
    protected void selectForItem(int itemPosition) {
        if (groups == null || itemPosition < 0) return;
        // Running end of each group. With leadingItems 1 and groups of 3 and 4 items, the ends are
        // 4 and 8. Positions 0 to 3 select group 0, positions 4 to 7 select group 1, and 8 or more
        // changes nothing.
        int end = leadingItems();
        for (int i = 0; i < groups.size(); i++) {
            end += itemCount(groups.get(i));
            if (itemPosition < end) {
                select(i);
                return;
            }
        }
    }

    /**
     * The highlighted group's position.
     */
    protected int selectedGroup() {
        return selectedIndex;
    }

    private void select(int groupPosition) {
        // Choosing the tab that is already highlighted sends no notifications.
        if (groupPosition == selectedIndex) return;
        int old = selectedIndex;
        selectedIndex = groupPosition;
        // Only the two tabs whose highlight changes are rebound.
        notifyItemChanged(old);
        notifyItemChanged(groupPosition);
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        // Tabs take the width of their text and fill the strip's height.
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new GroupHolder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        G group = groups.get(position);
        TextView text = (TextView) holder.itemView;
        text.setText(label(group));
        boolean selected = position == selectedIndex;
        text.setSelected(selected);
        text.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        text.setOnClickListener(v -> {
            // The position is read from the holder when the tap happens. The group is the one
            // captured at bind time.
            select(holder.getAdapterPosition());
            if (onGroupClick != null) onGroupClick.onGroupClick(group);
        });
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        GroupHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }

    public interface OnGroupClickListener<G> {
        void onGroupClick(G group);
    }
}
