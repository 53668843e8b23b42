/*
 * Lists filters as fixed-size name tiles and runs the same tap flow as the brush list. A filter
 * whose files are present is selected at once. One without them starts a download and is selected
 * when the download reports success. The selection is kept as a Filter object and matched with
 * equals on every bind, so setSelected repaints the whole list, and download results reach the UI
 * thread before the adapter is touched.
 */
package prilaren.com.pack.adapter.filters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.utils.download.DownloadState;

/**
 * The filters by name, the selected one in bold. A tap on a filter whose LUT is there selects it
 * and reports it; a filter still to download is dimmed while it loads, then selected and reported.
 */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterHolder> {

    private final Context context;
    private List<Filter> filters;
    /**
     * Null means no filter is highlighted. It is set only through setSelected, which select also
     * calls.
     */
    private Filter selected;
    private OnItemClickListener onItemClickListener;

    public FilterListAdapter(Context context) {
        this.context = context;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * Highlights the filter (matched by name) without reporting it.
     */
    public void setSelected(Filter filter) {
        selected = filter;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // Tiles are 60dp squares.
        text.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.dp(60), DensityUtils.dp(60)));
        return new FilterHolder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        Filter filter = filters.get(position);
        TextView text = (TextView) holder.itemView;
        text.setText(filter.name);
        // Matched with equals, so the highlight can carry over to a new list from setFilters
        // whenever it holds an equal filter.
        boolean isSelected = filter.equals(selected);
        text.setSelected(isSelected);
        text.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Only a running download dims a tile. Unselected filters stay fully opaque, unlike
        // unselected brushes.
        text.setAlpha(filter.downloadState == DownloadState.ING ? 0.5f : 1f);
        text.setOnClickListener(v -> onFilterClick(filter, holder.getAdapterPosition()));
    }

    private void onFilterClick(Filter filter, int position) {
        // Ignoring taps during a download keeps one filter from downloading twice.
        if (filter.downloadState == DownloadState.ING) return;
        // A true result selects the filter at once and skips the download.
        if (filter.updateDownloadState()) {
            select(filter, position);
            return;
        }
        filter.download(state -> ThreadUtils.runOnUiThread(() -> {
            notifyItemChanged(position);
            // Only the state passed to the callback is checked here. A failed download just
            // repaints the row.
            if (state == DownloadState.SUCCESS) select(filter, position);
        }));
        // Repaints the row at once, so a downloadState changed by the download call dims the tile
        // while it loads.
        notifyItemChanged(position);
    }

    private void select(Filter filter, int position) {
        setSelected(filter);
        // The listener gets the position from the moment of the tap along with the filter.
        if (onItemClickListener != null) onItemClickListener.onItemClick(filter, position);
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        FilterHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Filter filter, int position);
    }
}
