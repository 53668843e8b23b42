/*
 * Shows a list of items as TextView tabs built in code, with one selected index.
 * setSelectedPosition refreshes only the old and new tabs and reports nothing. A tap reads the
 * holder's current position, asks shouldSelect, then selects the tab through setSelectedPosition
 * and calls onSelect.
 */
package prilaren.com.pack.adapter.tab;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Row of text tabs, one per item, named by the given name provider. The selected tab is shown in
 * bold. A tap asks the listener (shouldSelect) before selecting the tab and reporting onSelect.
 */
public class NormalTabAdapter<T> extends RecyclerView.Adapter<NormalTabAdapter.TabHolder> {

    private final NameProvider<T> nameProvider;
    private List<T> data;
    private OnTabSelectListener<T> onTabSelectListener;
    private int itemPadding;
    /**
     * Starts at 0, so the first tab shows as selected without any call. setData leaves it
     * unchanged.
     */
    private int selectedPosition;

    public NormalTabAdapter(NameProvider<T> nameProvider) {
        this.nameProvider = nameProvider;
    }

    public void setOnTabSelectListener(OnTabSelectListener<T> onTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener;
    }

    /**
     * Horizontal padding of each tab in pixels.
     */
    public void setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
        notifyDataSetChanged();
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Highlights the tab without reporting it; a position outside the tabs is ignored.
     */
    public void setSelectedPosition(int position) {
        // A call for the tab that is already selected returns early, so no tab is rebound.
        if (data == null || position < 0 || position >= data.size() || position == selectedPosition) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        // For example, moving from 0 to 2 rebinds tab 0 unbold and tab 2 bold.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new TabHolder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        T item = data.get(position);
        TextView text = (TextView) holder.itemView;
        // Padding is set on every bind, so a change made through setItemPadding reaches recycled
        // tabs.
        text.setPadding(itemPadding, 0, itemPadding, 0);
        text.setText(nameProvider.getName(item));
        boolean selected = position == selectedPosition;
        text.setSelected(selected);
        text.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        text.setOnClickListener(v -> {
            // The position is read at tap time, not taken from bind, so later inserts or moves
            // still select the tapped tab. A tap is dropped when the holder has no adapter
            // position.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // With no listener every tap selects. If shouldSelect returns false, both the
            // selection and onSelect are skipped.
            if (onTabSelectListener == null || onTabSelectListener.shouldSelect(pos, item)) {
                setSelectedPosition(pos);
                if (onTabSelectListener != null) onTabSelectListener.onSelect(pos, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        TabHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }

    public interface NameProvider<T> {
        String getName(T item);
    }

    public interface OnTabSelectListener<T> {
        boolean shouldSelect(int pos, T item);

        void onSelect(int pos, T item);
    }
}
