/*
 * Runs a bottom panel with two horizontal lists: a tab row of template groups and one flat list
 * holding every group's templates, kept in step so the selected tab follows the visible or open
 * template. Groups arrive through a ConfigManager callback and are applied on the UI thread; a
 * template set through setPendingProject and a scroll-time preload queued before then are replayed
 * once they land. Tapping a template opens it through the listener, or first asks for confirmation
 * when the listener reports unsaved edits. Thumbnails for visible items are requested from
 * ThumbnailCache, which is trimmed to items near the viewport, and the shown flag set by show and
 * hide gates single-item refreshes.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accordion.mockup.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.adapter.itemdecoration.HorizontalDecoration;
import prilaren.com.pack.adapter.tab.NormalTabAdapter;
import prilaren.com.pack.adapter.template.TemplateListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.databinding.PanelTemplateMockupBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.preview.ThumbnailCache;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.PanelAnimUtils;
import prilaren.com.pack.utils.ThreadUtils;

public class TemplatePanel {

    private Context context;
    private ViewGroup parentView;
    private PanelTemplateMockupBinding binding;
    private View rootView;

    private TemplateListAdapter templateAdapter;
    private NormalTabAdapter<TemplateGroup> tabAdapter;

    private boolean enabled = true;
    private boolean shown;

    private AskDialog askDialog;
    private RepeatToastDialog toastDialog;

    /**
     * Template asked for before the groups loaded; applyTemplates selects it and its tab, then
     * clears it.
     */
    private TemplateProject pendingProject;
    /**
     * The template the editor shows.
     */
    private TemplateProject openProject;
    /**
     * Set once applyTemplates has run; setPendingProject and onScrollToPosition act at once only
     * when it is true, otherwise they defer.
     */
    private boolean dataLoaded = false;
    /**
     * True from the start of a user drag until the template list goes idle; it decides how the
     * scroll listener picks the tab.
     */
    private boolean dragged;
    /**
     * Preload queued by onScrollToPosition before data loaded; applyTemplates posts it to the
     * template list and drops it.
     */
    private Runnable pendingAction;

    private TemplatePanelListener listener;

    public interface TemplatePanelListener {
        void onVisibilityChanged(boolean visible);

        void onTemplateChosen(TemplateProject project);

        void clearSelection();

        boolean hasUnsavedEdits();
    }

    public TemplatePanel(Context ctx, ViewGroup parent) {
        this.context = ctx;
        this.parentView = parent;
        binding = PanelTemplateMockupBinding.inflate(LayoutInflater.from(ctx), parent, false);
        rootView = binding.getRoot();
        parent.addView(rootView);
        // A click listener makes the root clickable, so taps on the panel background are consumed
        // instead of reaching views beneath it.
        rootView.setOnClickListener(v -> {
        });
        initialize();
    }

    /**
     * Flattens the groups in order, so a template's position equals the sizes of all earlier
     * groups plus its index within its own group; groupIndexAt and scrollToGroup rely on that
     * layout. If several groups carry the pending category name, the last one keeps the tab
     * selection.
     */
    private void applyTemplates(List<TemplateGroup> list) {
        tabAdapter.setData(list);
        List<TemplateProject> allTemplates = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TemplateGroup group = list.get(i);
            allTemplates.addAll(group.templates);
            TemplateProject pending = pendingProject;
            if (pending != null && group.name.equals(pending.categoryName)) {
                tabAdapter.setSelectedPosition(i);
                binding.rvTab.scrollToPosition(i);
            }
        }
        templateAdapter.setData(allTemplates);
        dataLoaded = true;
        // Selection comes after setData so the adapter already holds the pending template.
        if (pendingProject != null) {
            templateAdapter.setSelected(pendingProject, true);
            pendingProject = null;
        }
        if (pendingAction != null) {
            // Posting lets the list lay out the new data first, so visible positions are valid
            // when the preload runs.
            binding.rvTemplate.post(pendingAction);
            pendingAction = null;
        }
    }

    private void onTemplatesReceived(List<TemplateGroup> list) {
        // The callback thread is not fixed, and adapters and views must only be touched on the UI
        // thread.
        ThreadUtils.runOnUiThread(() -> applyTemplates(list));
    }

    private void refreshItem(int pos) {
        // While hidden no single item is refreshed; hide and refreshPanel notify the whole list
        // instead.
        if (shown)
            templateAdapter.notifyItemChanged(pos);
    }

    /**
     * The readiness flag from the thumbnail callback is ignored; the row is simply rebound.
     */
    private void onItemUpdated(int pos, Boolean needsAnim) {
        ThreadUtils.runOnUiThread(() -> refreshItem(pos));
    }

    /**
     * Finds the group's first position by summing earlier group sizes: with sizes 4, 6 and 5, the
     * third group starts at 10. Groups are matched by identity, so an unknown group scrolls to the
     * total count.
     */
    private void scrollToGroup(TemplateGroup group) {
        if (tabAdapter.getData() == null)
            return;

        int topIndex = 0;
        for (TemplateGroup g : tabAdapter.getData()) {
            if (g == group) break;
            topIndex += g.templates.size();
        }
        ((LinearLayoutManager) binding.rvTemplate.getLayoutManager())
                .scrollToPositionWithOffset(topIndex, 0);
        // Rebinds every row now and requests visible thumbnails 200 ms later, after the jump has
        // settled.
        refreshDelayed(200, true);
    }

    private void showSwitchConfirm(TemplateProject project) {
        EventTracker.track("编辑页面","模板_确认弹窗_触发");
        if (askDialog == null) {
            askDialog = new AskDialog(context);
            askDialog.setMessage(context.getString(R.string.switch_template_dialog_tips));
            askDialog.setConfirmText(context.getString(R.string.Yes));
            askDialog.setCancelText(context.getString(R.string.Cancel));
        }
        askDialog.setListener(new AskDialog.AskDialogListener() {
            @Override
            public void onConfirm() {
                EventTracker.track("编辑页面","模板_确认弹窗_确定");
                // The template is handed over only when updateDownloadState returns true, while
                // clearSelection runs either way before the dialog closes.
                if (project.updateDownloadState()) {
                    if (listener != null) {
                        listener.clearSelection();
                        listener.onTemplateChosen(project);
                    }
                }
                if (listener != null) {
                    listener.clearSelection();
                }
                askDialog.dismiss();
            }

            @Override
            public void onCancel() {
                EventTracker.track("编辑页面","模板_确认弹窗_取消");
                // Clears the adapter's confirmed-selection flag so the tapped item is not treated
                // as chosen.
                templateAdapter.setSelectConfirmed(false);
                askDialog.dismiss();
            }
        });
        askDialog.show();
    }

    private void dismissAskDialog() {
        if (askDialog != null && askDialog.isShowing())
            askDialog.dismiss();
    }

    /**
     * Returns the group whose cumulative size first exceeds the position: with sizes 4 and 6,
     * position 3 gives 0, position 4 gives 1, and 10 or more gives -1.
     */
    private int groupIndexAt(int position) {
        List<TemplateGroup> groups = tabAdapter.getData();
        if (groups == null)
            return -1;
        int sum = 0;
        for (int i = 0; i < groups.size(); i++) {
            sum += groups.get(i).templates.size();
            if (sum > position) return i;
        }
        return -1;
    }

    /**
     * Matches by category name; a null project, no match or no data all fall back to the first
     * tab.
     */
    private int groupIndexOf(TemplateProject project) {
        List<TemplateGroup> groups = tabAdapter.getData();
        if (groups == null)
            return 0;
        for (int i = 0; i < groups.size(); i++) {
            TemplateGroup group = groups.get(i);
            if (project != null && group.name.equals(project.categoryName))
                return i;
        }
        return 0;
    }

    private void initialize() {
        setupLists();
        observeTemplates();
        bindBackButton();
    }

    private void observeTemplates() {
        ConfigManager.getInstance().getTemplateGroups(this::onTemplatesReceived);
    }

    private void bindBackButton() {
        binding.tabBack.setOnClickListener(this::onClick);
    }

    /**
     * ModelTemplate entries get no thumbnail request; for others the ready callback rebinds the
     * row at the given position.
     */
    private void requestPreview(TemplateProject project, int position) {
        if (project.template instanceof ModelTemplate)
            return;
        ThumbnailCache.getInstance()
                .requestThumbnail(project, ready -> onItemUpdated(position, ready));
    }

    private void setupLists() {
        tabAdapter = new NormalTabAdapter<>(TemplateGroup::getLcName);
        tabAdapter.setOnTabSelectListener(new NormalTabAdapter.OnTabSelectListener<TemplateGroup>() {
            @Override
            public boolean shouldSelect(int pos, TemplateGroup item) {
                return true;
            }

            @Override
            public void onSelect(int pos, TemplateGroup item) {
                scrollToGroup(item);
            }
        });
        tabAdapter.setItemPadding(DensityUtils.dp(10.0F));
        LinearLayoutManager tabLayout = new LinearLayoutManager(context);
        tabLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvTab.setLayoutManager(tabLayout);
        binding.rvTab.setAdapter(tabAdapter);
        binding.rvTab.addItemDecoration(
                new HorizontalDecoration(DensityUtils.dp(15.0F), true));

        templateAdapter = new TemplateListAdapter(context,
                new TemplateListAdapter.TemplateItemListener() {

                    private void preloadAll() {
                        preloadVisible(false);
                    }

                    @Override
                    public void onDownloadFinished(TemplateProject project, int position, boolean touch) {
                        requestPreview(project, position);
                        if (askDialog != null && askDialog.isShowing())
                            return;
                        if (listener != null && touch) {
                            listener.clearSelection();
                            listener.onTemplateChosen(project);
                        }
                    }

                    @Override
                    public void onTemplateClick(TemplateProject project, int position) {
                        // The template already open is kept as it is.
                        if (openProject != null && project.templateId == openProject.templateId)
                            return;
                        boolean hasEdits = listener != null && listener.hasUnsavedEdits();

                        // Closes any earlier dialog before this tap decides whether to ask again.
                        dismissAskDialog();

                        if (hasEdits) {
                            showSwitchConfirm(project);
                        } else {
                            if (project.updateDownloadState() && listener != null) {
                                listener.clearSelection();
                                listener.onTemplateChosen(project);
                            }
                        }

                        // Tab and both lists move to the tapped template even when the switch
                        // waits for confirmation or the download is not ready.
                        int tabIdx = groupIndexOf(project);
                        tabAdapter.setSelectedPosition(tabIdx);
                        PanelAnimUtils.scrollToPosition(binding.rvTemplate, position, true);
                        PanelAnimUtils.scrollToPosition(binding.rvTab, tabIdx, true);
                    }

                    @Override
                    public boolean isEnabled() {
                        return enabled;
                    }

                    @Override
                    public void onScrollToPosition(int position) {
                        PanelAnimUtils.scrollToPosition(binding.rvTemplate, position, true);

                        // The tab follows the group containing the target position.
                        int tabIdx = groupIndexAt(position);
                        tabAdapter.setSelectedPosition(tabIdx);
                        PanelAnimUtils.scrollToPosition(binding.rvTab, tabIdx, true);
                        // Before data is loaded there are no rows to preload, so the preload is
                        // queued for applyTemplates.
                        if (!dataLoaded) {
                            pendingAction = () -> preloadAll();
                        } else {
                            refreshDelayed(200, false);
                            pendingAction = null;
                        }
                    }
                });

        LinearLayoutManager templateLayout = new LinearLayoutManager(context);
        templateLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvTemplate.setLayoutManager(templateLayout);
        binding.rvTemplate.setAdapter(templateAdapter);

        binding.rvTemplate.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                super.onScrollStateChanged(view, state);

                // After the user drags the list, the tab follows the first visible template until
                // the list stops; on other scrolls it shows the open template's group.
                if (state == RecyclerView.SCROLL_STATE_DRAGGING)
                    dragged = true;
                LinearLayoutManager lm = (LinearLayoutManager) view.getLayoutManager();
                // A drag shows the group of the first visible template; settling or programmatic
                // scrolls show the open template's group.
                int tabIdx = dragged ? groupIndexAt(lm.findFirstVisibleItemPosition()) : groupIndexOf(openProject);
                tabAdapter.setSelectedPosition(tabIdx);
                binding.rvTab.scrollToPosition(tabIdx);

                // Idle ends the drag and loads thumbnails for what is now on screen.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    dragged = false;
                    refreshVisible();
                }
            }

            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);
            }
        });
    }

    public void refreshVisible() {
        preloadVisible(false);
    }

    /**
     * Keeps cached thumbnails for visible items plus three on each side, e.g. visible 5..8 keeps
     * 2..11, clamped to the list end; pending requests are cancelled before the visible ones are
     * requested again. With nothing visible both positions are -1, so no request is made.
     */
    public void preloadVisible(boolean refreshAll) {
        LinearLayoutManager lm = (LinearLayoutManager) binding.rvTemplate.getLayoutManager();
        if (lm == null)
            return;

        List<TemplateProject> items = templateAdapter.getData();
        if (items == null)
            return;

        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();
        // keep thumbnails of the visible items plus three on each side
        int start = Math.max(0, first - 3);
        int end = Math.min(last + 3, items.size() - 1);

        List<Integer> keepIds = new ArrayList<>();
        for (int i = start; i <= end; i++)
            keepIds.add(items.get(i).templateId);
        ThumbnailCache.getInstance().trimCache(keepIds);
        ThumbnailCache.getInstance().cancelPending();

        if (refreshAll)
            templateAdapter.notifyDataSetChanged();
        for (int i = Math.max(first, 0); i <= last; i++)
            requestPreview(items.get(i), i);
    }

    /**
     * The full rebind, when asked for, happens at once; the thumbnail pass waits for the delay.
     */
    public void refreshDelayed(long delay, boolean refreshAll) {
        if (refreshAll)
            templateAdapter.notifyDataSetChanged();
        binding.rvTemplate.postDelayed(this::refreshVisible, delay);
    }

    public void notifyDataChanged() {
        templateAdapter.notifyDataSetChanged();
    }

    /**
     * The cache is cleared even when hidden; when shown every row rebinds, and only force
     * re-requests visible thumbnails.
     */
    public void refreshPanel(boolean force) {
        ThumbnailCache.getInstance().clearAll();

        if (!shown)
            return;

        LinearLayoutManager lm = (LinearLayoutManager) binding.rvTemplate.getLayoutManager();
        if (lm == null)
            return;

        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();
        List<TemplateProject> items = templateAdapter.getData();
        if (items == null)
            return;

        templateAdapter.notifyDataSetChanged();
        if (force) {
            for (int i = Math.max(first, 0); i <= last; i++)
                requestPreview(items.get(i), i);
        }
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void setListener(TemplatePanelListener listener) {
        this.listener = listener;
    }

    /**
     * The open template is always recorded for tab syncing; its selection is applied now or
     * deferred to applyTemplates depending on dataLoaded.
     */
    public void setPendingProject(TemplateProject project) {
        openProject = project;
        if (!dataLoaded) {
            pendingProject = project;
            return;
        }
        pendingProject = null;
        if (templateAdapter != null)
            templateAdapter.setSelected(project, true);
    }

    public void show() {
        shown = true;
        if (listener != null)
            listener.onVisibilityChanged(true);
        // Slides the panel in across its fixed height.
        PanelAnimUtils.slideIn(rootView, 0, getPanelHeight());
    }

    /**
     * Back hides the panel, unless the panel takes no taps (setEnabled(false)).
     */
    public void onClick(View view) {
        if (view.getId() == R.id.tabBack && enabled)
            hide();
    }

    public int getPanelHeight() {
        return DensityUtils.dp(135.0F);
    }

    /**
     * Marks the panel hidden first so late thumbnail callbacks stop rebinding rows, closes both
     * dialogs, slides out, then clears the cache and rebinds so rows drop their thumbnails.
     */
    public void hide() {
        shown = false;
        if (listener != null)
            listener.onVisibilityChanged(false);
        if (toastDialog != null)
            toastDialog.dismiss();
        dismissAskDialog();
        PanelAnimUtils.slideOut(rootView, getPanelHeight(), 0);
        ThumbnailCache.getInstance().clearAll();
        templateAdapter.notifyDataSetChanged();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShown() {
        return shown;
    }
}
