/*
 * Loads one design, sizes the canvas to it and starts a StickerDesigner on the canvas's
 * TextureView, then lets a menu of panels change the selected sticker. Every panel edit follows
 * the same path: beginEdit cancels any open panel and copies the sticker's clip, and the panel's
 * callbacks keep the latest value and show it. Confirm writes that value on the clip and records
 * it only if it differs from the copy; cancel puts the copy's value back; endEdit then clears the
 * edit state. onPause saves the design, leaving out an edit that is still open.
 */
package prilaren.com.pack.activity.design;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.accordion.mockup.R;
import com.common.utils.json.JsonUtils;
import com.media.composition.node.Layer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import prilaren.com.pack.activity.panel.BrushPanel;
import prilaren.com.pack.activity.panel.EditEraserPanel;
import prilaren.com.pack.activity.panel.EditShadowPanel;
import prilaren.com.pack.activity.panel.FeatherPanel;
import prilaren.com.pack.activity.panel.FilterPanel;
import prilaren.com.pack.activity.panel.OpacityPanel;
import prilaren.com.pack.activity.panel.OutlinePanel;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.config.DataManager;
import prilaren.com.pack.helper.history.ClipCommand;
import prilaren.com.pack.helper.history.ClipEditor;
import prilaren.com.pack.helper.history.ClipUndoManager;
import prilaren.com.pack.helper.history.eraser.HistoryManager;
import prilaren.com.pack.helper.history.LayerOrderCommand;
import prilaren.com.pack.helper.history.feather.FeatherSource;
import prilaren.com.pack.helper.history.filter.FilterSource;
import prilaren.com.pack.helper.history.opacity.OpacityHistory;
import prilaren.com.pack.helper.history.outline.OutlineHistory;
import prilaren.com.pack.helper.history.shadow.ShadowEditHistory;
import prilaren.com.pack.preview.EraserEffect;
import prilaren.com.pack.preview.StickerDesigner;
import prilaren.com.pack.utils.AspectFitUtils;
import prilaren.com.pack.utils.ImagePickUtils;
import prilaren.com.pack.utils.ToastUtils;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.MenuEditItemView;
import prilaren.com.pack.view.sticker.OkStickersLayout;
import prilaren.com.pack.view.sticker.StickerView;

/**
 * The design editor ("编辑页面"): the sticker canvas of one design and the panels that edit the
 * selected sticker. A panel's live values go to the StickerDesigner; a confirmed edit is kept on
 * the clip and recorded in ClipUndoManager, whose undo and redo come back through ClipEditor.
 */
public class DesignEditActivity extends Activity implements StickerDesigner.StickerListener, ClipEditor {
    /**
     * The id of a saved design to open; without it the first bundled selected design is opened.
     */
    public static final String EXTRA_DESIGN_ID = "designId";
    /**
     * Request code of the image picker that onExtraIconClick starts; onActivityResult acts only on
     * this code.
     */
    private static final int REQUEST_IMAGE = 1;

    private TextureView textureView;
    private OkStickersLayout stickersLayout;
    private RelativeLayout canvasContainer;
    private RelativeLayout panelContainer;
    private LinearLayout menuLayout;
    private ImageView ivUndo;
    private ImageView ivRedo;

    /**
     * Null until the design has loaded, and onPause saves nothing before then.
     */
    private Design design;
    /**
     * Whether the design is in DataManager's list already.
     */
    private boolean kept;
    /**
     * Null until the canvas has its final size, so menu taps and canvas touches before that do
     * nothing.
     */
    private StickerDesigner designer;

    private OpacityPanel opacityPanel;
    private FeatherPanel featherPanel;
    private FilterPanel filterPanel;
    private OutlinePanel outlinePanel;
    private EditShadowPanel shadowPanel;
    private EditEraserPanel eraserPanel;
    private BrushPanel brushPanel;
    /**
     * These three histories outlast any one opening of their panels; the undo and redo buttons try
     * them before the panel's own undo or redo.
     */
    private final HistoryManager eraserHistory = new HistoryManager();
    private final FeatherSource featherSource = new FeatherSource();
    private final FilterSource filterSource = new FilterSource();

