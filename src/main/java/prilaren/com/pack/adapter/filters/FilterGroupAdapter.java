package prilaren.com.pack.adapter.filters;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import prilaren.com.pack.bean.filters.FilterGroup;

/**
 * Tabs of the filter groups, named after each group's first filter. The highlighted tab follows
 * the filter list: setCurrentPosition takes a position in that list, whose first item is the
 * "none" filter (counted with the first group), and highlights the group holding it.
 */
public class FilterGroupAdapter extends RecyclerView.Adapter<FilterGroupAdapter.GroupHolder> {

    private List<FilterGroup> groups;
    private OnGroupClickListener onGroupClickListener;
    private int currentPosition;

    public void setData(List<FilterGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public List<FilterGroup> getGroups() {
        return groups;
    }

    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        this.onGroupClickListener = onGroupClickListener;
    }

    /**
     * A filter position that is in no group (-1, past the end) keeps the current group.
     */
    public void setCurrentPosition(int filterPosition) {
        if (groups == null || filterPosition < 0) return;
        int end = 1;
        for (int i = 0; i < groups.size(); i++) {
            end += groups.get(i).filters.size();
            if (filterPosition < end) {
                select(i);
                return;
            }
        }
    }

    /**
     * The highlighted group's position.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    private void select(int groupPosition) {
        if (groupPosition == currentPosition) return;
        int old = currentPosition;
        currentPosition = groupPosition;
        notifyItemChanged(old);
        notifyItemChanged(groupPosition);
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new GroupHolder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        FilterGroup group = groups.get(position);
        TextView text = (TextView) holder.itemView;
        text.setText(group.filters.isEmpty() ? "" : group.filters.get(0).name);
        boolean selected = position == currentPosition;
        text.setSelected(selected);
        text.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        text.setOnClickListener(v -> {
            select(holder.getAdapterPosition());
            if (onGroupClickListener != null) onGroupClickListener.onGroupClick(group);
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

    public interface OnGroupClickListener {
        void onGroupClick(FilterGroup group);
    }
}
