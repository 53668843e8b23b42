/*
 * Builds and runs a bottom panel for editing a shadow. The constructor inflates the layout into
 * the container, asks ConfigManager for preset colors, and wires the history, slider, tab and
 * button listeners. currentParams is the one mutable shadow state; the slider, swatches, color
 * picker, straw and undo/redo all write it, and changes reach the caller through
 * ShadowPanelListener.onParamsChanged. User edits are recorded in ShadowEditHistory as
 * before/after snapshots, and its undo/redo callbacks restore currentParams and refresh the UI.
 * setShadowParams must run before the slider or swatches are used, because currentParams starts
 * null.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.accordion.mockup.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.databinding.PanelEditShadowBinding;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.HistoryListener;
import prilaren.com.pack.helper.history.shadow.ShadowChangeEvent;
import prilaren.com.pack.helper.history.shadow.ShadowEditHistory;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.FontManager;
import prilaren.com.pack.utils.PanelAnimUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.colorView.ColorSwatchButton;

/**
 * 编辑模式 - 阴影控制面板
 * <p>
 * 负责 inflate、UI 事件处理、历史记录和动画，通过 ShadowPanelListener 通知调用方。
 */
public class EditShadowPanel {

    /**
     * Used to inflate the layout, create swatch views, load drawables and strings, and build the
     * dialogs.
     */
    private Context context;
    /**
     * Set true by show and false by dismissPanel; isEditing only reads it.
     */
    private boolean editing;
    /**
     * Created lazily by showToast and reused for each undo/redo message; dismissPanel closes it if
     * it exists.
     */
    private RepeatToastDialog toastDialog;

    /**
     * Root of the inflated binding; it is added to the container once and is also the view that
     * PanelAnimUtils slides in and out.
     */
    private View root;
    private PanelEditShadowBinding binding;

    // ========== 回调接口 ==========
    public interface ShadowPanelListener {
        /**
         * Called with true from show and with false from dismissPanel.
         */
        void onVisibilityChanged(boolean visible);
        /**
         * Most paths pass currentParams itself rather than a copy, so a receiver sees later
         * in-place edits; undo/redo pass the history event's before or after object instead.
         */
        void onParamsChanged(ShadowParams params);
        /**
         * show sends (true, true), and the history listener forwards its own touch notifications
         * here unchanged.
         */
        void onTouchChanged(boolean touchStart, boolean isShadow);
        /**
         * Sent after dismissPanel has already cleared history: false from the back button, true
         * from the done button.
         */
        void onConfirm(boolean apply);
        /**
         * Only startStrawMode sends true; tab switches, swatch selection, opening the picker and
         * dismissal all send false.
         */
        void onStrawModeChanged(boolean enabled);
    }

    /**
     * syncSelectedSwatch reads this to choose which swatch to highlight first.
     */
    private ShadowParams originalParams; // 初始阴影参数
    /**
     * Edited field by field by the slider, picker and swatch selection.
     */
    private ShadowParams currentParams; // 当前阴影参数

    // ========== 颜色选择 ==========
    private ColorPickerDialog colorPickerDialog;
    // 本次打开调色板时的参数快照
    private ShadowParams pickerStartParams;
    /**
     * The swatch now highlighted, which can sit in the preset row or the recent row; it seeds the
     * picker's starting color and is re-highlighted when the picker closes.
     */
    private ColorSwatchButton selectedSwatch;
    private ShadowEditHistory history;

    // 参数与色块都就绪后执行的同步回调
    private Runnable pendingRunnable;
    /**
     * Becomes true once the preset swatches have been added; it decides whether setShadowParams
     * syncs the selection at once or leaves it to addSwatches.
     */
    private boolean swatchesLaidOut = false;

    // ========== 回调 ==========
    private String sourceTag;
    /**
     * May be null; every call through it is guarded.
     */
    private ShadowPanelListener listener;

