/*
 * Runs a brush-drawing panel over an image canvas. It adds a BrushCanvasView, a TouchPointView
 * overlay and a BrushPreviewView to the host container, and inflates a bottom sheet with brush
 * group and brush lists plus size and opacity sliders. Drags on the overlay are mapped through
 * mapToCanvas into startStroke, continueStroke and finishStroke, while pinch and pan are handed to
 * EditCallback, which picks the scale and the snapped translation. Brush groups arrive from
 * ConfigManager and are applied on the UI thread, and show() queues a default selection that runs
 * at once or when that data lands. Done passes a paid-brush check before exporting the canvas and
 * hiding; hide() clears the canvas and releases its bitmaps, so every show() reloads the source
 * image.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accordion.mockup.R;
import com.prilaren.vavcomposition.utils.entity.AreaF;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.brush.BrushGroupAdapter;
import prilaren.com.pack.adapter.brush.BrushListAdapter;
import prilaren.com.pack.adapter.itemdecoration.HorizontalDecoration;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.brush.Brush;
import prilaren.com.pack.bean.brush.BrushGroup;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.databinding.PanelEditBrushBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.dialog.VipBrushDialog;
import prilaren.com.pack.utils.AspectFitUtils;
import prilaren.com.pack.utils.BitmapUtils;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.FontManager;
import prilaren.com.pack.utils.PanelAnimUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.view.BrushCanvasView;
import prilaren.com.pack.view.BrushPreviewView;
import prilaren.com.pack.view.TouchPointView;
import prilaren.com.pack.view.sticker.StickerView;

public class BrushPanel {
    private PanelEditBrushBinding binding;
    private View rootView;
    
    private Context hostContext;
    private ViewGroup parentView;
    private RelativeLayout canvasContainer;

    /**
     * Any value other than 1 or 2 still works, but then none of the EventTracker calls in this
     * class fire, because each one is chosen by this value.
     */
    private int version; // 1- 添加  2-编二

    private BrushCanvasView canvasView;
    private TouchPointView touchPointView;

    private boolean showing;
    @Nullable private StickerView sticker;
    @Nullable private String sourcePath;

    // 从原图加载的路径与区域
    private String imagePath;
    private AreaF imageArea;
    /**
     * Decoded once from imagePath and reused across shows. hide() recycles it through
     * releaseResources, and loadCanvasImage then reloads it because it checks isRecycled.
     */
    private Bitmap cachedBitmap;

    private EditCallback callback;

    private BrushGroupAdapter brushGroupAdapter;
    private BrushListAdapter brushListAdapter;

    private BrushPreviewView brushPreview;
    /**
     * Holds resetBrushSelection between show() and the arrival of brush data. applyBrushGroups
     * runs it, and resetBrushSelection sets it back to null so a later data delivery does not
     * reset the user's choice again.
     */
    private Runnable pendingAction;

    private RepeatToastDialog repeatToastDialog;

    // the first point down event
    private PointF touchDownPoint = new PointF();
    /**
     * Raw overlay coordinates of the latest move. Both points stay unmapped and are used only to
     * measure how far a stroke travelled before a second pointer came down.
     */
    private PointF touchLastPoint = new PointF();

    /**
     * True once a drag has moved. It is cleared by onUp or by onGestureEnd after endStroke, so
     * each stroke is ended at most once.
     */
    private boolean strokePending;
    /**
     * Filled from the VipActivity result and read once, then cleared, by checkPendingUpgrade.
     */
    private boolean upgradeRequested;

    public BrushPanel(Context context, ViewGroup parent, RelativeLayout container,int version) {
        hostContext = context;
        canvasContainer = container;
        parentView = parent;
        this.version = version;

        // The view is inflated without attaching and then added explicitly, so the panel owns its
        // place in the parent.
        binding = PanelEditBrushBinding.inflate(LayoutInflater.from(context), parent, false);
        rootView = binding.getRoot();
        parent.addView(rootView);
        // 拦截事件，防止穿透
        rootView.setOnClickListener(v -> {
        });
        // createViews has to run before bindListeners, because the listeners are attached to the
        // canvas, the overlay and the adapters it creates.
        setupPanel();
    }

    /**
     * With no source image, the layers are just sized to the view's current size. Otherwise the
     * cached bitmap is drawn at imageArea, including its rotation r, inside those bounds, so
     * imageArea must be non-null whenever imagePath is. The mode is reset to BRUSH either way, so
     * a canvas last left in eraser mode starts drawing again.
     */
    private void loadCanvasImage() {
        if (imagePath == null) {
            canvasView.setLayerSize(canvasView.getWidth(), canvasView.getHeight());
        } else {
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                cachedBitmap = BitmapUtils.loadBitmap(imagePath);
            }
            canvasView.drawImage(cachedBitmap, imageArea.x, imageArea.y, imageArea.w, imageArea.h, imageArea.r, canvasView.getWidth(), canvasView.getHeight());
        }
        canvasView.setMode(BrushCanvasView.DrawMode.BRUSH);

        canvasView.invalidate();
    }

    // 设置画笔分组并更新 UI
    private void applyBrushGroups(List data) {
        // The raw list is cast to BrushGroup entries, so the config callback must deliver only
        // BrushGroup items.
        brushGroupAdapter.setData(data);
        
        // 汇总所有分组的笔刷
        List<Brush> allBrushes = new ArrayList<>();
        for (BrushGroup group : (List<BrushGroup>) data) {
            // Brushes are flattened in group order. The brush list position therefore equals the
            // sum of the earlier groups' sizes, which scrollToGroup relies on.
            allBrushes.addAll(group.brushes);
        }
        brushListAdapter.setBrushes(allBrushes);

        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    // 切换到主线程更新
    private void scheduleApplyBrushGroups(List data) {
        ThreadUtils.runOnUiThread(() -> applyBrushGroups(data));
    }

    private void commitBrushEdits() {
        // Export has to come first, because hide() clears the canvas and releases its bitmaps
        // before the view could be captured.
        exportCanvas();
        hide();
    }

    /**
     * An empty or missing brush list gives a null default brush, which is still passed to the
     * canvas and the preview. Both lists are scrolled back to the start.
     */
    private void resetBrushSelection() {
        // 选择第一个笔刷作为默认
        Brush defaultBrush = brushListAdapter.getBrushes() != null && !brushListAdapter.getBrushes().isEmpty() ?
                brushListAdapter.getBrushes().get(0) : null;
        brushListAdapter.setSelectedBrush(defaultBrush);
        brushGroupAdapter.setSelectedIndex(0);
        if (canvasView != null) {
            canvasView.setBrush(defaultBrush);
        }
        if (brushPreview != null) {
            brushPreview.withBrush(defaultBrush);
        }
        LinearLayoutManager listLayoutManager = (LinearLayoutManager) binding.rvList.getLayoutManager();
        if (listLayoutManager != null) {
            listLayoutManager.scrollToPositionWithOffset(0, 0);
        }
        LinearLayoutManager groupLayoutManager = (LinearLayoutManager) binding.rvGroups.getLayoutManager();
        if (groupLayoutManager != null) {
            groupLayoutManager.scrollToPositionWithOffset(0, 0);
        }

        pendingAction = null;
    }

    /**
     * A null crop reports an empty path and a null rect, unlike the close button, which reports a
     * null path. The first successful export after setSourcePath(null) picks a new file path.
     * Later exports overwrite that same file.
     */
    private void exportCanvas() {
        Bitmap screenshot = BitmapUtils.captureView(canvasView);
        // A fresh FitRect is handed to cropToArea, and that same instance is what the callback
        // receives on success.
        AspectFitUtils.FitRect rect = new AspectFitUtils.FitRect();
        Bitmap bitmap = BitmapUtils.cropToArea(screenshot, rect);
        if (bitmap == null) {
            if (callback != null) {
                callback.onExportResult("", null, sticker);
            }
            return;
        }
        if (sourcePath == null) {
            sourcePath = SourcePathManager.getImageSourcesFilePath();
        }
        BitmapUtils.saveBitmap(bitmap, sourcePath);
        if (callback != null) {
            callback.onExportResult(sourcePath, rect, sticker);
        }
    }

    // 滚动到指定分组
    private void scrollToGroup(BrushGroup group) {
        // If the group is not found, the loop adds every group and scrolls to one past the last
        // brush. For example, groups of 3, 5 and 4 brushes with the third one clicked give
        // position 8.
        int position = 0;
        if (brushGroupAdapter.getGroups() == null) {
            return;
        }
        for (BrushGroup g : brushGroupAdapter.getGroups()) {
            if (g == group) {
                break;
            }
            // 累加前面各分组的笔刷数量
            position += g.brushes.size();
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.rvList.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * This undoes the pan and zoom applied by onTranslate and onScale, so the next session's
     * mapToCanvas starts from identity.
     */
    private void resetCanvasTransform() {
        canvasView.setTranslationX(0);
        canvasView.setTranslationY(0);
        canvasView.setScaleX(1);
        canvasView.setScaleY(1);
        canvasView.setDrawScale(1);
    }

    private void showRemoveProDialog() {
        // 弹窗：是否要移除所有Pro画刷
        if (version == 1) {
            EventTracker.track("编辑页面", "添加_笔刷_触发去除付费资源");
        } else if (version == 2) {
            EventTracker.track("编辑页面", "编二_笔刷_触发去除付费资源");
        }
        AskDialog dialog = new AskDialog(hostContext);
        dialog.setListener(new AskDialog.AskDialogListener() {
            @Override
            public void onConfirm() {
                if (version == 1) {
                    EventTracker.track("编辑页面", "添加_笔刷_确定去除付费资源");
                } else if (version == 2) {
                    EventTracker.track("编辑页面", "编二_笔刷_确定去除付费资源");
                }
                // Confirming only calls saveSnapshot and closes the dialog. The panel stays open,
                // and nothing is exported until done is pressed again.
                canvasView.saveSnapshot();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                if (version == 1) {
                    EventTracker.track("编辑页面", "添加_笔刷_取消去除付费资源");
                } else if (version == 2) {
                    EventTracker.track("编辑页面", "编二_笔刷_取消去除付费资源");
                }
                dialog.dismiss();
            }
        });
        dialog.setMessage(hostContext.getString(R.string.would_you_like_to_remove_all_pro_brushes))
                .setConfirmText(hostContext.getString(R.string.confirm_to_remove))
                .setCancelText(hostContext.getString(R.string.cancel));

        dialog.show();
    }

    private void showToast(String message) {
        // A single dialog is created lazily and reused, and hide() dismisses it.
        if (repeatToastDialog == null) {
            repeatToastDialog = new RepeatToastDialog(hostContext);
        }
        repeatToastDialog.showText(message);
    }

    private void showProBrushDialog(List<Brush> usedProBrushes) {
        // 显示付费素材的弹窗信息
        VipBrushDialog dialog = new VipBrushDialog(hostContext);

        dialog.setListener(new VipBrushDialog.VipBrushListener() {
            @Override
            public void onConfirm() {
                if (version == 1) {
                    EventTracker.track("编辑页面", "添加_笔刷_付费资源提示_升级");
                } else if (version == 2) {
                    EventTracker.track("编辑页面", "编二_笔刷_付费资源提示_升级");
                }
                // The upgrade result is only recorded here. checkPendingUpgrade, called later by
                // the host, acts on it.
                VipActivity.start(hostContext, true, result -> {
                    upgradeRequested = result;
                });
                dialog.dismiss();
            }

            @Override
            public void cancel() {
                if (version == 1) {
                    EventTracker.track("编辑页面", "添加_笔刷_付费资源提示_取消");
                } else if (version == 2) {
                    EventTracker.track("编辑页面", "编二_笔刷_付费资源提示_取消");
                }
                // Cancelling the upgrade prompt leads straight to the offer to remove the paid
                // brushes.
                showRemoveProDialog();
                dialog.dismiss();
            }
        });
        List<Object> thumbnails = new ArrayList<>();
        for (Brush brush : usedProBrushes) {
            thumbnails.add(brush.getThumbnailPath());
        }
        dialog.setImages(thumbnails);
        dialog.show();
    }

    /**
     * The action runs at once only when the canvas uses no paid brush or BillingManager grants
     * access. Otherwise the dialog path never runs the action, so the user must confirm again
     * after upgrading or removing.
     */
    private void guardProBrushes(Runnable action) {
        // 检查画布中是否使用了付费笔刷
        List<Brush> usedProBrushes = canvasView.getAllUsedProBrush();
        if (usedProBrushes.size() == 0 || BillingManager.checkAccess()) {
            action.run();
        } else {
            if (version == 1) {
                EventTracker.track("编辑页面", "添加_笔刷_付费资源提示");
            } else if (version == 2) {
                EventTracker.track("编辑页面", "编二_笔刷_付费资源提示");
            }
            showProBrushDialog(usedProBrushes);
        }
    }

    /**
     * The transform assumes canvasView fills the container and is scaled about its centre. The
     * point is made relative to the centre, the pan is removed, it is re-offset by the scaled
     * half-size, and then divided by the scale. Example: container 1000x800, translation (50,0),
     * scale 2, touch (600,400): x goes 600-500=100, -50=50, +1000=1050, /2=525, and y gives 400,
     * so the result is (525,400).
     */
    private PointF mapToCanvas(PointF point) {
        PointF local = new PointF(point.x, point.y);
        if (canvasContainer == null) {
            return local;
        }
        local.x -= canvasContainer.getWidth() / 2f;
        local.y -= canvasContainer.getHeight() / 2f;
        local.x -= canvasView.getTranslationX();
        local.y -= canvasView.getTranslationY();
        local.x = (float) (local.x + canvasContainer.getWidth() * canvasView.getScaleX() / 2.0);
        local.y = (float) (local.y + canvasContainer.getHeight() * canvasView.getScaleY() / 2.0);
        local.x /= canvasView.getScaleX();
        local.y /= canvasView.getScaleY();
        return local;
    }

    private void setupPanel() {
        createViews();
        bindListeners();
    }

    // 展示画布并加载原图
    private void showCanvas() {
        if (canvasView == null) {
            return;
        }
        canvasView.setVisibility(View.VISIBLE);
        // Posting defers the load to a later pass of the UI thread, after the view has been made
        // visible, because loadCanvasImage reads the view's width and height as its draw bounds.
        canvasView.post(this::loadCanvasImage);
    }

    // 绑定点击、触摸与列表监听
    private void bindListeners() {
        binding.ivEraser.setOnClickListener(this::onClick);
        binding.ivClose.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);

        // 点击分组时滚动到对应笔刷
        brushGroupAdapter.setOnGroupClick(this::scrollToGroup);

        canvasView.setCallback(new BrushCanvasView.DrawCallback() {
            @Override
            public void onDrawingStateChanged(boolean drawing) {
                if (callback != null) {
                    callback.onDrawingStateChanged(drawing);
                }
            }

            @Override
            public void onHistoryChanged() {
                if (callback != null) {
                    // The flags are inverted into "disabled" values, matching the parameter names
                    // of onUndoRedoStateChanged.
                    callback.onUndoRedoStateChanged(!canvasView.canUndo(), !canvasView.canRedo());
                }
            }
        });
        touchPointView.touchListener = new TouchPointView.TouchListener() {
            // Set by onPointerDown when the stroke was shorter than 10dp. While it is true,
            // onGestureEnd skips endStroke. It is reset at the start of every onPointerDown.
            boolean strokeDiscarded;

            @Override
            public void onGestureEnd() {
                if (strokePending && !strokeDiscarded) {
                    canvasView.endStroke();
                    strokePending = false;
                }
                if (callback != null) {
                    // This reports true on every gesture end, whether or not a stroke was ended.
                    callback.onDrawingStateChanged(true);
                }
            }

            @Override
            public void onPointerCancel() {
                onGestureEnd();
            }

            @Override
            public void onScale(float scale) {
                if (callback != null) {
                    // The host turns the raw gesture scale into a view scale. A result of zero or
                    // below leaves the canvas unchanged.
                    float drawScale = callback.mapScale(scale);
                    if (drawScale > 0) {
                        canvasView.setScaleX(drawScale);
                        canvasView.setScaleY(drawScale);
                        // The inverse scale goes to the canvas, for example 2 gives 0.5.
                        canvasView.setDrawScale(1 / drawScale);
                    }
                }
            }

            @Override
            public boolean onRotate(float deg) {
                // Returning false reports that rotation is not handled.
                return false;
            }

            @Override
            public void onPointerDown() {
                strokeDiscarded = false;
                if (strokePending) {
                    // Straight-line distance from the drag start to its latest point, in raw
                    // overlay pixels. For example, if dp(10) returns 30 and the finger moved from
                    // (100,100) to (112,116), then sqrt(144+256)=20, so rebuildLayers runs and the
                    // stroke is discarded.
                    double distance = Math.pow(Math.pow(touchDownPoint.x - touchLastPoint.x, 2) + Math.pow(touchDownPoint.y - touchLastPoint.y, 2), 0.5);
                    if (distance < DensityUtils.dp(10)) {
                        canvasView.rebuildLayers();
                        strokeDiscarded = true;
                    }
                }
                // A second pointer always turns drawing off here, whether or not the stroke was
                // discarded.
                canvasView.setDrawing(false);
            }

            @Override
            public int onTranslate(float dx, float dy) {
                if (callback != null) {
                    // The host may return a null pair, which means no move and a result of 0. A
                    // pair with a null point also keeps the current translation but still passes
                    // its integer back to the touch view.
                    Pair<PointF, Integer> pair = callback.snapPoint(dx, dy);
                    if (pair != null) {
                        if (pair.first != null) {
                            canvasView.setTranslationX(pair.first.x);
                            canvasView.setTranslationY(pair.first.y);
                        }
                        return pair.second;
                    }
                }
                return 0;
            }
        };
        touchPointView.dragListener = new TouchPointView.TouchDragListener() {
            @Override
            public void onDown(PointF downP) {
                // 记录本次手指按下的最初的点
                touchDownPoint.set(downP.x, downP.y);
                touchLastPoint.set(downP.x, downP.y);
                // Only the stroke coordinates are mapped into canvas space. touchDownPoint and
                // touchLastPoint stay in raw overlay space.
                PointF p = mapToCanvas(downP);
                canvasView.startStroke(p.x, p.y);
            }

            @Override
            public void onUp(PointF p) {
                // Cleared before finishing, so a following onGestureEnd does not also call
                // endStroke.
                strokePending = false;
                canvasView.finishStroke(mapToCanvas(p));
            }

            @Override
            public void onMove(PointF curP) {
                strokePending = true;
                touchLastPoint.set(curP.x, curP.y);
                PointF p = mapToCanvas(curP);
                canvasView.continueStroke(p.x, p.y);
            }
        };
        binding.seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One slider drives both the pen size and the eraser size, so switching modes
                // keeps the same size. The preview is rescaled from the canvas's resulting brush
                // image scale.
                canvasView.setPenSizeProgress(progress);
                canvasView.setEraserSizeProgress(progress);
                brushPreview.withScale(canvasView.getBrushImageScale()).invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                brushPreview.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushPreview.hide();
            }
        });
        binding.seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                canvasView.setPenAlphaByProgress(progress);
                brushPreview.withAlpha(canvasView.getPenAlpha()).invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                brushPreview.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushPreview.hide();
            }
        });
        brushListAdapter.setBrushSelectListener(new BrushListAdapter.BrushSelectListener() {
            @Override
            public boolean isSelectable(Brush brush) {
                // Brush changes are refused while the canvas reports that it is drawing.
                return !canvasView.isDrawing();
            }

            @Override
            public void onBrushSelected(Brush brush, int position) {
                // Selections that arrive while the panel is hidden, for example from adapter
                // rebinds, are ignored.
                if (isShowing()) {
                    if (version == 1) {
                        EventTracker.track("编辑页面", "添加_笔刷_选择" + brush.getLocalizedName());
                    } else if (version == 2) {
                        EventTracker.track("编辑页面", "编二_笔刷_选择" + brush.getLocalizedName());
                    }
                    canvasView.setBrush(brush);
                    brushPreview.withBrush(brush);
                    PanelAnimUtils.scrollToPosition(binding.rvList, position, true);
                }
            }
        });
        binding.rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // The index of the last fully visible brush becomes the selected group index,
                    // and the group strip scrolls to whatever index the adapter then reports.
                    int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    brushGroupAdapter.setSelectedIndex(lastCompletelyVisibleItemPosition);
                    binding.rvGroups.scrollToPosition(brushGroupAdapter.getSelectedIndex());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void createViews() {
        // 添加画布层
        canvasView = new BrushCanvasView(hostContext);
        RelativeLayout.LayoutParams canvasLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Views are added in order, so the touch overlay sits above the canvas and receives its
        // touches, and the preview is drawn on top of both. The layer size set here uses the
        // container's size at construction time; loadCanvasImage sets it again from the view's
        // size on show.
        canvasContainer.addView(canvasView, canvasLp);
        canvasView.setLayerSize(canvasContainer.getWidth(), canvasContainer.getHeight());

        // 添加画布触摸点
        touchPointView = new TouchPointView(hostContext);
        RelativeLayout.LayoutParams touchLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        canvasContainer.addView(touchPointView, touchLp);

        // Pixel size for the preview: dp(20) plus 150 raw pixels, centred in the container.
        int size = DensityUtils.dp(20) + 150;
        brushPreview = new BrushPreviewView(hostContext, size, size);
        RelativeLayout.LayoutParams lpPreview = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        lpPreview.addRule(RelativeLayout.CENTER_IN_PARENT);
        brushPreview.hide();
        canvasContainer.addView(brushPreview, lpPreview);

        // 设置 title 字体
        binding.tvTitle.setTypeface(FontManager.getInstance().getTypeface());

        // 创建画笔组 adapter
        brushGroupAdapter = new BrushGroupAdapter();
        LinearLayoutManager groupLayoutManager = new LinearLayoutManager(hostContext);
        groupLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.rvGroups.setAdapter(brushGroupAdapter);
        binding.rvGroups.setLayoutManager(groupLayoutManager);
        binding.rvGroups.addItemDecoration(new HorizontalDecoration(DensityUtils.dp(25), true));
        ((DefaultItemAnimator) binding.rvGroups.getItemAnimator()).setSupportsChangeAnimations(false);
        binding.rvGroups.getItemAnimator().setMoveDuration(0);

        // 创建画笔列表
        brushListAdapter = new BrushListAdapter(hostContext);
        LinearLayoutManager listLayoutManager = new LinearLayoutManager(hostContext);
        listLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.rvList.setAdapter(brushListAdapter);
        binding.rvList.setLayoutManager(listLayoutManager);
        ((DefaultItemAnimator) binding.rvList.getItemAnimator()).setSupportsChangeAnimations(false);
        binding.rvList.getItemAnimator().setMoveDuration(0);

        // 配置笔刷组
        ConfigManager.getInstance().getBrushGroups(this::scheduleApplyBrushGroups);
    }

    public void notifyBrushListChanged() {
        brushListAdapter.notifyDataSetChanged();
    }

    public void onConfirm() {
        if (version == 1) {
            EventTracker.track("编辑页面", "添加_笔刷_确定");
        } else if (version == 2) {
            EventTracker.track("编辑页面", "编二_笔刷_确定");
        }
        List<Brush> usedBrush = canvasView.getAllUsedBrush();
        // Null entries in the used-brush list are skipped, so only named brushes are tracked.
        for (Brush brush : usedBrush) {
            if (brush == null) {
                continue;
            }
            if (version == 1) {
                EventTracker.track("编辑页面", "添加_笔刷_确定"+brush.getLocalizedName());
            } else if (version == 2) {
                EventTracker.track("编辑页面", "编二_笔刷_确定"+brush.getLocalizedName());
            }
        }
        guardProBrushes(this::commitBrushEdits);
    }

    public void onRedo() {
        // redo and undo report false when there is nothing to do, and then a toast is shown
        // instead.
        if (!canvasView.redo()) {
            showToast(hostContext.getString(R.string.No_more_redos));
        }
    }

    public void onUndo() {
        if (!canvasView.undo()) {
            showToast(hostContext.getString(R.string.No_more_undos));
        }
    }

    public void releaseResources() {
        if (canvasView != null) {
            canvasView.releaseBitmaps();
        }
        // Once recycled, the cached bitmap is reloaded on the next loadCanvasImage.
        BitmapUtils.recycle(cachedBitmap);
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    /**
     * The sticker's clip is cast to ImageClip, so a sticker must carry an image clip. Its file
     * path and visible area become the source image drawn on the next show, and a null sticker
     * clears them so the canvas starts blank.
     */
    public void setSticker(@Nullable StickerView stickerView) {
        this.sticker = stickerView;
        if (stickerView != null) {
            ImageClip clip = (ImageClip) stickerView.getSticker().clip;
            AreaF area = new AreaF(clip.visibilityParams.area);
            setSourceImage(clip.mediaMetadata.filePath, area);
        } else {
            setSourceImage(null, null);
        }
    }

    public void setSourceImage(@Nullable String path, @Nullable AreaF area) {
        imagePath = path;
        imageArea = area;
    }

    public void setSourcePath(String path) {
        // Passing null makes the next successful export choose a new file path.
        sourcePath = path;
    }

    public void show() {
        showing = true;
        if (callback != null) {
            callback.onVisibilityChanged(true);
            // Undo and redo start disabled. onHistoryChanged updates them once the canvas history
            // changes.
            callback.onUndoRedoStateChanged(true, true);
        }
        if (touchPointView != null) {
            touchPointView.setVisibility(View.VISIBLE);
        }
        showCanvas();

        PanelAnimUtils.slideIn(rootView, 0, getPanelHeight());

        // 延迟执行默认选择，等待数据加载完成
        pendingAction = this::resetBrushSelection;
        // If the brushes are already loaded, the default selection runs now. Otherwise
        // applyBrushGroups runs it when the data arrives.
        if (brushListAdapter.getBrushes() != null && !brushListAdapter.getBrushes().isEmpty()) {
            pendingAction.run();
        }
    }

    public void checkPendingUpgrade() {
        // The removal offer appears only when an upgrade was attempted and access is still
        // missing. The flag is cleared in every case, so this fires once per attempt.
        if (!BillingManager.checkAccess() && upgradeRequested) {
            this.showRemoveProDialog();
        }
        upgradeRequested = false;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            if (callback != null) {
                // Closing reports a null path, which sets it apart from the empty path of a failed
                // crop, and the canvas is discarded without export.
                callback.onExportResult(null, null, sticker);
            }
            if (version == 1) {
                EventTracker.track("编辑页面", "添加_笔刷_取消");
            } else if (version == 2) {
                EventTracker.track("编辑页面", "编二_笔刷_取消");
            }
            hide();
        } else if (id == R.id.ivDone) {
            onConfirm();
        } else if (id == R.id.ivEraser) {
            binding.ivEraser.setSelected(!binding.ivEraser.isSelected());
            if (binding.ivEraser.isSelected()) {
                canvasView.setMode(BrushCanvasView.DrawMode.ERASER);
                // INVISIBLE rather than GONE keeps the brush list's space, so the sheet layout
                // does not shift while erasing.
                binding.tabBrushList.setVisibility(View.INVISIBLE);
            } else {
                canvasView.setMode(BrushCanvasView.DrawMode.BRUSH);
                binding.tabBrushList.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getPanelHeight() {
        // The same height is used as the slide distance in both show and hide.
        return DensityUtils.dp(217);
    }

    @Nullable
    public StickerView getSticker() {
        return sticker;
    }

    public void hide() {
        showing = false;
        if (callback != null) {
            callback.onVisibilityChanged(false);
        }
        if (repeatToastDialog != null) {
            repeatToastDialog.dismiss();
        }
        canvasView.clear();
        canvasView.setVisibility(View.GONE);
        touchPointView.setVisibility(View.GONE);
        releaseResources();
        resetCanvasTransform();
        // setProgress fires the slider listeners when the value changes, so pen size, eraser size
        // and alpha on the canvas and the preview are reset too.
        binding.seekBar1.setProgress(20);
        binding.seekBar2.setProgress(100);
        binding.ivEraser.setSelected(false);
        binding.tabBrushList.setVisibility(View.VISIBLE);
        PanelAnimUtils.slideOut(rootView, getPanelHeight(), 0);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Host hooks: visibility, undo and redo availability, drawing state, export results, and the
     * zoom and snapped pan that the panel applies to the canvas.
     */
    public interface EditCallback {
        void onVisibilityChanged(boolean shown);
        void onUndoRedoStateChanged(boolean undoDisabled, boolean redoDisabled);
        float mapScale(float scale);
        /**
         * Receives the pan deltas and returns the canvas translation to apply (null means keep the
         * current one), paired with an integer that is handed back to TouchPointView.
         */
        Pair<PointF, Integer> snapPoint(float x, float y);
        /**
         * filePath is null when the user closed, empty when cropping failed, and otherwise the
         * saved file. rect is non-null only on a successful save.
         */
        void onExportResult(@Nullable String filePath, @Nullable AspectFitUtils.FitRect rect, @Nullable StickerView sticker);

        void onDrawingStateChanged(boolean drawable);
    }

}
