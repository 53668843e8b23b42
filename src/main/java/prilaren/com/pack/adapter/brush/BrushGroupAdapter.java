package prilaren.com.pack.adapter.brush;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import prilaren.com.pack.bean.brush.BrushGroup;

/**
 * Tabs of the brush groups, named by the category of each group's first brush. The highlighted
 * tab follows the brush list: setSelectedIndex takes a position in that list and highlights the
 * group holding it.
 */
public class BrushGroupAdapter extends RecyclerView.Adapter<BrushGroupAdapter.GroupHolder> {

    private List<BrushGroup> groups;
    private OnGroupClickListener onGroupClick;
    private int selectedIndex;

    public void setData(List<BrushGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public List<BrushGroup> getGroups() {
        return groups;
    }

    public void setOnGroupClick(OnGroupClickListener onGroupClick) {
        this.onGroupClick = onGroupClick;
    }

    /**
     * A brush position that is in no group (-1, past the end) keeps the current group.
     */
    public void setSelectedIndex(int brushPosition) {
        if (groups == null || brushPosition < 0) return;
        int end = 0;
        for (int i = 0; i < groups.size(); i++) {
            end += groups.get(i).brushes.size();
            if (brushPosition < end) {
                select(i);
                return;
            }
        }
    }

    /**
     * The highlighted group's position.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void select(int groupPosition) {
        if (groupPosition == selectedIndex) return;
        int old = selectedIndex;
        selectedIndex = groupPosition;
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
        BrushGroup group = groups.get(position);
        TextView text = (TextView) holder.itemView;
        text.setText(group.brushes.isEmpty() ? "" : group.brushes.get(0).getLocalizedName());
        boolean selected = position == selectedIndex;
        text.setSelected(selected);
        text.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        text.setOnClickListener(v -> {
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

    public interface OnGroupClickListener {
        void onGroupClick(BrushGroup group);
    }
}