    /**
     * The binding is inflated without attaching, then added to the container explicitly.
     */
    public EditShadowPanel(Context context, ViewGroup container, ShadowEditHistory history) {
        this.context = context;
        this.container = container;
        this.history = history;
        binding = PanelEditShadowBinding.inflate(LayoutInflater.from(context), container, false);
        this.root = binding.getRoot();
        container.addView(this.root);
        // The empty click listener makes the root clickable, so taps on the panel's empty space
        // are consumed instead of reaching views behind it.
        this.root.setOnClickListener(v -> {
        });

        // setupSwatchRow runs first, so the preset-color request is already pending when the
        // listeners are wired.
        initViews();
    }

    private void bindListeners() {
        // 历史
        history.setHistoryListener(new HistoryListener<ShadowChangeEvent>() {
            @Override
            public void onRedo(ShadowChangeEvent e) {
                // Rebuilds currentParams from the redone state; for a color event the matching
                // swatch is then reselected, and only after that is the listener told.
                currentParams = new ShadowParams(e.after);
                // type 1 为颜色变更
                if (e.type == 1){
                    // An existing preset or recent swatch is selected with notify. An unknown
                    // color goes to the straw preview and the front of the recent row without
                    // notify, because onParamsChanged follows below anyway.
                    ColorSwatchButton swatch = findSwatch(e.after.color);
                    if (swatch != null) {
                        selectAndNotify(swatch);
                    } else {
                        updateStrawColor(e.after.color);
                        selectColorInternal(e.after.color, false, false);
                    }
                }

                if (listener != null) {
                    listener.onParamsChanged(e.after);
                }
                // Puts the restored value of the active slider field on the seekbar; on the color
                // tab this shows 0.
                refreshSlider();
            }

            @Override
            public void onTouchChanged(boolean isTouchStart, boolean touchShadow) {
                if (listener != null) {
                    listener.onTouchChanged(isTouchStart, touchShadow);
                }
            }

            @Override
            public void onUndo(ShadowChangeEvent e) {
                // Mirror of onRedo, restoring the event's before state.
                currentParams = new ShadowParams(e.before);
                if (e.type == 1){
                    ColorSwatchButton swatch = findSwatch(e.before.color);
                    if (swatch != null) {
                        selectAndNotify(swatch);
                    }else {
                        updateStrawColor(e.before.color);
                        selectColorInternal(e.before.color, false, false);
                    }
                }
                if (listener != null) {
                    listener.onParamsChanged(e.before);
                }
                refreshSlider();
            }
        });
        // Slider
        binding.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Snapshot taken when a drag begins; it becomes the before state of the single history
            // entry recorded when the drag ends.
            ShadowParams start;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also runs when refreshSlider sets progress in code, where it writes back
                // the same value; only user drags notify. Example: dragging on the offset tab to
                // 40 sets offsetPro to 40, shows "40" and calls onParamsChanged.
                applyProgressToParams(progress);
                binding.tvValue.setText(progress + "");
                if (!fromUser) return;

                if (listener != null) {
                    listener.onParamsChanged(currentParams);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                start = new ShadowParams(currentParams);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One entry per drag, from the touch-start snapshot to the final params. On the
                // color tab the index is -1 and nothing is recorded.
                int cur = getActiveTabIndex();
                if (cur == -1) return;
                history.recordParamChange(cur, start, new ShadowParams(currentParams));
            }
        });
        // Button
        binding.ivBack.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);
        binding.ivModulation.setOnClickListener(this::onClick);
        binding.tabStraw.setOnClickListener(this::onClick);
        binding.tabColor.setOnClickListener(v -> onTabSelected(v));
        binding.tabBlur.setOnClickListener(v -> onTabSelected(v));
        binding.tabAngle.setOnClickListener(v -> onTabSelected(v));
        binding.tabOffset.setOnClickListener(v -> onTabSelected(v));
        binding.tabOpacity.setOnClickListener(v -> onTabSelected(v));
    }

    private void bindFont() {
        binding.tvTitle.setTypeface(FontManager.getInstance().getTypeface());
    }

    // ========== 颜色选择 ==========

    private void onSwatchTapped(View v) {
        ShadowParams start = new ShadowParams(currentParams);
        selectAndNotify((ColorSwatchButton) v);
        history.recordColorChange(start, new ShadowParams(currentParams));
    }

    /**
     * 颜色按钮点击：选中并记录历史
     */
    private void onSwatchClicked(View v) {
        // The snapshot is taken before selectAndNotify writes the swatch color into currentParams,
        // so the history entry holds the real before and after colors.
        ShadowParams start = new ShadowParams(currentParams);
        selectAndNotify((ColorSwatchButton) v);
        history.recordColorChange(start, new ShadowParams(currentParams));
    }

    /**
     * Runs on the UI thread and appends one preset swatch per color, using the shared layout
     * params.
     */
    private void addSwatches(List<Integer> colors, LinearLayout.LayoutParams lp) {
        // 创建颜色色块按钮
        for (int i = 0; i < colors.size(); i++) {
            ColorSwatchButton view = new ColorSwatchButton(context);
            view.setColor(colors.get(i));
            view.setOnClickListener(v -> onSwatchClicked(v));
            binding.colorLayout.addView(view, lp);
        }
        if (pendingRunnable != null) {
            // A pending selection sync is posted rather than run inline, so it runs on a later
            // UI-thread pass after these swatches are added.
            binding.colorLayout.post(pendingRunnable);
        }
        swatchesLaidOut = true;
    }

    private void postAddSwatches(LinearLayout.LayoutParams lp, List<Integer> colors) {
        // Views may only be changed on the UI thread, so the swatches are added there whatever
        // thread the config callback uses.
        ThreadUtils.runOnUiThread(() -> addSwatches(colors, lp));
    }

    /**
     * Highlights the preset swatch whose color equals originalParams.color, without animating or
     * notifying.
     */
    private void syncSelectedSwatch() {
        for (int i = 0; i < binding.colorLayout.getChildCount(); i++) {
            View child = binding.colorLayout.getChildAt(i);
            if (child instanceof ColorSwatchButton) {
                ColorSwatchButton swatch = (ColorSwatchButton) child;
                if (swatch.getColor() == originalParams.color) {
                    applySwatchSelection(swatch, false, false);
                    selectedSwatch = swatch;
                    return;
                }
            }
        }
        // No preset matched, so the original color is placed at the front of the recent row and
        // selected there instead.
        selectColorInternal(originalParams.color, false, false);
        pendingRunnable = null;
    }

    // ========== 调色板 ==========

    private void showColorPicker() {
        // Straw mode is switched off before the picker opens.
        if (listener != null) {
            listener.onStrawModeChanged(false);
        }
        // A fresh snapshot each time the picker opens, so one picker session records a single
        // entry from the state at opening.
        pickerStartParams = new ShadowParams(currentParams);

        // The dialog is built once and reused; its callbacks read pickerStartParams and
        // currentParams when they fire, so they always see the current session.
        if (colorPickerDialog == null) {
            colorPickerDialog = new ColorPickerDialog.Builder(context, 0)
                    .setCancelable(true)
                    .setListener(new ColorPickerDialog.ColorChangeListener() {
                        @Override
                        public void onColorPreview(int color) {
                            // Previews change the shadow live without touching history. Only
                            // onColorSelected, or a dismiss with hasSelect true, records a change.
                            currentParams.color = color;
                            if (listener != null) {
                                listener.onParamsChanged(currentParams);
                            }
                        }

                        // Behaves like onColorPreview: the color is written in place and pushed to
                        // the listener without a history entry.
                        @Override
                        public void onColorChanging(int color) {
                            currentParams.color = color;
                            if (listener != null) {
                                listener.onParamsChanged(currentParams);
                            }
                        }

                        @Override
                        public void onColorSelected(int color) {
                            // Moves the color to the front of the recent row with animation but no
                            // notify; the selection writes it into currentParams before the change
                            // is recorded.
                            selectColorInternal(color, true, false);
                            history.recordColorChange(pickerStartParams, new ShadowParams(currentParams));
                        }

                        @Override
                        public void onDismiss(boolean hasSelect, int color) {
                            if (hasSelect) {
                                selectColorInternal(color, true, false);
                                history.recordColorChange(pickerStartParams, new ShadowParams(currentParams));
                            }
                            // 恢复选中色块的高亮
                            if (selectedSwatch != null) {
                                // The highlight was removed in onClick when the picker opened; it
                                // is restored here even when nothing was chosen.
                                applySwatchSelection(selectedSwatch, true, false);
                            }
                        }
                    }).build();
        }

        // The picker opens on the highlighted swatch's color; with no swatch it keeps whatever
        // color it had before.
        if (selectedSwatch != null) {
            colorPickerDialog.setColor(selectedSwatch.getColor());
        }
        colorPickerDialog.show();
    }


    // ========== 吸色 ==========
    private void startStrawMode() {
        // Only tells the listener to start picking; the picked color comes back through applyColor
        // and updateStrawColor.
        if (listener != null) {
            listener.onStrawModeChanged(true);
        }
    }

    /**
     * updateSelectedTab indexes this by tab position minus one, so the tab child at position 0
     * never changes the icon.
     */
    private int[] tabIconIds = new int[]{
            R.drawable.adjust_graphic_icon_shadow,
            R.drawable.adjust_icon_angle,
            R.drawable.adjust_icon_blur,
            R.drawable.edit_icon_transparency,
    };

    // tab 名字
    private int[] tabLabelIds = new int[]{
            R.string.SHADOW,
            R.string.OFFSET,
            R.string.ANGLE,
            R.string.BLUR,
            R.string.NO_OPACITY,
    };

    /**
     * Finds the first selected child of tabMenu and sets the title, plus the icon for positions 1
     * to 4. Example: position 2 shows tabIconIds[1] and tabLabelIds[2].
     */
    private void updateSelectedTab() {
        for (int i = 0; i < binding.tabMenu.getChildCount(); i++) {
            View view = binding.tabMenu.getChildAt(i);
            if (view.isSelected()) {
                if (i >= 1 && i <= tabIconIds.length) {
                    binding.ivIcon.setImageResource(tabIconIds[i - 1]);
                }
                binding.tvTitle.setText(tabLabelIds[i]);
                return;
            }
        }
    }

    private void refreshSlider() {
        int value = getCurrentProgress();

        // setProgress fires onProgressChanged with fromUser false, which writes the same value
        // back and does not notify.
        binding.seekbar.setProgress(value);
        binding.tvValue.setText(String.valueOf(value));
    }

    private void applyProgressToParams(int progress) {
        // Exactly one field is written, chosen by the selected tab; on the color tab nothing
        // changes.
        if (binding.tabOffset.isSelected()) {
            currentParams.offsetPro = progress;
        } else if (binding.tabAngle.isSelected()) {
            currentParams.anglePro = progress;
        } else if (binding.tabOpacity.isSelected()) {
            currentParams.opacityPro = progress;
        } else if (binding.tabBlur.isSelected()) {
            currentParams.blurPro = progress;
        }
    }

    // ========== 公开方法 ==========

    /**
     * 面板是否正在编辑阴影
     */
    public boolean isEditing() {
        return editing;
    }

    public void onRedo() {
        // A false result means there is nothing to redo. On success, the history listener's onRedo
        // updates the panel.
        if (!history.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    public void onUndo() {
        if (!history.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    /**
     * 吸色后设置颜色（写入历史）
     */
    public void applyColor(int color) {
        // 吸色流程：先快照当前状态（before），再复制一份并改颜色（after），最后统一记录一次
        ShadowParams before = new ShadowParams(currentParams);
        ShadowParams after = new ShadowParams(currentParams);
        after.color = color;
        // currentParams itself is left unchanged here; only the history entry carries the new
        // color.
        history.recordColorChange(before, after);
    }

    /**
     * 设置来源（用于埋点）
     */
    public void setSourceTag(String tag) {
        this.sourceTag = tag;
    }

    /**
     * 设置阴影参数（初始化）
     */
    public void setShadowParams(ShadowParams params) {
        // With null, the original becomes a no-shadow params and current a default one; the
        // listener is notified and an init entry is recorded. Non-null params set both states with
        // no notify and no history entry.
        if (params == null) {
            originalParams = ShadowParams.createNoneShadowParams();
            currentParams = new ShadowParams();
            if (listener != null) {
                listener.onParamsChanged(new ShadowParams(currentParams));
            }
            history.recordInit(new ShadowParams(originalParams), new ShadowParams(currentParams));
        } else {
            originalParams = new ShadowParams(params);
            currentParams = new ShadowParams(params);
        }
        // Run now if the presets are already in place; otherwise addSwatches posts it once they
        // arrive.
        pendingRunnable = this::syncSelectedSwatch;
        if (swatchesLaidOut) {
            pendingRunnable.run();
        }
        refreshSlider();
    }

    public void setListener(ShadowPanelListener listener) {
        this.listener = listener;
    }

    /**
     * 外部通知 straw 颜色
     */
    public void updateStrawColor(int color) {
        // White uses a different straw icon resource from every other color.
        if (color == Color.WHITE) {
            binding.ivStraw.setImageResource(R.drawable.editi_color_icon_straw12);
        } else {
            binding.ivStraw.setImageResource(R.drawable.editi_color_icon_straw);
        }
        binding.strawBg.setColor(color);
    }

    /**
     * 显示面板
     */
    public void show() {
        // The color tab is selected again on every show, and the panel then slides up by its fixed
        // height.
        editing = true;
        if (listener != null) {
            listener.onVisibilityChanged(true);
            listener.onTouchChanged(true, true);
        }
        onTabSelected(binding.tabColor);
        PanelAnimUtils.slideIn(root, 0, getPanelHeight());
    }

    /**
     * Inserts a 35dp swatch with 2dp side margins at the front of the recent row, wired to
     * onSwatchTapped.
     */
    public ColorSwatchButton addSwatch(int color) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dp(35.0f), DensityUtils.dp(35.0f));
        ColorSwatchButton view = new ColorSwatchButton(context);
        view.setColor(color);
        lp.setMargins(DensityUtils.dp(2.0f), 0, DensityUtils.dp(2.0f), 0);
        binding.newColorLayout.addView(view, 0, lp);
        view.setOnClickListener((v) -> onSwatchTapped(v));
        return view;
    }

    public void selectColor(int color, boolean animate) {
        selectColorInternal(color, animate, true);
    }

    /**
     * Works on the recent row only: preset colors are not checked. A new color goes to the front,
     * and the row is trimmed to five. An existing color rotates to the front: for [A,B,C] and
     * color B, the colors become [B,A,C]. The first swatch is then selected.
     */
    public void selectColorInternal(int color, boolean animate, boolean notify) {
        boolean exists = false;
        List<ColorSwatchButton> swatches = collectSwatches();
        for (ColorSwatchButton swatch : swatches) {
            if (swatch.getColor() == color) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            // 新颜色插到最前，最多保留 5 个
            swatches.add(0, addSwatch(color));
            if (swatches.size() > 5) {
                // swatches now holds the new front swatch plus the old ones, so the sixth and last
                // view is the one removed.
                binding.newColorLayout.removeView(swatches.get(swatches.size() - 1));
            }
        } else {
            int lastColor = color;
            // Each color moves one place right until the chosen color's old slot is filled; the
            // views keep their places and only their colors change.
            for (int i = 0; i < swatches.size(); i++) {
                int c = swatches.get(i).getColor();
                swatches.get(i).setColor(lastColor);
                lastColor = c;
                if (c == color)
                    break;
            }
        }

        applySwatchSelection(swatches.get(0), animate, notify);
    }

    public void onClick(View v) {
        int id = v.getId();

        // Back and done each log an analytics event labelled with sourceTag, dismiss the panel,
        // then report whether to apply.
        if (id == R.id.ivBack) {
            EventTracker.track(
                    "\u7f16\u8f91\u9875\u9762",
                    String.format("\u7f16\u4e8c_%s_\u9634\u5f71_\u53d6\u6d88", sourceTag)
            );
            dismissPanel();
            if (listener != null) {
                listener.onConfirm(false);
            }
        } else if (id == R.id.ivDone) {
            EventTracker.track(
                    "\u7f16\u8f91\u9875\u9762",
                    String.format("\u7f16\u4e8c_%s_\u9634\u5f71_\u786e\u5b9a", sourceTag)
            );
            dismissPanel();
            if (listener != null) {
                listener.onConfirm(true);
            }
        } else if (id == R.id.ivModulation) {
            // Only the visual highlight is cleared; selectedSwatch keeps its value, so the picker
            // starts from that color and onDismiss can restore it.
            if (selectedSwatch != null) {
                selectedSwatch.setSelected(false);
            }
            binding.ivStrawSelect.setVisibility(View.INVISIBLE);
            showColorPicker();
        } else if (id == R.id.tabStraw) {
            if (selectedSwatch != null) {
                selectedSwatch.setSelected(false);
            }
            binding.ivStrawSelect.setVisibility(View.VISIBLE);
            startStrawMode();
        }
    }

    /**
     * Presets are searched first, so a color in both rows resolves to its preset swatch.
     */
    public @Nullable
    ColorSwatchButton findSwatch(int color) {
        for (int i = 0; i < binding.colorLayout.getChildCount(); i++) {
            View child = binding.colorLayout.getChildAt(i);
            if (child instanceof ColorSwatchButton) {
                ColorSwatchButton swatch = (ColorSwatchButton) child;
                if (swatch.getColor() == color) {
                    return swatch;
                }
            }
        }
        for (int i = 0; i < binding.newColorLayout.getChildCount(); i++) {
            View child = binding.newColorLayout.getChildAt(i);
            if (child instanceof ColorSwatchButton) {
                ColorSwatchButton swatch = (ColorSwatchButton) child;
                if (swatch.getColor() == color) {
                    return swatch;
                }
            }
        }
        return null;
    }

    /**
     * 获取面板高度
     */
    public int getPanelHeight() {
        // The same fixed 175dp height is used for both the slide-in and the slide-out.
        return DensityUtils.dp(175.0f);
    }

    /**
     * 隐藏面板并清理资源
     */
    public void dismissPanel() {
        editing = false;
        if (listener != null) {
            listener.onVisibilityChanged(false);
            listener.onStrawModeChanged(false);
        }
        if (toastDialog != null) {
            toastDialog.dismiss();
        }

        // History is cleared, so undo and redo can't reach edits from an earlier session.
        if (history != null) {
            history.clear();
        }
        PanelAnimUtils.slideOut(root, getPanelHeight(), 0);
    }

    // ========== Toast ==========

    private void showToast(String msg) {
        if (toastDialog == null) {
            toastDialog = new RepeatToastDialog(context);
        }
        toastDialog.showText(msg);
    }

    private void onTabSelected(View v) {
        // Leaving the color tab turns straw mode off.
        if (binding.tabColor.isSelected() && v != binding.tabColor) {
            if (listener != null) {
                listener.onStrawModeChanged(false);
            }
        }

        updateTabState(binding.tabColor, v);
        updateTabState(binding.tabOffset, v);
        updateTabState(binding.tabAngle, v);
        updateTabState(binding.tabBlur, v);
        updateTabState(binding.tabOpacity, v);

        updateSelectedTab();

        if (binding.tabColor.isSelected()) {
            binding.llSeekbar.setVisibility(View.GONE);
            binding.llColor.setVisibility(View.VISIBLE);
            // Returning to the color tab re-highlights and scrolls to the current swatch without
            // notifying.
            applySwatchSelection(selectedSwatch, false, false);
        } else {
            binding.llColor.setVisibility(View.GONE);
            binding.llSeekbar.setVisibility(View.VISIBLE);
            refreshSlider();
        }
    }

    private void updateTabState(TextView tab, View activeTab) {
        // Only the tab that was tapped gets the selected state and the bottom indicator drawable.
        tab.setSelected(tab == activeTab);
        if (tab.isSelected()) {
            if (context == null) {
                tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                return;
            }
            Drawable indicator = context.getDrawable(R.drawable.edit_color_icon_list_bar);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicator);
        } else {
            tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void selectAndNotify(@NonNull ColorSwatchButton view) {
        applySwatchSelection(view, true, true);
    }

    private void applySwatchSelection(@NonNull ColorSwatchButton view, boolean animate, boolean notify) {
        // Any selection hides the straw marker and always turns straw mode off, even when notify
        // is false.
        binding.ivStrawSelect.setVisibility(View.INVISIBLE);
        if (selectedSwatch != null) {
            selectedSwatch.setSelected(false);
        }

        if (view != null) {
            view.setSelected(true);
            selectedSwatch = view;
            // The chosen swatch's color becomes currentParams.color; this is how every swatch
            // selection changes the shadow color.
            currentParams.color = view.getColor();
            float parentX = 0;
            if (view.getParent() instanceof ViewGroup) {
                // The swatch's x is relative to its own row, so the row's x is added to scroll
                // llColor to the swatch's position.
                parentX = ((ViewGroup) view.getParent()).getX();
            }
            PanelAnimUtils.smoothScrollTo(binding.llColor, (int) (view.getX() + parentX), animate);
        }
        if (listener != null) {
            if (notify) {
                listener.onParamsChanged(currentParams);
            }
            listener.onStrawModeChanged(false);
        }
    }

    // ========== 辅助 ==========

    private int getCurrentProgress() {
        if (binding.tabOffset.isSelected()) {
            return currentParams.offsetPro;
        } else if (binding.tabAngle.isSelected()) {
            return currentParams.anglePro;
        } else if (binding.tabOpacity.isSelected()) {
            return currentParams.opacityPro;
        } else if (binding.tabBlur.isSelected()) {
            return currentParams.blurPro;
        }
        return 0;
    }

    /**
     * Collects only the recent row, front first; selectColorInternal depends on this order.
     */
    private List<ColorSwatchButton> collectSwatches() {
        List<ColorSwatchButton> swatches = new ArrayList<>();
        for (int i = 0; i < binding.newColorLayout.getChildCount(); i++) {
            View child = binding.newColorLayout.getChildAt(i);
            if (child instanceof ColorSwatchButton) {
                swatches.add((ColorSwatchButton) child);
            }
        }
        return swatches;
    }

    /**
     * Each slider tab has a fixed code from 2 to 5, passed to recordParamChange; -1 means the
     * color tab is active.
     */
    private int getActiveTabIndex() {
        if (binding.tabOffset.isSelected()) {
            return 2;
        } else if (binding.tabAngle.isSelected()) {
            return 3;
        }  else if (binding.tabBlur.isSelected()) {
            return 4;
        } else if (binding.tabOpacity.isSelected()) {
            return 5;
        }
        return -1;
    }

    private ViewGroup container;

    private void initViews() {
        setupSwatchRow();
        bindFont();
        bindListeners();
    }

    private void setupSwatchRow() {
        // 色块按钮通用参数
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                DensityUtils.dp(35.0f), DensityUtils.dp(35.0f));
        lp.setMargins(DensityUtils.dp(2.0f), 0, DensityUtils.dp(2.0f), 0);

        // Default straw background color, shown until updateStrawColor sets another.
        binding.strawBg.setColor(0xFF535353);
        // The swatches arrive through a callback and are added on the UI thread, so they can
        // appear after setShadowParams has run.
        ConfigManager.getInstance().getColors((colors) -> postAddSwatches(lp, colors));
    }
}
