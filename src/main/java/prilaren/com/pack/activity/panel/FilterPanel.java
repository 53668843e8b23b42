/*
 * Shows a strip of filter groups above a flat filter list, which is the "none" filter followed by
 * every group's filters in order. The groups load asynchronously from ConfigManager and are
 * applied on the UI thread, so `setFilter` stores its work in `pendingAction` and runs it when the
 * list exists. Tapping a filter records it in the FilterSource for undo/redo and reports it to the
 * callback; undo and redo restore clones of recorded filters. Done is gated on the current filter
 * being free or `BillingManager` granting access; otherwise VipActivity opens and the panel stays
 * up. `hide` clears the history on both close and done.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accordion.mockup.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.filters.FilterGroupAdapter;
import prilaren.com.pack.adapter.filters.FilterListAdapter;
import prilaren.com.pack.adapter.itemdecoration.HorizontalDecoration;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.filters.FilterGroup;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.databinding.PanelEditFilterBinding;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.HistoryListener;
import prilaren.com.pack.helper.history.filter.FilterSource;
import prilaren.com.pack.helper.history.filter.FilterState;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.FontManager;
import prilaren.com.pack.utils.PanelAnimUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.billing.BillingManager;

public class FilterPanel {

    public interface FilterCallback {
        void onVisibilityChanged(boolean v);
        void onStateChanged(boolean canUndo, boolean canRedo);
        void onConfirmed(boolean success);
        void onFilterChanged(Filter filter);
    }

    private PanelEditFilterBinding binding;
    private FilterListAdapter filterAdapter;
    private FilterGroupAdapter groupAdapter;
    private Context context;
    private View rootView;
    private FilterCallback listener;
    private String tag;
    private ViewGroup parent;
    private FilterSource host;
    // Analytics events are only sent when mode is 2.
    private int mode;
    private Filter originalFilter;
    /**
     * After a tap, this holds the adapter's own list item rather than a clone, so later percent
     * writes change that item's `currLutPercent`.
     */
    private Filter currentFilter;
    /**
     * The most recent `setFilter` application. `applyFilterGroups` runs it when the list is
     * (re)built, and running it clears it.
     */
    private Runnable pendingAction;
    private RepeatToastDialog toastDialog;
    private boolean shown;

    public FilterPanel(Context context, ViewGroup parent, FilterSource host, int mode) {
        this.context = context;
        this.parent = parent;
        this.host = host;
        this.mode = mode;

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = PanelEditFilterBinding.inflate(inflater, parent, false);
        rootView = binding.getRoot();
        parent.addView(rootView);

        // Swallow clicks so they don't reach the views underneath the panel.
        rootView.setOnClickListener(v -> {});

        setup();
    }

    private void applyPendingFilter(Filter filter) {
        setCurrentFilter(filter);
        pendingAction = null;
    }

    /**
     * Maps a group to its first index in the flat list: 1 plus the sizes of all earlier groups,
     * compared by reference. Example: with groups of 3 and 5 filters, tapping the second group
     * scrolls to position 4. If no group matches, the position ends up past the last filter.
     */
    private void scrollToGroup(FilterGroup group) {
        List<FilterGroup> groups = groupAdapter.getGroups();
        if (groups == null) return;

        // Position 1 skips the leading "none" filter.
        int position = 1;
        for (FilterGroup g : groups) {
            if (g == group) {
                break;
            }
            position += g.filters.size();
        }

        LinearLayoutManager manager = (LinearLayoutManager) binding.rvList.getLayoutManager();
        manager.scrollToPositionWithOffset(position, 0);
    }

    private void scrollToFilter(Filter filter) {
        if (filterAdapter.getFilters() == null) return;

        // `indexOf` relies on `Filter.equals`, so a clone from history still finds its list entry.
        int index = filterAdapter.getFilters().indexOf(filter);
        PanelAnimUtils.scrollToPosition(binding.rvList, index, true);
        // Gives the group adapter the filter index and then scrolls the group strip to whatever
        // position the adapter reports as current.
        groupAdapter.setCurrentPosition(index);
        PanelAnimUtils.scrollToPosition(binding.rvGroups, groupAdapter.getCurrentPosition(), true);
    }

    private void showToast(String text) {
        if (toastDialog == null) {
            toastDialog = new RepeatToastDialog(context);
        }
        toastDialog.showText(text);
    }

    private void setCurrentFilter(Filter filter) {
        currentFilter = filter;
        filterAdapter.setSelected(filter);
        scrollToFilter(filter);
    }

    /**
     * Decides on `currentFilter`, not on a tapped item. When locked, the runnable never runs, so
     * the panel neither hides nor calls `onConfirmed`.
     */
    private void runIfUnlocked(Runnable runnable) {
        if (currentFilter.isFree() || BillingManager.checkAccess()) {
            runnable.run();
        } else {
            if (mode == 2) {
                EventTracker.track("编辑页面", String.format("编二_%s_滤镜_进入内购页", tag));
            }
            VipActivity.start(context, true, null);
        }
    }

    private void setup() {
        setupRecyclers();
        bindListeners();
    }

    private void bindListeners() {
        binding.ivClose.setOnClickListener(v -> onClick(v));
        binding.ivDone.setOnClickListener(v -> onClick(v));

        groupAdapter.setOnGroupClickListener(this::scrollToGroup);
        filterAdapter.setOnItemClickListener(this::onFilterSelected);

        binding.rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    // Runs on every scroll state change, including idle, so the highlighted group
                    // follows the list after flings as well as after taps.
                    int position = ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition();
                    groupAdapter.setCurrentPosition(position);
                    binding.rvGroups.scrollToPosition(groupAdapter.getCurrentPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        host.setHistoryListener(new HistoryListener<FilterState>() {

            @Override
            public void onUndo(FilterState history) {
                // Fall back to the filter the panel was opened with when no history is left.
                FilterState state = host.currentState();
                Filter filter;
                if (state == null) {
                    // Clones so that edits to the shown filter cannot change the stored state or
                    // the original.
                    filter = originalFilter.clone();
                } else {
                    filter = state.filter.clone();
                }
                if (listener != null) listener.onFilterChanged(filter);
                setCurrentFilter(filter);
            }

            @Override
            public void onRedo(FilterState history) {
                // Redo takes the filter from the given step, while undo reads
                // `host.currentState()` instead.
                Filter filter = history.filter.clone();
                if (listener != null) listener.onFilterChanged(filter);
                setCurrentFilter(filter);
            }

            @Override
            public void onStateChanged(boolean canUndo, boolean canRedo) {
                if (listener != null) listener.onStateChanged(canUndo, canRedo);
            }
        });
    }

    private void setupRecyclers() {
        binding.tvTitle.setTypeface(FontManager.getInstance().getTypeface());

        groupAdapter = new FilterGroupAdapter();
        LinearLayoutManager groupManager = new LinearLayoutManager(context);
        groupManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.rvGroups.setAdapter(groupAdapter);
        binding.rvGroups.setLayoutManager(groupManager);
        binding.rvGroups.addItemDecoration(new HorizontalDecoration(DensityUtils.dp(25),true));
        ((DefaultItemAnimator) binding.rvGroups.getItemAnimator()).setSupportsChangeAnimations(false);
        binding.rvGroups.getItemAnimator().setMoveDuration(0);

        filterAdapter = new FilterListAdapter(context);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        binding.rvList.setAdapter(filterAdapter);
        binding.rvList.setLayoutManager(manager);
        ((DefaultItemAnimator) binding.rvList.getItemAnimator()).setSupportsChangeAnimations(false);
        binding.rvList.getItemAnimator().setMoveDuration(0);

        // The groups may arrive on another thread, so `postFilterGroups` forwards them to the UI
        // thread before touching the adapters.
        ConfigManager.getInstance().getFilterGroups(this::postFilterGroups);
    }

    private void onFilterSelected(Filter filter, int position) {
        // Taps while the panel is hidden are ignored, and so is one on the filter in effect at its
        // default intensity, which changes nothing.
        if (!isShown() || filter.equals(currentFilter) && currentFilter.currLutPercent == filter.lutPercent) return;

        if (mode == 2) {
            EventTracker.track("编辑页面", String.format("编二_%s_滤镜_选择" + filter.name, tag));
        }

        // Re-selecting a filter resets its intensity to the filter's default `lutPercent`.
        filter.currLutPercent = filter.lutPercent;
        currentFilter = filter;
        // Every accepted tap becomes one history step before the listener is told.
        host.recordFilter(filter);
        if (listener != null) listener.onFilterChanged(filter);
        PanelAnimUtils.scrollToPosition(binding.rvList, position, true);
    }

    private void applyFilterGroups(List<FilterGroup> groups) {
        groupAdapter.setData(groups);
        List<Filter> filters = new ArrayList<>();
        // The "none" filter sits at index 0, which is why `scrollToGroup` starts counting at 1.
        filters.add(Filter.getNoneFilter());
        for (FilterGroup group : groups) {
            filters.addAll(group.filters);
        }
        filterAdapter.setFilters(filters);
        // `pendingAction` is not cleared here; `applyPendingFilter` clears it when it runs.
        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    private void postFilterGroups(List<FilterGroup> groups) {
        ThreadUtils.runOnUiThread(() -> applyFilterGroups(groups));
    }

    private void confirmAndHide() {
        hide();
        if (listener != null) listener.onConfirmed(true);
    }

    public void refresh() {
        filterAdapter.notifyDataSetChanged();
    }

    public void redo() {
        if (!host.canRedo()) showToast(context.getString(R.string.No_more_redos));
    }

    /**
     * Changes the intensity and reports it without recording history, so a caller can preview many
     * values and record only the final one through `applyLutPercent`.
     */
    public void previewLutPercent(float percent) {
        if (currentFilter == null) return;
        currentFilter.currLutPercent = percent;
        if (listener != null) listener.onFilterChanged(currentFilter);
    }

    /**
     * Same as the preview but also records the filter as one history step.
     */
    public void applyLutPercent(float percent) {
        if (currentFilter == null) return;
        currentFilter.currLutPercent = percent;
        host.recordFilter(currentFilter);
        if (listener != null) listener.onFilterChanged(currentFilter);
    }

    public void undo() {
        if (!host.canUndo()) showToast(context.getString(R.string.No_more_undos));
    }

    public void clearHistory() {
        if (host != null) host.clear();
    }

    public void setCallback(FilterCallback listener) {
        this.listener = listener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setFilter(@Nullable Filter filter) {
        // A null filter is treated as the "none" filter, so `originalFilter` is never null after
        // this call.
        if (filter == null) filter = Filter.getNoneFilter();
        originalFilter = filter.clone();

        // Apply now if the filter list is loaded, otherwise once it arrives.
        final Filter temp = filter;
        pendingAction = () -> applyPendingFilter(temp);
        // A null or empty list defers the application until `applyFilterGroups` runs.
        if (filterAdapter.getFilters() != null && !filterAdapter.getFilters().isEmpty()) {
            pendingAction.run();
        }
    }

    public void show() {
        shown = true;
        if (listener != null) {
            listener.onVisibilityChanged(true);
            listener.onStateChanged(true,true);
        }
        // Slides in by the fixed 175 dp that `getPanelHeight` and `hide` also use, not by the
        // parent's height.
        PanelAnimUtils.slideIn(rootView, 0, DensityUtils.dp(175));
    }

    public Filter getOriginalFilter() {
        return originalFilter;
    }

    public int getPanelHeight() {
        return DensityUtils.dp(175);
    }

    public Filter getCurrentFilter() {
        return currentFilter;
    }

    public void hide() {
        shown = false;
        if (listener != null) listener.onVisibilityChanged(false);
        if (toastDialog != null) toastDialog.dismiss();
        // Close and done both pass through here, so history is cleared whether the edit is confirmed
        // or cancelled.
        clearHistory();
        PanelAnimUtils.slideOut(rootView, DensityUtils.dp(175), 0);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                if (mode == 2) {
                    EventTracker.track("编辑页面", String.format("编二_%s_滤镜_取消", tag));
                }
                hide();
                if (listener != null) listener.onConfirmed(false);
                break;
            case R.id.ivDone:
                // Analytics run only in mode 2; the purchase gate below applies in every mode.
                if (mode == 2) {
                    EventTracker.track("编辑页面", String.format("编二_%s_滤镜_确定", tag));
                    if (currentFilter != null) {
                        EventTracker.track("编辑页面", String.format("编二_%s_滤镜_确定" + currentFilter.name, tag));
                    }
                }
                // Done confirms only when unlocked, whereas close always hides and reports false.
                runIfUnlocked(this::confirmAndHide);
                break;
        }
    }

    public boolean isShown() {
        return shown;
    }
}