    /**
     * The sticker whose picture is being picked.
     */
    private StickerView pickView;
    /**
     * The sticker the open panel edits, and a copy of its clip from when the panel opened.
     */
    private StickerView editingSticker;
    /**
     * The copy is the baseline that confirm compares with and that cancel restores; beginEdit sets
     * it together with editingSticker, and endEdit clears both.
     */
    private ClipBase editingOldClip;
    /**
     * The last value the open panel reported, which confirm writes on the clip. Each show method
     * starts it at the clip's current value, so a confirm with no change writes the same value
     * back.
     */
    private FeatherParams liveFeather;
    private Filter liveFilter;
    private OutlineParams liveOutline;
    private ShadowParams liveShadow;
    /**
     * Each panel's view, found once when that panel is first opened.
     */
    private final Map<Object, View> panelViews = new HashMap<>();
    /**
     * Non-null while a panel edit is open; closeOpenPanel and beginEdit depend on endEdit setting
     * it back to null.
     */
    private View openPanel;
    /**
     * Takes the colour that the straw picks, while the outline or shadow panel is in straw mode.
     */
    private ResultCallback<Integer> strawListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_edit);
        textureView = findViewById(R.id.textureView);
        stickersLayout = findViewById(R.id.stickersLayout);
        canvasContainer = findViewById(R.id.canvasContainer);
        panelContainer = findViewById(R.id.panelContainer);
        menuLayout = findViewById(R.id.menuLayout);
        ivUndo = findViewById(R.id.ivUndo);
        ivRedo = findViewById(R.id.ivRedo);

        // History left by an earlier editor is dropped, and this activity becomes the editor that
        // ClipUndoManager calls for undo and redo.
        ClipUndoManager.getInstance().clear();
        ClipUndoManager.getInstance().editor = this;
        ivUndo.setOnClickListener(v -> onUndoClick());
        ivRedo.setOnClickListener(v -> onRedoClick());
        // Both buttons start off, and the history callbacks and panels turn them on.
        setUndoRedoEnabled(false, false);
        setupMenu();
        // A tap on the canvas that no selected sticker takes selects the sticker under it.
        stickersLayout.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && designer != null) {
                designer.selectStickerAt(event.getRawX(), event.getRawY());
            }
            return true;
        });

        // -1 means that no id was passed.
        long designId = getIntent().getLongExtra(EXTRA_DESIGN_ID, -1);
        if (designId == -1) {
            // With no id, the first logo of the first group of type 4 opens as a new design;
            // initDesigner is called on the UI thread because it touches views.
            ConfigManager.getInstance().getLogoGroupsByType(4, groups ->
                    runOnUiThread(() -> initDesigner(new Design(groups.get(0).logos.get(0)))));
        } else {
            DataManager.getInstance().getDesign(designId, d -> runOnUiThread(() -> {
                // An id with no saved design opens a blank 1000 by 1000 white design that is not
                // kept yet, so the first onPause adds it instead of updating it.
                kept = d != null;
                initDesigner(d != null ? d : new Design(1000, 1000, null, Color.WHITE, false));
            }));
        }
    }

    /**
     * Leaving the screen keeps the design, so it opens again by its id as it was left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (design == null) {
            return;
        }
        // An edit whose panel is still open (a pro filter on trial, say) is not kept: its clip is
        // kept as the panel found it.
        List<ClipBase> clips = design.clipStickers.getChildren();
        // -1 when no panel edit is open or when the edited clip is no longer among the design's
        // children.
        int editing = editingSticker == null ? -1 : clips.indexOf(editingClip());
        if (editing >= 0) {
            // Example: with the sticker at index 2 under an open filter panel, index 2 holds the
            // copy from when the panel opened while the design is saved. The live clip goes back
            // right after, so the panel keeps editing it.
            clips.set(editing, editingOldClip);
        }
        // editTime is set before saving, so the saved info carries this pause's time.
        design.editTime = System.currentTimeMillis();
        design.saveDesignInfo();
        // When the screen is finishing, the list keeps the copy it saved.
        if (editing >= 0 && !isFinishing()) {
            clips.set(editing, editingClip());
        }
        // The first save of a design that is not yet in the list adds it, and later saves update
        // it.
        if (kept) {
            DataManager.getInstance().updateDesign(design);
        } else {
            DataManager.getInstance().addDesign(design);
            kept = true;
        }
    }

    /**
     * The canvas is the design's shape, fitted into the room between the bars and centred; the
     * designer starts once the canvas has that size, as its clips are laid out for it.
     */
    private void initDesigner(Design design) {
        this.design = design;
        View room = findViewById(R.id.canvasRoom);
        room.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes that come before the room has a size are skipped.
                if (room.getWidth() == 0 || room.getHeight() == 0) return;
                // The ratio is the design's width over its height; a 1200 by 800 design gives 1.5.
                AspectFitUtils.FitRect fit = AspectFitUtils.fit(room.getWidth(), room.getHeight(), 1F * design.oriW / design.oriH);
                ViewGroup.LayoutParams params = canvasContainer.getLayoutParams();
                // A new size is set, and the listener waits for the layout pass this causes. Only
                // a pass in which the canvas already has the fitted size removes the listener and
                // starts the designer, so clips are laid out for the final size.
                if (params.width != Math.round(fit.width) || params.height != Math.round(fit.height)) {
                    params.width = Math.round(fit.width);
                    params.height = Math.round(fit.height);
                    canvasContainer.setLayoutParams(params);
                    return;
                }
                room.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startDesigner(design);
            }
        });
        // Forces a layout pass, so the listener runs even when the room has already been laid out.
        room.requestLayout();
    }

    private void startDesigner(Design design) {
        designer = new StickerDesigner(this, design, textureView, stickersLayout, this, 0);
        textureView.setSurfaceTextureListener(designer);
        // A surface that is already available is not reported to a listener set after it, so the
        // designer is handed that surface directly.
        if (textureView.isAvailable()) {
            designer.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    private void setupMenu() {
        // Menu items appear in the order they are added here.
        addMenuItem(R.drawable.edit_icon_transparency, R.string.Opacity, v -> showOpacityPanel());
        addMenuItem(R.drawable.edit_image_edit, R.string.Feather, v -> showFeatherPanel());
        addMenuItem(R.drawable.edit_image_edit, R.string.Filters, v -> showFilterPanel());
        addMenuItem(R.drawable.edit_image_edit, R.string.Outline, v -> showOutlinePanel());
        addMenuItem(R.drawable.adjust_graphic_icon_shadow, R.string.Shadow, v -> showShadowPanel());
        addMenuItem(R.drawable.edit_image_edit, R.string.Eraser, v -> showEraserPanel());
        addMenuItem(R.drawable.edit_image_edit, R.string.Brush, v -> showBrushPanel());
    }

    private void addMenuItem(int iconRes, int nameRes, View.OnClickListener listener) {
        MenuEditItemView item = new MenuEditItemView(this);
        item.setIconRes(iconRes);
        item.setNameStr(getString(nameRes));
        item.setOnClickListener(listener);
        menuLayout.addView(item);
    }

    public StickerDesigner getDesigner() {
        return designer;
    }

    /**
     * Starts editing the selected sticker; false when none is selected, or while the open panel
     * stays open. A panel that is open is cancelled first, so one panel edits at a time.
     */
    private boolean beginEdit() {
        // Because of short-circuit order, the open panel is cancelled only when there is a
        // designer and a selected sticker.
        if (designer == null || designer.getSelectedSticker() == null || !closeOpenPanel()) {
            return false;
        }
        editingSticker = designer.getSelectedSticker();
        // The copy is taken before the panel sends any live value, so it holds the clip as it was.
        editingOldClip = editingSticker.getSticker().clip.clone();
        return true;
    }

    /**
     * Cancels the open panel through its own Close or Back; false while it stays open, as the
     * eraser does while it asks whether to leave its strokes.
     */
    private boolean closeOpenPanel() {
        if (openPanel != null) {
            // Clicking the panel's own Close, or Back where it has no Close, runs the panel's own
            // cancel handling; the result is then read from openPanel.
            View close = openPanel.findViewById(R.id.ivClose);
            (close != null ? close : openPanel.findViewById(R.id.ivBack)).performClick();
        }
        return openPanel == null;
    }

    /**
     * Notes the panel's view, which its construction added last to the container, as the open one.
     */
    private void opened(Object panel) {
        if (!panelViews.containsKey(panel)) {
            // This relies on the panel's constructor having just added its view last; later
            // openings reuse the view found the first time, whatever was added since.
            panelViews.put(panel, panelContainer.getChildAt(panelContainer.getChildCount() - 1));
        }
        openPanel = panelViews.get(panel);
    }

    /**
     * Records the confirmed edit of the open panel, unless the part of the clip that it edits is as
     * it was (no params counting as none).
     */
    private void recordEdit(BiConsumer<ClipBase, ClipBase> record, Function<ClipBase, Object> part, Object none) {
        Object before = part.apply(editingOldClip);
        Object after = part.apply(editingClip());
        // Both sides are compared as JSON, with a null part standing for none. A clip that had no
        // feather params and is confirmed with params that serialise like the none ones records
        // nothing.
        if (!JsonUtils.writeValueAsString(before == null ? none : before).equals(JsonUtils.writeValueAsString(after == null ? none : after))) {
            // The after side is a clone, so the record does not change with later edits of the
            // live clip; the before side is the copy from beginEdit, which endEdit then drops.
            record.accept(editingOldClip, editingClip().clone());
        }
    }

    private ClipBase editingClip() {
        return editingSticker.getSticker().clip;
    }

    private String editingTag() {
        // The clip's simple class name, which the panels receive as their tag or source.
        return editingClip().getClass().getSimpleName();
    }

    private void showOpacityPanel() {
        if (!beginEdit()) return;
        if (opacityPanel == null) {
            opacityPanel = new OpacityPanel(this, panelContainer, new OpacityHistory());
            opacityPanel.setListener(new OpacityPanel.OpacityPanelListener() {
                @Override
                public void onVisibleChanged(boolean visible) {
                }

                @Override
                public void onStateChanged(boolean canUndo, boolean canRedo) {
                    setUndoRedoEnabled(canUndo, canRedo);
                }

                @Override
                public void onConfirm(boolean isConfirm) {
                    if (isConfirm) {
                        // Opacity has no none value, so null is passed for it.
                        recordEdit(ClipUndoManager.getInstance()::recordOpacity, c -> c.getVisibilityParams().opacity, null);
                    } else {
                        // Cancel puts back the opacity from the copy, and setOpacity writes it on
                        // the clip as well.
                        designer.setOpacity(editingSticker, editingOldClip.getVisibilityParams().opacity, false);
                    }
                    endEdit();
                }

                @Override
                public void onValueChanged(float newOpacity) {
                    // setOpacity also writes the value on the clip's visibility params.
                    designer.setOpacity(editingSticker, newOpacity, false);
                }
            });
        }
        // The panel starts at the clip's current opacity, not at a value left from an earlier
        // opening.
        opacityPanel.setProgress(editingClip().getVisibilityParams().opacity);
        opacityPanel.show();
        opened(opacityPanel);
    }

    private void showFeatherPanel() {
        if (!beginEdit()) return;
        if (featherPanel == null) {
            featherPanel = new FeatherPanel(this, panelContainer, featherSource);
            featherPanel.setCallback(new FeatherPanel.FeatherCallback() {
                @Override
                public void onVisibilityChanged(boolean v) {
                }

                @Override
                public void onStateChanged(boolean canUndo, boolean canRedo) {
                    setUndoRedoEnabled(canUndo, canRedo);
                }

                @Override
                public void onConfirmed(boolean confirmed) {
                    if (confirmed) {
                        // The clip takes the live params before the comparison, because recordEdit
                        // reads the after side from the clip.
                        editingClip().setFeatherParams(liveFeather);
                        recordEdit(ClipUndoManager.getInstance()::recordFeather, ClipBase::getFeatherParams, FeatherParams.createNoneFeatherParams());
                    } else {
                        // Only the designer is called on cancel, since setFeather also writes the
                        // params on the clip.
                        designer.setFeather(editingSticker, editingOldClip.getFeatherParams(), false, null);
                    }
                    endEdit();
                }

                @Override
                public void onParamsChanged(FeatherParams featherParams) {
                    liveFeather = featherParams;
                    designer.setFeather(editingSticker, featherParams, false, null);
                }
            });
        }
        liveFeather = editingClip().getFeatherParams();
        featherPanel.setTag(editingTag());
        featherPanel.setParams(liveFeather);
        featherPanel.show();
        opened(featherPanel);
    }

    private void showFilterPanel() {
        if (!beginEdit()) return;
        if (filterPanel == null) {
            filterPanel = new FilterPanel(this, panelContainer, filterSource, 2);
            filterPanel.setCallback(new FilterPanel.FilterCallback() {
                @Override
                public void onVisibilityChanged(boolean v) {
                }

                @Override
                public void onStateChanged(boolean canUndo, boolean canRedo) {
                    setUndoRedoEnabled(canUndo, canRedo);
                }

                @Override
                public void onConfirmed(boolean success) {
                    if (success) {
                        editingClip().setFilter(liveFilter);
                        // The none filter stands in when a side has no filter, so confirming an
                        // unfiltered sticker with the none filter records nothing.
                        recordEdit(ClipUndoManager.getInstance()::recordFilters, ClipBase::getFilter, Filter.getNoneFilter());
                    } else {
                        // The clip is restored at once, so a panel opened next starts from it.
                        editingClip().setFilter(editingOldClip.getFilter());
                        designer.setFilter(editingSticker, editingOldClip.getFilter(), false);
                    }
                    endEdit();
                }

                @Override
                public void onFilterChanged(Filter filter) {
                    liveFilter = filter;
                    designer.setFilter(editingSticker, filter, false);
                }
            });
        }
        liveFilter = editingClip().getFilter();
        filterPanel.setTag(editingTag());
        filterPanel.setFilter(liveFilter);
        filterPanel.show();
        opened(filterPanel);
    }

    /**
     * Whether the selected sticker is an image or symbol sticker, the ones that the designer's
     * outline, shadow and eraser work on.
     */
    private boolean selectedTakesEffects() {
        // Null when there is no designer or no selection, which the instanceof checks then treat
        // as false.
        ClipBase selected = designer == null || designer.getSelectedSticker() == null ? null
                : designer.getSelectedSticker().getSticker().clip;
        return selected instanceof MediaClip || selected instanceof SymbolClip;
    }

    private void showOutlinePanel() {
        // This is checked before beginEdit, so tapping Outline on a sticker that cannot take an
        // outline leaves an open panel as it is.
        if (!selectedTakesEffects() || !beginEdit()) return;
        if (outlinePanel == null) {
            outlinePanel = new OutlinePanel(this, panelContainer, new OutlineHistory());
            outlinePanel.setListener(new OutlinePanel.OutlinePanelListener() {
                @Override
                public void onVisibleChanged(boolean visible) {
                }

                @Override
                public void onStateChanged(boolean canUndo, boolean canRedo) {
                    setUndoRedoEnabled(canUndo, canRedo);
                }

                @Override
                public void onConfirm(boolean isConfirm) {
                    if (isConfirm) {
                        // The clip takes the live params before recordEdit reads its after side.
                        editingClip().setOutlineParams(liveOutline);
                        recordEdit(ClipUndoManager.getInstance()::recordOutline, ClipBase::getOutlineParams, OutlineParams.createNoneOutlineParams());
                    } else {
                        // The clip is restored at once as well as on screen, so a panel opened
                        // next starts from the old params.
                        editingClip().setOutlineParams(editingOldClip.getOutlineParams());
                        designer.setOutline(editingSticker, editingOldClip.getOutlineParams(), false, null);
                    }
                    endEdit();
                }

                @Override
                public void onStrawMode(boolean straw) {
                    // The straw listener exists only while straw mode is on; dispatchTouchEvent
                    // sends canvas touches to it, and endEdit drops it.
                    strawListener = !straw ? null : color -> {
                        outlinePanel.setStrawColor(color);
                        outlinePanel.changeColor(color);
                        outlinePanel.selectColor(color, false);
                    };
                }

                @Override
                public void onParamsChanged(OutlineParams params) {
                    liveOutline = params;
                    designer.setOutline(editingSticker, params, false, null);
                }
            });
        }
        liveOutline = editingClip().getOutlineParams();
        outlinePanel.setSource(editingTag());
        outlinePanel.setParams(liveOutline);
        outlinePanel.show();
        opened(outlinePanel);
    }

    private void showShadowPanel() {
        if (!selectedTakesEffects() || !beginEdit()) return;
        if (shadowPanel == null) {
            shadowPanel = new EditShadowPanel(this, panelContainer, new ShadowEditHistory());
            shadowPanel.setListener(new EditShadowPanel.ShadowPanelListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                }

                @Override
                public void onParamsChanged(ShadowParams params) {
                    liveShadow = params;
                    designer.setShadow(editingSticker, params, false);
                }

                @Override
                public void onTouchChanged(boolean touchStart, boolean isShadow) {
                }

                @Override
                public void onConfirm(boolean apply) {
                    if (apply) {
                        // The clip takes the live params before recordEdit compares them with the
                        // copy.
                        editingClip().setShadowParams(liveShadow);
                        recordEdit(ClipUndoManager.getInstance()::recordShadow, ClipBase::getShadowParams, ShadowParams.createNoneShadowParams());
                    } else {
                        editingClip().setShadowParams(editingOldClip.getShadowParams());
                        designer.setShadow(editingSticker, editingOldClip.getShadowParams(), false);
                    }
                    endEdit();
                }

                @Override
                public void onStrawModeChanged(boolean enabled) {
                    strawListener = !enabled ? null : color -> {
                        shadowPanel.updateStrawColor(color);
                        shadowPanel.applyColor(color);
                    };
                }
            });
        }
        liveShadow = editingClip().getShadowParams();
        shadowPanel.setSourceTag(editingTag());
        shadowPanel.setShadowParams(liveShadow);
        shadowPanel.show();
        // The shadow panel reports no history state, so every tap goes to it; it answers an empty one.
        setUndoRedoEnabled(true, true);
        opened(shadowPanel);
    }

    private void showEraserPanel() {
        if (!selectedTakesEffects() || !beginEdit()) return;
        if (eraserPanel == null) {
            eraserPanel = new EditEraserPanel(this, panelContainer, canvasContainer, eraserHistory);
            eraserPanel.setListener(new EditEraserPanel.EraserPanelListener() {
                @Override
                public Pair<PointF, Integer> hitTest(float x, float y) {
                    return null;
                }

                @Override
                public void applyAutoErase(EraserParams params, int sessionId) {
                    // The panel cuts the sticker's image out and applies the cutout as its step.
                    eraserPanel.loadCutoutImage(StickerDesigner.imagePath(editingClip()), null, sessionId);
                }

                /**
                 * An invert or cutout step whose mask the next apply makes.
                 */
                private EraserParams pendingStep;

                @Override
                public void applyParams(EraserParams params, boolean apply, boolean reset) {
                    // The pending step is taken and cleared, so only the apply that directly
                    // follows saveMask records it.
                    EraserParams step = pendingStep;
                    pendingStep = null;
                    // Only an Invert's own apply inverts the mask: the flag that an undone or
                    // redone Invert leaves on the panel's params is no invert.
                    if (params != null && (step == null || !step.isReversing)) params.isReversing = false;
                    // With a pending step, the designer's callback gets the sticker's eraser
                    // effect after this apply, and its mask is recorded under that step.
                    designer.setEraser(editingSticker, params, false, apply, step == null ? null : effect -> record(effect, step));
                }

                @Override
                public void confirmEdit(boolean edited, @Nullable EraserParams params) {
                    // A cancel keeps the eraser params of the copy from when the panel opened.
                    EraserParams keptParams = edited ? params : editingOldClip.getEraserParams();
                    // The flag is cleared so that the kept params do not invert the mask again
                    // when they are applied later.
                    if (keptParams != null) keptParams.isReversing = false;
                    // setEraser also puts the params on the sticker's clip.
                    editingClip().setEraserParams(keptParams);
                    designer.setEraser(editingSticker, keptParams, false, true, null);
                    if (edited) {
                        // A step is recorded only when the panel reports an edit, with the copy as
                        // the before side.
                        ClipUndoManager.getInstance().recordEraser(editingOldClip, editingClip().clone());
                    }
                    endEdit();
                }

                @Override
                public void updateUndoRedo(boolean canUndo, boolean canRedo) {
                    // Its history, cleared as it hides, no longer speaks for the buttons.
                    if (eraserPanel.isPanelShowing()) setUndoRedoEnabled(canUndo, canRedo);
                }

                /**
                 * The stroke's mask, taken from the sticker's eraser once the stroke has reached
                 * it, becomes the panel's step. Undo and redo are off until it is recorded.
                 */
                @Override
                public void saveMask(EraserParams params) {
                    // Undo and redo stay off until record hands the mask to the panel's history.
                    setUndoRedoEnabled(false, false);
                    // Only the Invert button's step inverts; a stroke or a cutout is none, whatever
                    // flag an undone or redone Invert left.
                    params.isReversing &= params.actionEvent == 1 && params.textureMode == 0;
                    // An invert or a cutout is made by the apply that the panel sends next: its
                    // mask is taken in that apply's task, once it has run.
                    if (params.isReversing || params.textureMode != 0) {
                        pendingStep = params;
                        return;
                    }
                    // A plain stroke has already reached the sticker's eraser, so its mask is read
                    // now, on the render thread, from the layer's EraserEffect.
                    Layer layer = editingSticker.getSticker().layer;
                    designer.runOnRenderThread(() -> designer.findEffect(layer, EraserEffect.class,
                            effect -> record((EraserEffect) effect, params)));
                }

                /**
                 * Runs on the render thread; the history's state change turns undo and redo on.
                 */
                private void record(EraserEffect effect, EraserParams params) {
                    // The bitmap comes back through a callback, and the panel's history takes it
                    // together with the step's params.
                    effect.requestBitmap(mask -> eraserPanel.recordHistory(mask, params));
                }

                @Override
                public void setTouchEnabled(boolean enabled) {
                }

                @Override
                public float scaleRadius(float value) {
                    return value;
                }
            });
        }
        eraserPanel.setSessionTag(editingTag());
        eraserPanel.setSticker(editingSticker);
        eraserPanel.showPanel();
        opened(eraserPanel);
    }

    /**
     * Draws a new brush sticker, or redraws the selected one when it is a brush sticker.
     */
    private void showBrushPanel() {
        // Unlike the other panels, the brush needs no selection: with nothing selected it draws a
        // new sticker.
        if (designer == null) return;
        if (brushPanel == null) {
            brushPanel = new BrushPanel(this, panelContainer, canvasContainer, 2);
            brushPanel.setCallback(new BrushPanel.EditCallback() {
                @Override
                public void onVisibilityChanged(boolean shown) {
                }

                @Override
                public void onUndoRedoStateChanged(boolean undoDisabled, boolean redoDisabled) {
                    // Once the panel is hidden, its history no longer sets the buttons.
                    if (brushPanel.isShowing()) setUndoRedoEnabled(!undoDisabled, !redoDisabled);
                }

                @Override
                public float mapScale(float scale) {
                    return scale;
                }

                @Override
                public Pair<PointF, Integer> snapPoint(float x, float y) {
                    return null;
                }

                @Override
                public void onExportResult(@Nullable String filePath, @Nullable AspectFitUtils.FitRect rect,
                                           @Nullable StickerView sticker) {
                    // With no file or no rect nothing is recorded, but the edit still ends.
                    if (filePath != null && rect != null) {
                        if (sticker == null) {
                            StickerView added = designer.addBrushSticker(filePath, rect, null);
                            // This is recorded as an add with a null old side, so undo removes the
                            // sticker through replaceWith.
                            ClipUndoManager.getInstance().recordClipChange(null, added.getSticker().clip.clone());
                        } else {
                            // The copy is taken before updateBrushByRect changes the clip.
                            ClipBase old = sticker.getSticker().clip.clone();
                            designer.updateBrushByRect(filePath, rect, sticker, false);
                            ClipUndoManager.getInstance().recordClipChange(old, sticker.getSticker().clip.clone());
                        }
                    }
                    endEdit();
                }

                @Override
                public void onDrawingStateChanged(boolean drawable) {
                }
            });
        }
        // With nothing selected, only the open panel is cancelled; with a selection, beginEdit
        // also copies the clip. The panel is built before this check, so it exists even when the
        // check fails.
        if (designer.getSelectedSticker() == null ? !closeOpenPanel() : !beginEdit()) return;
        StickerView selected = designer.getSelectedSticker();
        // Only a selected brush sticker is redrawn; any other selection gets a new brush sticker.
        brushPanel.setSticker(selected != null && selected.getSticker().clip instanceof BrushClip ? selected : null);
        // Each drawing goes to a file of its own, so no other sticker or undo step loses its file.
        brushPanel.setSourcePath(null);
        brushPanel.show();
        opened(brushPanel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the VIP page that a pro brush opened.
        if (brushPanel != null && brushPanel.isShowing()) {
            // This check runs only while the brush panel is showing.
            brushPanel.checkPendingUpgrade();
        }
    }

    /**
     * In straw mode a touch on the canvas is the straw's: where the finger lifts, the colour of
     * the canvas goes to the panel that asked for it. The panel keeps its own touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches go their normal way when straw mode is off, when they fall outside the visible
        // canvas, or when they land on the panel container, even where it overlaps the canvas.
        if (strawListener == null || !isOn(canvasContainer, event) || isOn(panelContainer, event)) {
            return super.dispatchTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int[] at = new int[2];
            canvasContainer.getLocationOnScreen(at);
            // Screen coordinates become canvas coordinates: a lift at raw 300, 700 on a canvas
            // placed at 0, 400 reads pixel 300, 300.
            int x = (int) event.getRawX() - at[0];
            int y = (int) event.getRawY() - at[1];
            // The listener is held in a local, so the colour still reaches this panel if straw
            // mode ends before the screenshot returns.
            ResultCallback<Integer> straw = strawListener;
            designer.takeScreenshot(canvasContainer.getWidth(), canvasContainer.getHeight(), bitmap -> {
                // The point is clamped to the bitmap's last column and row, for a bitmap smaller
                // than the canvas view.
                int color = bitmap.getPixel(Math.min(x, bitmap.getWidth() - 1), Math.min(y, bitmap.getHeight() - 1));
                // The colour is handed to the panel on the UI thread, because the panel updates
                // its views with it.
                runOnUiThread(() -> straw.onResult(color));
            });
        }
        // Every canvas touch in straw mode is consumed, so its down and move events never reach
        // the stickers.
        return true;
    }

    private static boolean isOn(View view, MotionEvent event) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The right and bottom edges count as outside, and a view that is not shown contains no
        // touch.
        return view.isShown() && event.getRawX() >= at[0] && event.getRawX() < at[0] + view.getWidth()
                && event.getRawY() >= at[1] && event.getRawY() < at[1] + view.getHeight();
    }

    private void endEdit() {
        // Clearing openPanel lets the next beginEdit start, and clearing strawListener returns
        // canvas touches to normal.
        openPanel = null;
        strawListener = null;
        editingSticker = null;
        editingOldClip = null;
        ClipUndoManager manager = ClipUndoManager.getInstance();
        // The buttons go back to showing the state of the clip history.
        setUndoRedoEnabled(!manager.undoStack.empty(), !manager.redoStack.empty());
    }

    /**
     * While a panel is open the buttons step through its own history, otherwise through the
     * clip history.
     */
    private void onUndoClick() {
        // The first showing panel in this order takes the click; the feather and filter panels are
        // tested with isShown rather than isShowing.
        if (opacityPanel != null && opacityPanel.isShowing()) {
            opacityPanel.undo();
        } else if (outlinePanel != null && outlinePanel.isShowing()) {
            outlinePanel.undo();
        } else if (featherPanel != null && featherPanel.isShown()) {
            // featherSource is tried first, and when it returns false the panel undoes a step of
            // its own.
            if (!featherSource.undo()) featherPanel.undo();
        } else if (filterPanel != null && filterPanel.isShown()) {
            if (!filterSource.undo()) filterPanel.undo();
        } else if (shadowPanel != null && shadowPanel.isEditing()) {
            shadowPanel.onUndo();
        } else if (eraserPanel != null && eraserPanel.isPanelShowing()) {
            if (!eraserHistory.undo()) eraserPanel.onUndoClick();
        } else if (brushPanel != null && brushPanel.isShowing()) {
            brushPanel.onUndo();
        } else if (editingSticker == null) {
            ClipUndoManager.getInstance().undo();
        }
    }

    private void onRedoClick() {
        // Redo follows the same order and rules as onUndoClick.
        if (opacityPanel != null && opacityPanel.isShowing()) {
            opacityPanel.redo();
        } else if (outlinePanel != null && outlinePanel.isShowing()) {
            outlinePanel.redo();
        } else if (featherPanel != null && featherPanel.isShown()) {
            if (!featherSource.redo()) featherPanel.redo();
        } else if (filterPanel != null && filterPanel.isShown()) {
            if (!filterSource.redo()) filterPanel.redo();
        } else if (shadowPanel != null && shadowPanel.isEditing()) {
            shadowPanel.onRedo();
        } else if (eraserPanel != null && eraserPanel.isPanelShowing()) {
            if (!eraserHistory.redo()) eraserPanel.onRedoClick();
        } else if (brushPanel != null && brushPanel.isShowing()) {
            brushPanel.onRedo();
        } else if (editingSticker == null) {
            ClipUndoManager.getInstance().redo();
        }
    }

    private void setUndoRedoEnabled(boolean canUndo, boolean canRedo) {
        ivUndo.setEnabled(canUndo);
        ivRedo.setEnabled(canRedo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The history is cleared only while this activity is still the registered editor, so a
        // newer editor's history is left alone.
        if (ClipUndoManager.getInstance().editor == this) {
            ClipUndoManager.getInstance().clear();
        }
    }

    // ---- StickerDesigner.StickerListener ----

    @Override
    public boolean onRecordHistory(ClipBase oldClip, ClipBase newClip, int actionType) {
        // Changes that the designer makes on its own join the same clip history, and true accepts
        // the entry.
        ClipUndoManager.getInstance().recordClipChange(oldClip, newClip);
        return true;
    }

    @Override
    public boolean onDeleteRequest(StickerView stickerView) {
        return true;
    }

    @Override
    public void onStickerRemoved(StickerView stickerView) {
    }

    @Override
    public void onShowAlignLines(boolean showH, boolean showV, boolean isMoving, LineAssistView.AlignTarget alignTarget) {
    }

    @Override
    public void onStickerEdit(StickerView stickerView) {
    }

    @Override
    public void onReplaceableSelected(ClipBase clip) {
    }

    @Override
    public void onInitFinished() {
    }

    /**
     * An image sticker's replace icon picks its new picture from the system's image picker; the
     * open panel is cancelled first.
     */
    @Override
    public void onExtraIconClick(StickerView stickerView) {
        // The picker opens only for image stickers, and only once the open panel has closed.
        if (stickerView.getSticker().clip instanceof ImageClip && closeOpenPanel()) {
            pickView = stickerView;
            startActivityForResult(ImagePickUtils.pickIntent(), REQUEST_IMAGE);
        }
    }

    /**
     * The picked picture takes the sticker's place as one step, as the designer leaves the clip.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null
                && pickView != null) {
            // The picked picture's path is resolved under the design's root folder; a null path or
            // a missing file shows a toast instead.
            String path = ImagePickUtils.pathOf(this, data.getData(), design.getRootPath());
            if (path == null || !new File(path).exists()) {
                ToastUtils.show(R.string.Image_not_found);
            } else {
                // The copy is taken before replaceImage changes the clip.
                ClipBase old = pickView.getSticker().clip.clone();
                designer.replaceImage(path, pickView, false, null);
                // The render thread resets the replaced clip's effects as this copy is.
                ClipBase replaced = pickView.getSticker().clip.clone();
                designer.resetClip(replaced);
                // The whole replacement, picture and reset effects together, is one undo step.
                ClipUndoManager.getInstance().recordClipChange(old, replaced);
            }
        }
        // Cleared on every result, including a cancelled pick.
        pickView = null;
    }

    @Override
    public void onClipRemoved(ClipBase clip) {
    }

    @Override
    public void onDesignChanged() {
    }

    @Override
    public void onReplaceableUpdated(ClipBase clip) {
    }

    @Override
    public void onStickerSelected(@Nullable StickerView stickerView) {
    }

    // ---- ClipEditor ----

    @Override
    public void onHistoryStateChanged(boolean canUndo, boolean canRedo) {
        // ClipUndoManager reports the state of its stacks here.
        setUndoRedoEnabled(canUndo, canRedo);
    }

    /**
     * The entry's clip for this direction, or null when it has none.
     */
    @Nullable
    private static ClipBase target(ClipCommand command, boolean isUndo) {
        // Undo goes back to the old clip, and redo goes forward to the new one.
        return isUndo ? command.oldClip : command.newClip;
    }

    @Nullable
    private StickerView stickerOf(@Nullable ClipBase clip) {
        // The sticker is found by the clip's id, not by the clip object, so a history copy reaches
        // the live sticker.
        return clip == null || designer == null ? null : designer.findStickerById(clip.id);
    }

    /**
     * Puts the entry's clip in place of the sticker's clip. An entry that adds or removes a clip
     * (one side null) removes the sticker, or brings the clip back as a sticker.
     */
    private void replaceWith(ClipCommand command, boolean isUndo) {
        ClipBase clip = target(command, isUndo);
        // A null side marks an add or a removal: undoing an add, whose old side is null, removes
        // the sticker found by the new side's id.
        if (clip == null) {
            designer.removeSticker(stickerOf(target(command, !isUndo)), false);
            return;
        }
        StickerView stickerView = stickerOf(clip);
        if (stickerView != null) {
            // A clone goes in, so the history entry's copy never becomes the live clip.
            designer.replaceClip(stickerView, clip.clone(), false);
        } else if (designer != null) {
            // No live sticker has that id, so the clip had been removed; a copy goes back into the
            // design and onto the canvas.
            ClipBase back = clip.clone();
            design.addSticker(back);
            designer.addSticker(back, null);
        }
    }

    @Override
    public void undoRedoSymbolOrGraphic(ClipCommand command, boolean isUndo) {
        replaceWith(command, isUndo);
    }

    @Override
    public void undoRedoText(ClipCommand command, boolean isUndo) {
        replaceWith(command, isUndo);
    }

    @Override
    public void undoRedoStyle(ClipCommand command, boolean isUndo) {
        replaceWith(command, isUndo);
    }

    @Override
    public void undoRedoBackground(ClipCommand command, boolean isUndo) {
        ClipBase clip = target(command, isUndo);
        // Only background entries whose clip is an ImageColorClip change anything.
        if (designer != null && clip instanceof ImageColorClip) {
            ImageColorClip bg = (ImageColorClip) clip;
            designer.setBackground(bg.getMediaMetadata(), bg.getColor(), bg.isNoColor(), false);
        }
    }

    @Override
    public void undoRedoDoodle(ClipCommand command, boolean isUndo) {
        replaceWith(command, isUndo);
    }

    @Override
    public void undoRedoAdjust(ClipCommand command, boolean isUndo) {
        ClipBase clip = target(command, isUndo);
        StickerView stickerView = stickerOf(clip);
        if (stickerView != null) {
            // The live clip is written first, then the designer shows the adjustment.
            stickerView.getSticker().clip.setAdjust(clip.getAdjust());
            designer.setAdjust(stickerView, clip.getAdjust(), false);
        }
    }

    @Override
    public void undoRedoColor(ClipCommand command, boolean isUndo) {
        replaceWith(command, isUndo);
    }

    @Override
    public void undoRedoBrush(ClipCommand command, boolean isUndo) {
        replaceWith(command, isUndo);
    }

    @Override
    public void undoRedoPosition(ClipCommand command, boolean isUndo) {
        replaceWith(command, isUndo);
    }

    @Override
    public void undoRedoCrop(ClipCommand command, boolean isUndo) {
        replaceWith(command, isUndo);
    }

    @Override
    public void undoRedoCopy(ClipCommand command, boolean isUndo) {
    }

    @Override
    public void undoRedoEraser(ClipCommand command, boolean isUndo) {
        ClipBase clip = target(command, isUndo);
        StickerView stickerView = stickerOf(clip);
        if (stickerView != null) {
            // The live clip takes the params first, then the designer reapplies them with apply
            // set.
            stickerView.getSticker().clip.setEraserParams(clip.getEraserParams());
            designer.setEraser(stickerView, clip.getEraserParams(), false, true, null);
        }
    }

    @Override
    public void undoRedoFeather(ClipCommand command, boolean isUndo) {
        ClipBase clip = target(command, isUndo);
        StickerView stickerView = stickerOf(clip);
        if (stickerView != null) {
            // setFeather also puts the params on the sticker's clip.
            designer.setFeather(stickerView, clip.getFeatherParams(), false, null);
        }
    }

    @Override
    public void undoRedoFilters(ClipCommand command, boolean isUndo) {
        ClipBase clip = target(command, isUndo);
        StickerView stickerView = stickerOf(clip);
        if (stickerView != null) {
            // The live clip takes the filter before the designer shows it.
            stickerView.getSticker().clip.setFilter(clip.getFilter());
            designer.setFilter(stickerView, clip.getFilter(), false);
        }
    }

    @Override
    public void undoRedoFlip(ClipCommand command, boolean isUndo) {
        ClipBase clip = target(command, isUndo);
        StickerView stickerView = stickerOf(clip);
        if (stickerView != null) {
            // The flip flags come from the stored clip's visibility params.
            designer.setFlip(clip.getVisibilityParams().hFlip, clip.getVisibilityParams().vFlip, stickerView.getSticker(), null);
        }
    }

    @Override
    public void undoRedoOpacity(ClipCommand command, boolean isUndo) {
        ClipBase clip = target(command, isUndo);
        StickerView stickerView = stickerOf(clip);
        if (stickerView != null) {
            // setOpacity also puts the value on the sticker's clip.
            designer.setOpacity(stickerView, clip.getVisibilityParams().opacity, false);
        }
    }

    @Override
    public void undoRedoLayerOrder(LayerOrderCommand command, boolean isUndo) {
        if (designer != null) {
            // The stored list of clips for this direction is brought to the front.
            designer.bringClipsToFront(isUndo ? command.oldClips : command.newClips);
        }
    }

    @Override
    public void undoRedoOutline(ClipCommand command, boolean isUndo) {
        ClipBase clip = target(command, isUndo);
        StickerView stickerView = stickerOf(clip);
        if (stickerView != null) {
            // The live clip takes the params before the designer draws them.
            stickerView.getSticker().clip.setOutlineParams(clip.getOutlineParams());
            designer.setOutline(stickerView, clip.getOutlineParams(), false, null);
        }
    }

    @Override
    public void undoRedoShadow(ClipCommand command, boolean isUndo) {
        ClipBase clip = target(command, isUndo);
        StickerView stickerView = stickerOf(clip);
        if (stickerView != null) {
            // The live clip takes the shadow params before the designer draws them.
            stickerView.getSticker().clip.setShadowParams(clip.getShadowParams());
            designer.setShadow(stickerView, clip.getShadowParams(), false);
        }
    }
}
