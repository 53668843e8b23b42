/*
 * Edits an outline's color and size in a slide-in panel and reports each change through
 * OutlinePanelListener.onParamsChanged. Colors come from four sources: a palette row filled
 * asynchronously from ConfigManager, a row of up to five recent custom colors kept newest-first, a
 * color picker dialog, or straw mode, which the panel only signals to the listener. Size comes
 * from a seek bar. currentParams holds the live state, and each committed change adds before/after
 * copies to OutlineHistory, whose undo and redo callbacks rebuild currentParams, the selected
 * swatch and the seek bar. setParams may run before or after the palette loads, because the
 * initial swatch selection is deferred through pendingAction.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.accordion.mockup.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.databinding.PanelEditOutlineBinding;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.HistoryListener;
import prilaren.com.pack.helper.history.outline.OutlineHistory;
import prilaren.com.pack.helper.history.outline.OutlineState;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.FontManager;
import prilaren.com.pack.utils.PanelAnimUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.colorView.ColorSwatchButton;

public class OutlinePanel {
    public interface OutlinePanelListener {
        void onVisibleChanged(boolean visible);

        void onStateChanged(boolean canUndo, boolean canRedo);

        void onConfirm(boolean isConfirm);

        void onStrawMode(boolean straw);

        void onParamsChanged(OutlineParams params);
    }

    private Context context;
    private OutlineHistory history;
    private PanelEditOutlineBinding binding;
    private View root;

    private boolean shown;
    private OutlinePanelListener listener;
    /**
     * Params as given to setParams; selectInitialSwatch matches its color against the palette.
     */
    private OutlineParams originalParams;
    /**
     * Live params, changed in place by swatch, picker and seek bar edits and replaced on undo and
     * redo. Records are always built from copies of it, so later edits do not alter stored states.
     */
    private OutlineParams currentParams;
    /**
     * Swatch currently marked selected in either row; null until something is selected.
     */
    private ColorSwatchButton selectedSwatch;
    private ColorPickerDialog colorPicker;
    /**
     * Snapshot taken each time the picker opens, used as the before state of the picker's record.
     */
    private OutlineParams pickerStartParams;

    /**
     * Initial-selection step queued by setParams and run by addSwatches once the palette exists.
     */
    private Runnable pendingAction;
    /**
     * Set after the palette swatches are added; from then on setParams runs the selection
     * immediately.
     */
    private boolean swatchesLoaded = false;
    private String source;

    private void addSwatches(List<Integer> colors, LinearLayout.LayoutParams params) {
        for (int i = 0; i < colors.size(); i++) {
            ColorSwatchButton swatchButton = new ColorSwatchButton(context);
            swatchButton.setColor(colors.get(i));
            swatchButton.setOnClickListener(v -> onSwatchClick(v));
            binding.colorLayout.addView(swatchButton, params);
        }
        // A selection queued by setParams before the palette arrived runs here, once every palette
        // swatch exists and can be matched.
        if (pendingAction != null) {
            pendingAction.run();
        }
        swatchesLoaded = true;
    }

    private void postAddSwatches(LinearLayout.LayoutParams params, List<Integer> colors) {
        // The colors callback is moved onto the UI thread before any swatch view is created or
        // added.
        ThreadUtils.runOnUiThread(
                () -> addSwatches(colors, params)
        );
    }

    /**
     * Searches only the palette row. A match is selected without notifying the listener. Otherwise
     * the color goes through selectColor, which adds or promotes it in the recent row and does
     * notify.
     */
    private void selectInitialSwatch() {
        for (int i = 0; i < binding.colorLayout.getChildCount(); i++) {
            View swatch = binding.colorLayout.getChildAt(i);
            if (swatch instanceof ColorSwatchButton) {
                ColorSwatchButton colorSwatchButton = (ColorSwatchButton) swatch;
                if (colorSwatchButton.getColor() == originalParams.color) {
                    this.applySwatch(colorSwatchButton, false, false);
                    selectedSwatch = colorSwatchButton;
                    return;
                }
            }
        }

        this.selectColor(originalParams.color, false);
        pendingAction = null;
    }

    /* 打开颜色选择器 */
    private void showColorPicker() {
        // Straw mode is turned off before the picker opens.
        if (listener != null) {
            listener.onStrawMode(false);
        }
        // Taken on every opening: the picker is built once, and its records start from here.
        pickerStartParams = new OutlineParams(currentParams);
        // The picker is built once and reused. Its callbacks read the panel's fields, so they see
        // the current state on each opening.
        if (colorPicker == null) {
            colorPicker = new ColorPickerDialog.Builder(context, 0)
                    .setCancelable(true)
                    .setListener(new ColorPickerDialog.ColorChangeListener() {
                        @Override
                        public void onColorSelecting(int hexColor) {
                            currentParams.color = hexColor;
                            if (listener != null) {
                                listener.onParamsChanged(currentParams);
                            }
                        }

                        @Override
                        public void onColorSelected(int hexColor) {
                            currentParams.color = hexColor;
                            if (listener != null) {
                                listener.onParamsChanged(currentParams);
                            }
                        }

                        @Override
                        public void onConfirm(int hexColor) {
                            // The color is promoted to or added into the recent row without
                            // notifying. Then one record spans from the opening snapshot to the
                            // result.
                            selectColorInternal(hexColor, true, false);
                            history.addColorRecord(pickerStartParams, new OutlineParams(currentParams));
                        }

                        @Override
                        public void onDismiss(boolean hasSelect, int hexColor) {
                            if (hasSelect) {
                                selectColorInternal(hexColor, true, false);
                                OutlinePanel.this.history.addColorRecord(pickerStartParams, new OutlineParams(currentParams));
                            }
                            if (selectedSwatch != null) {
                                applySwatch(selectedSwatch, true, false);
                            }
                        }
                    })
                    .build();

        }
        // The picker starts at the selected swatch's color; with none selected it keeps the color
        // it last had.
        if (selectedSwatch != null) {
            colorPicker.setColor(selectedSwatch.getColor());
        }
        colorPicker.show();
    }

    // 显示吸取颜色的面板
    private void showStraw() {
        if (listener != null) {
            // The panel only signals straw mode here and picks no color itself.
            listener.onStrawMode(true);
        }
    }

    // 提示
    private void showToast(String text) {
        // Created on first use and reused; hide dismisses it if it exists.
        if (toast == null) {
            toast = new RepeatToastDialog(context);
        }
        toast.showText(text);
    }

    // 默认调色板
    private void displayPalette() {
        // Palette swatches are 35dp squares with 2dp left and right margins, the same size
        // addCustomSwatch uses.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dp(35), DensityUtils.dp(35));
        lp.setMargins(DensityUtils.dp(2), 0, DensityUtils.dp(2), 0);
        binding.strawBg.setColor(0xFF535353);
        // Palette loading starts at construction, so swatches may arrive before or after
        // setParams.
        ConfigManager.getInstance().getColors(colors -> postAddSwatches(lp, colors));
    }

    // 应用指定的颜色色卡
    private void selectAndNotify(@NonNull ColorSwatchButton swatch) {
        // Selects with animation and notifies. Callers that record history take their own before
        // copy first.
        applySwatch(swatch, true, true);
    }

    // 选中色卡并移动指示器，fromUser 为 true 时通知参数变化
    private void applySwatch(@NonNull ColorSwatchButton swatch, boolean animate, boolean fromUser) {
        // Any swatch selection hides the straw indicator and ends straw mode, so a swatch and the
        // straw are not shown selected together.
        binding.ivStrawSelect.setVisibility(View.INVISIBLE);
        if (selectedSwatch != null) {
            selectedSwatch.setSelected(false);
        }

        if (swatch != null) {
            swatch.setSelected(true);

            selectedSwatch = swatch;

            // The swatch's color becomes the live color even when the listener is not notified.
            currentParams.color = selectedSwatch.getColor();

            // The swatch's x is relative to its row, so the row's own x is added to scroll llColor
            // to the swatch within the whole strip.
            float offset = swatch.getParent() instanceof ViewGroup ? ((ViewGroup) swatch.getParent()).getX() : 0;
            PanelAnimUtils.smoothScrollTo(binding.llColor, (int) (swatch.getX() + offset), animate);
        }
        if (listener != null) {
            // fromUser only decides whether onParamsChanged fires; with a listener set,
            // onStrawMode(false) is sent in every case.
            if (fromUser) {
                listener.onParamsChanged(currentParams);
            }
            listener.onStrawMode(false);
        }
    }

    public void selectColor(int color, boolean animate) {
        selectColorInternal(color, animate, true);
    }

    public ColorSwatchButton addCustomSwatch(int color) {
        // The new swatch goes to index 0 of the recent row, so the newest color is leftmost. Its
        // clicks go to onCustomSwatchClick, which records history.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dp(35), DensityUtils.dp(35));
        ColorSwatchButton swatchButton = new ColorSwatchButton(context);
        swatchButton.setColor(color);
        lp.setMargins(DensityUtils.dp(2), 0, DensityUtils.dp(2), 0);
        binding.newColorLayout.addView(swatchButton, 0, lp);
        swatchButton.setOnClickListener(v -> onCustomSwatchClick(v));
        return swatchButton;
    }

    public void setStrawColor(int color) {
        // White gets a different straw icon and other colors the default one; the background takes
        // the color in both cases.
        if (color == Color.WHITE) {
            binding.ivStraw.setImageResource(R.drawable.editi_color_icon_straw12);
        } else {
            binding.ivStraw.setImageResource(R.drawable.editi_color_icon_straw);
        }
        binding.strawBg.setColor(color);
    }

    private List<ColorSwatchButton> getSwatchViews() {
        // Collects only the recent row, in display order.
        List<ColorSwatchButton> swatches = new ArrayList<>();
        for (int i = 0; i < binding.newColorLayout.getChildCount(); i++) {
            View view = binding.newColorLayout.getChildAt(i);
            if (view instanceof ColorSwatchButton) {
                swatches.add((ColorSwatchButton) view);
            }
        }
        return swatches;
    }

    // 选中指定的色卡 没有的话增加
    public void selectColorInternal(int color, boolean animate, boolean fromUser) {
        List<ColorSwatchButton> swatchViews = getSwatchViews();

        // If the color is already in the recent row, colors shift right up to that swatch, so it
        // moves to the front and the rest keep their order. For example, with A,B,C and C chosen,
        // the loop writes C,A,B. The views stay in place; only their colors move.
        boolean pick = false;
        for (ColorSwatchButton swatch : swatchViews) {
            if (swatch.getColor() == color) {
                pick = true;
                int exchange = color;
                for (int i = 0; i < swatchViews.size(); i++) {
                    int c = swatchViews.get(i).getColor();
                    swatchViews.get(i).setColor(exchange);
                    if (c == color) {
                        break;
                    }
                    exchange = c;
                }
                break;
            }
        }

        if (!pick) {
            // An unknown color gets a new swatch at the front. Past five, the last view leaves the
            // layout, so the row holds at most five. swatchViews still lists the removed view, but
            // only index 0 is used afterwards.
            swatchViews.add(0, addCustomSwatch(color));
            if (swatchViews.size() > 5) {
                binding.newColorLayout.removeView(swatchViews.get(swatchViews.size() - 1));
            }
        }

        // Either way the front swatch now carries the color and is selected.
        applySwatch(swatchViews.get(0), animate, fromUser);
    }

    // 存在返回 不存在返回 null
    @Nullable
    public ColorSwatchButton findSwatch(int color) {
        // The palette row is searched before the recent row, so a color present in both resolves
        // to the palette swatch.
        for (int i = 0; i < binding.colorLayout.getChildCount(); i++) {
            View view = binding.colorLayout.getChildAt(i);
            if (view instanceof ColorSwatchButton) {
                ColorSwatchButton swatch = (ColorSwatchButton) view;
                if (swatch.getColor() == color) {
                    return swatch;
                }
            }
        }
        for (int i = 0; i < binding.newColorLayout.getChildCount(); i++) {
            View view = binding.newColorLayout.getChildAt(i);
            if (view instanceof ColorSwatchButton) {
                ColorSwatchButton swatch = (ColorSwatchButton) view;
                if (swatch.getColor() == color) {
                    return swatch;
                }
            }
        }
        return null;
    }

    private RepeatToastDialog toast;
    private ViewGroup parent;

    public OutlinePanel(Context context, ViewGroup parent, OutlineHistory history) {
        this.context = context;
        this.parent = parent;
        this.history = history;

        binding = PanelEditOutlineBinding.inflate(LayoutInflater.from(context), parent, false);
        this.root = binding.getRoot();
        parent.addView(this.root);
        // An empty click listener makes the root consume taps, so they do not reach views behind
        // the panel.
        this.root.setOnClickListener(v -> {});

        initViews();
    }

    private void initViews() {
        displayPalette();
        applyTypeface();
        bindListeners();
    }

    private void bindListeners() {
        history.setHistoryListener(new HistoryListener<OutlineState>() {
            @Override
            public void onUndo(OutlineState s) {
                // Undo rebuilds the live state from a copy of the record's before state.
                currentParams = new OutlineParams(s.before);
                // Only records of type 1 restore a swatch. For other records the color changes in
                // currentParams while the selection highlight stays as it was.
                if (s.type == 1) {
                    ColorSwatchButton swatch = findSwatch(s.before.color);
                    // A palette or recent swatch with the color is selected and the listener told.
                    // Otherwise the color is shown on the straw and added to or promoted in the
                    // recent row silently.
                    if (swatch != null) {
                        selectAndNotify(swatch);
                    } else {
                        setStrawColor(s.before.color);
                        selectColorInternal(s.before.color, false, false);
                    }
                }
                if (listener != null) {
                    // The listener then receives the stored state object itself, after any
                    // notification from selectAndNotify.
                    listener.onParamsChanged(s.before);
                }

                // A programmatic move: the seek listener refreshes the label but neither notifies
                // nor records.
                binding.seekBar.setProgress(currentParams.sizePro);
                binding.tvValue.setText(String.valueOf(currentParams.sizePro));
            }

            @Override
            public void onRedo(OutlineState s) {
                // Mirrors undo, using the record's after state.
                currentParams = new OutlineParams(s.after);
                if (s.type == 1) {
                    ColorSwatchButton swatch = findSwatch(s.after.color);
                    if (swatch != null) {
                        selectAndNotify(swatch);
                    } else {
                        setStrawColor(s.after.color);
                        selectColorInternal(s.after.color, false, false);
                    }
                }
                if (listener != null) {
                    listener.onParamsChanged(s.after);
                }

                binding.seekBar.setProgress(currentParams.sizePro);
                binding.tvValue.setText(String.valueOf(currentParams.sizePro));
            }

            @Override
            public void onStateChanged(boolean enableUndo, boolean enableRedo) {
                if (listener != null) {
                    listener.onStateChanged(enableUndo, enableRedo);
                }
            }
        });

        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private OutlineParams startParams;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label updates before the fromUser check, so programmatic setProgress calls
                // also refresh it.
                binding.tvValue.setText(progress + "");
                if (!fromUser) return;
                // Size is stored as the raw seek bar position.
                currentParams.sizePro = progress;
                if (listener != null) {
                    listener.onParamsChanged(currentParams);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The record's before state is a copy of the params at touch start.
                startParams = new OutlineParams(currentParams);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One record per drag, from the touch-start copy to the final state.
                history.addRecord(startParams, new OutlineParams(currentParams));
            }
        });

        // A single onClick dispatches all four buttons by view id.
        binding.ivBack.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);
        binding.ivModulation.setOnClickListener(this::onClick);
        binding.tabStraw.setOnClickListener(this::onClick);
    }

    private void applyTypeface() {
        binding.tvTitle.setTypeface(FontManager.getInstance().getTypeface());
    }

    private void onCustomSwatchClick(View view) {
        // The before copy is taken before selectAndNotify changes currentParams.color, so the
        // record spans the old and new color. Palette clicks below work the same way.
        OutlineParams before = new OutlineParams(currentParams);
        selectAndNotify((ColorSwatchButton) view);
        history.addColorRecord(before, new OutlineParams(currentParams));
    }

    private void onSwatchClick(View view) {
        OutlineParams before = new OutlineParams(currentParams);
        selectAndNotify((ColorSwatchButton) view);
        history.addColorRecord(before, new OutlineParams(currentParams));
    }

    public void redo() {
        if (!history.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    public void undo() {
        if (!history.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    public void changeColor(int color) {
        // Only adds a record whose after state is the current params with the new color.
        // currentParams, the swatches and the listener are not touched here.
        OutlineParams before = new OutlineParams(currentParams);
        OutlineParams after = new OutlineParams(currentParams);
        after.color = color;
        history.addColorRecord(before, after);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setParams(OutlineParams params) {
        // Without params, the original becomes the none-outline params and the current a default
        // OutlineParams. The listener gets a copy, and a record from none to default is added, so
        // undo can return to the none state.
        if (params == null) {
            originalParams = OutlineParams.createNoneOutlineParams();
            currentParams = new OutlineParams();
            if (listener != null) {
                listener.onParamsChanged(new OutlineParams(currentParams));
            }

            history.addRecord(new OutlineParams(originalParams), new OutlineParams(currentParams));
        } else {
            // Given params seed both the original and the live state; no record is added.
            originalParams = new OutlineParams(params);
            currentParams = new OutlineParams(params);
        }

        // Queued so it runs once the palette exists; if the palette is already loaded it runs now.
        pendingAction = this::selectInitialSwatch;
        if (swatchesLoaded) {
            pendingAction.run();
        }

        // The label is also set directly here.
        binding.seekBar.setProgress(currentParams.sizePro);
        binding.tvValue.setText(String.valueOf(currentParams.sizePro));
    }

    public void setListener(OutlinePanelListener listener) {
        this.listener = listener;
    }

    public void show() {
        shown = true;
        if (listener != null) {
            listener.onVisibleChanged(shown);
            // Undo and redo are reported as enabled whatever the history holds; an empty history
            // surfaces as a toast.
            listener.onStateChanged(true, true);
        }
        // Slides over the panel's own fixed height rather than the parent's.
        PanelAnimUtils.slideIn(root, 0, getPanelHeight());
    }

    public int getPanelHeight() {
        return DensityUtils.dp(175);
    }

    public void hide() {
        shown = false;
        if (listener != null) {
            listener.onVisibleChanged(shown);
            // Straw mode is ended and the history cleared, so the next session starts with nothing
            // to undo.
            listener.onStrawMode(false);
        }
        if (toast != null) {
            toast.dismiss();
        }
        if (history != null) {
            history.clear();
        }
        PanelAnimUtils.slideOut(root, getPanelHeight(), 0);
    }

    public boolean isShowing() {
        return shown;
    }

    public void onClick(View v) {
        // Back and done each log an analytics event tagged with source, hide the panel, then
        // report onConfirm false or true.
        switch (v.getId()) {
            case R.id.ivBack: {
                EventTracker.track("编辑页面", String.format("编二_%s_轮廓_取消", source));
                hide();
                if (listener != null) {
                    listener.onConfirm(false);
                }
                break;
            }
            case R.id.ivDone: {
                EventTracker.track("编辑页面", String.format("编二_%s_轮廓_确定", source));
                hide();
                if (listener != null) {
                    listener.onConfirm(true);
                }
                break;
            }
            case R.id.ivModulation: {
                // The picker and the straw both deselect the current swatch; the picker hides the
                // straw indicator, while the straw shows it.
                if (selectedSwatch != null) {
                    selectedSwatch.setSelected(false);
                }
                binding.ivStrawSelect.setVisibility(View.INVISIBLE);
                showColorPicker();
                break;
            }
            case R.id.tabStraw: {
                if (selectedSwatch != null) {
                    selectedSwatch.setSelected(false);
                }
                binding.ivStrawSelect.setVisibility(View.VISIBLE);
                showStraw();
                break;
            }
            default:
                break;
        }
    }
}
