/*
 * Runs the eraser tool of the mockup editor: one-finger drags become erase strokes, and two-finger
 * gestures pan and zoom the preview. Each stroke point is mapped from screen to container space by
 * toCanvasPoint, normalised, and pushed to the previewer as a clone of the shared EraserParams. On
 * lift, saveHistory reads the erased mask on the render thread, applyEraseResult records an undo
 * step on the UI thread, and writeEraseMask saves the mask to a temp file in the background.
 * canDraw blocks new strokes from a lift until that file is written. onRelease copies the last
 * mask into the template, coordinating with writeEraseMask under this object's lock, while undo
 * and redo come back through applyAction.
 */
package prilaren.com.pack.activity.custom.eraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.action.EditAction;
import prilaren.com.pack.activity.custom.action.EraseSnapshotAction;
import prilaren.com.pack.activity.custom.action.EraseParamsAction;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.databinding.PanelCustomEraserBinding;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.preview.Previewer;
import prilaren.com.pack.preview.BitmapProviderModule;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.utils.BitmapUtils;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.view.MagnifyView;
import prilaren.com.pack.view.TouchPointView;
import prilaren.com.pack.view.ColorCircleView;
import prilaren.com.pack.view.BlurCircleView;

/**
 * The panel owns params, the live brush state that stroke points, toggles and the seek bar write
 * to; only clones of it go to the previewer and the undo stack, so later edits don't alter what
 * they hold.
 */
public class EraserPanel extends BaseCustomPanel {

    private PointF lastDownPoint = new PointF();
    private PointF lastMovePoint = new PointF();
    /**
     * Current zoom of the preview, kept equal to params.radiusScale; toCanvasPoint divides by it
     * and the magnifier cursor is drawn at its inverse. Starts at 1.
     */
    private float radiusScale = 1f;

    /**
     * Circle shown centred while the size seek bar is dragged, previewing radius, hardness blur
     * and alpha.
     */
    private BlurCircleView sizeIndicator;
    /**
     * Circle that follows the finger during a stroke; it is also drawn into the magnifier's mask
     * bitmap.
     */
    private ColorCircleView brushCursor;
    private PanelCustomEraserBinding binding;

    private EraserParams params;
    /**
     * Null when params was null at touch down; onGestureBegin rolls params back to it when a
     * second finger interrupts a stroke.
     */
    private EraserParams previousParams;  //本次涂抹前的参数

    /**
     * Set only by loadTemplateMask; onRelease derives the path again from maskTemplate and
     * maskImageName.
     */
    private String maskImagePath;
    private Template maskTemplate;
    private String maskImageName;

    /**
     * Only its scaleX is read, as the magnifier's scale.
     */
    private final TextureView textureView;

    public EraserPanel(MockupCustomActivity act, ActivityCustomMockupBinding activityBinding, Previewer previewer, TextureView textureView, PanelListener panelListener) {
        super(act, activityBinding, previewer, panelListener);
        this.textureView = textureView;
    }

    @Override
    protected void onCreateView() {
        binding = PanelCustomEraserBinding.inflate(activity.getLayoutInflater(), activityBinding.tabContent, true);
        panelView = binding.getRoot();

        // setupViews must run before the listeners are bound because it creates params, which the
        // toggles and seek bar write to.
        panelView.setVisibility(View.INVISIBLE);
        setupViews();
        bindClickListeners();
    }

    private final TouchPointView.TouchListener pointListener = new TouchPointView.TouchListener() {
        @Override
        public boolean onDistanceChanged(float distance) {
            return false;
        }

        @Override
        public int onTranslate(float offsetX, float offsetY) {
            // A returned offset is mirrored into offset so toCanvasPoint follows the pan; the
            // helper's int result goes back to the touch view unchanged.
            Pair<PointF, Integer> res = activity.transformHelper.translate(offsetX, offsetY);
            if (res.first != null) {
                offset.set(res.first.x, res.first.y);
            }
            return res.second;
        }

        @Override
        public void onScale(float scale) {
            float newScale = activity.transformHelper.scale(scale);
            // A non-positive scale from the helper is ignored, which keeps zero out of
            // radiusScale, the divisor in toCanvasPoint.
            if (newScale > 0f) {
                radiusScale = newScale;
                params.radiusScale = radiusScale;
            }
        }

        @Override
        public void onGestureBegin() {
            // The transform before the gesture is kept so onGestureEnd can push an undoable
            // EraseSnapshotAction holding both old and new values.
            savedTranslateX = activity.transformHelper.getTranslateX();
            savedTranslateY = activity.transformHelper.getTranslateY();
            savedScale = activity.transformHelper.getScale();

            brushCursor.setVisibility(View.INVISIBLE);
            // A stroke in progress when a second finger lands has reached the previewer but not
            // the history, so it is rolled back to the params saved at its touch down.
            if (pendingStateSave) {
                pendingStateSave = false;
                restoreParams(previousParams);
            }

            // With isStart false this only hides the magnifier.
            showMagnifier(brushCursor.width / 2f, 0f, 0f, null, null, false);
        }

        private float savedTranslateX;
        private float savedTranslateY;
        private float savedScale;

        @Override
        public void onGestureEnd() {
            // endGesture may return a final offset and scale; a null offset or a non-positive
            // scale leaves the current value.
            Pair<PointF, Float> res = activity.transformHelper.endGesture();
            if (res.first != null) {
                offset.set(res.first.x, res.first.y);
            }
            if (res.second > 0) {
                radiusScale = res.second;
                params.radiusScale = radiusScale;
            }

            float translateX = activity.transformHelper.getTranslateX();
            float translateY = activity.transformHelper.getTranslateY();
            float scale = activity.transformHelper.getScale();
            // Only a real change in translate or scale adds an undo step, so a two-finger touch
            // that moves nothing records none.
            if (translateX != savedTranslateX || translateY != savedTranslateY || scale != savedScale) {
                activity.pushAction(new EraseSnapshotAction(savedTranslateX, savedTranslateY, savedScale, translateX, translateY, scale));
            }

            activityBinding.containerUndo.setVisibility(View.VISIBLE);
            activityBinding.bottomBar.setVisibility(View.VISIBLE);
        }

        /**
         * A cancelled stroke is rolled back as a second finger does; the touch then ends as a
         * lifted gesture does, with the bars shown again.
         */
        @Override
        public void onPointerCancel() {
            onGestureBegin();
            onGestureEnd();
        }
    };

    private final TouchPointView.TouchDragListener dragListener = new TouchPointView.TouchDragListener() {
        // Reused across move events for the magnifier's cursor mask; recreated when missing or
        // recycled, or when both cursor dimensions differ from it.
        private Canvas maskCanvas;
        private Bitmap maskBitmap;

        // Set when a stroke is refused or starts outside the canvas, so the rest of that touch,
        // its moves and its up, does nothing.
        private boolean ignoreTouch = false;

        @Override
        public void onDown(PointF curP) {
            // Taken before any check, so even a refused touch replaces the rollback point.
            previousParams = params == null ? null : params.clone();

            // Converts the screen point to containerView-local coordinates in place; the caller's
            // PointF is changed.
            curP.set(
                    curP.x - activityBinding.containerView.getX(),
                    curP.y - activityBinding.containerView.getY()
            );

            // While the previous stroke's mask is still being written, no new stroke may start.
            if (!canDraw) {
                ignoreTouch = true;
                return;
            }

            ignoreTouch = false;

            PointF downPoint = toCanvasPoint(curP);

            lastDownPoint = curP;
            lastMovePoint = curP;
            pendingStateSave = true;

            // The check uses the mapped point: with pivot 500, no offset and zoom 0.5, a touch at
            // x=100 maps to (100-500+250)/0.5 = -300 and the stroke is dropped.
            if (downPoint.x < 0 || downPoint.y < 0 || downPoint.x > activityBinding.containerView.getWidth() || downPoint.y > activityBinding.containerView.getHeight()) {
                ignoreTouch = true;
                return;
            }

            // Stored as fractions of the container size, e.g. a canvas point (550, 250) in a
            // 1000x500 container becomes (0.55, 0.5).
            params.currP = toNormalizedPoint(downPoint);
            params.actionEvent = MotionEvent.ACTION_DOWN;

            moveBrushCursor(curP);
            // The down point is pushed as a non-raw clone, so later changes to params don't reach
            // the previewer's copy.
            pushParams(params.clone(), false);

            activityBinding.containerUndo.setVisibility(View.INVISIBLE);
            activityBinding.bottomBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onUp(PointF curP) {
            curP.set(
                    curP.x - activityBinding.containerView.getX(),
                    curP.y - activityBinding.containerView.getY()
            );


            // An ignored touch ends here, and the flag is cleared for the next one; canDraw is
            // left as it was.
            if (ignoreTouch) {
                ignoreTouch = false;
                return;
            }

            // Drawing stays blocked until writeEraseMask has saved this stroke's mask.
            canDraw = false;
            pendingStateSave = false;
            brushCursor.setVisibility(View.INVISIBLE);

            activityBinding.containerUndo.setVisibility(View.VISIBLE);
            activityBinding.bottomBar.setVisibility(View.VISIBLE);

            // A fresh temp file per stroke, named by the current time; registering it under
            // tempPathOwner lets onRelease clean it up unless it becomes the template mask.
            String tmpPath = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "eraserPath");
            SourcePathManager.addTempPath(tempPathOwner, tmpPath);
            params.erasePath = tmpPath;

            // The rollback point and a clone carrying the temp path become one undo step once the
            // mask bitmap arrives.
            saveHistory(previousParams, params.clone());

            params.setSafe();

            // The copy pushed to the previewer carries no erase path; params gets the temp path
            // back afterwards, so onRelease and the next stroke's rollback point see it.
            params.erasePath = null;
            // 移动/达松手都需要调用此方法
            pushParams(params.clone(), false);
            params.erasePath = tmpPath;

            // Hides the magnifier at the end of the stroke.
            showMagnifier(brushCursor.width / 2f, curP.x, curP.y, curP, null, false);
        }

        @Override
        public void onMove(PointF curP) {
            curP.set(
                    curP.x - activityBinding.containerView.getX(),
                    curP.y - activityBinding.containerView.getY()
            );

            if (ignoreTouch) {
                return;
            }

            // Marks the stroke as pushed but not yet in history.
            pendingStateSave = true;

            PointF movePoint = toCanvasPoint(curP);

            lastMovePoint = curP;

            moveBrushCursor(curP);

            params.currP = toNormalizedPoint(movePoint);
            params.actionEvent = MotionEvent.ACTION_MOVE;
            pushParams(params.clone(), false);

            // The magnifier needs the cursor laid out; until the cursor has a size, the magnifier
            // is not updated.
            int w = brushCursor.getWidth();
            int h = brushCursor.getHeight();
            if (w > 0 && h > 0) {
                if (maskBitmap != null && w != maskBitmap.getWidth() && h != maskBitmap.getHeight()) {
                    maskBitmap.recycle();
                    maskBitmap = null;
                }
                if (maskBitmap == null || maskBitmap.isRecycled()) {
                    maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    maskCanvas = new Canvas(maskBitmap);
                }
                maskCanvas.save();
                // Each frame clears the old cursor, then draws it scaled by 1/radiusScale about
                // the bitmap centre, e.g. at zoom 2 a 100 px cursor becomes 50 px.
                maskCanvas.scale(1 / radiusScale, 1 / radiusScale, maskBitmap.getWidth() / 2f, maskBitmap.getHeight() / 2f);
                maskCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                brushCursor.draw(maskCanvas);
                maskCanvas.restore();

                showMagnifier(brushCursor.width / 2f, movePoint.x, movePoint.y, curP, maskBitmap, true);
            }
        }
    };

    /**
     * Current pan of the preview in pixels, copied from the transform helper after translates,
     * gesture ends and snapshot undo or redo; toCanvasPoint subtracts it.
     */
    private final PointF offset = new PointF();
    /**
     * False from a stroke's lift until its mask file is written; onRelease and writeEraseMask read
     * and change it under this object's lock.
     */
    private volatile boolean canDraw = true;
    /**
     * The template's mask, set when a confirmed edit is released while a stroke's mask is being
     * written.
     */
    private volatile String pendingMaskPath;
    /**
     * True while a stroke's points have reached the previewer but the stroke is not in history
     * yet.
     */
    private boolean pendingStateSave;

    /**
     * Inverts screen = pivot + (canvas - pivot) * scale + offset; e.g. pivot 500, offset 0, zoom
     * 2, x 600: (600-500+1000)/2 = 550, so 100 px right of centre on screen is 50 px right of it
     * on the canvas.
     */
    private PointF toCanvasPoint(PointF downPoint) {
        PointF p = new PointF(downPoint.x, downPoint.y);

        //需要将xy坐标映射到控件中心为(0,0)
        p.x -= activityBinding.containerView.getPivotX();
        p.y -= activityBinding.containerView.getPivotY();

        p.x -= offset.x;
        p.y -= offset.y;

        p.x += activityBinding.containerView.getPivotX() * radiusScale;
        p.y += activityBinding.containerView.getPivotY() * radiusScale;

        p.x /= radiusScale;
        p.y /= radiusScale;

        return p;
    }

    private PointF toNormalizedPoint(PointF p) {
        PointF np = new PointF();
        np.set(
                p.x / activityBinding.containerView.getWidth(),
                p.y / activityBinding.containerView.getHeight()
        );
        return np;
    }

    /**
     * Fresh params at full hardness with the container's aspect ratio, the current zoom and the
     * seek bar's size; both callers set the modes afterwards.
     */
    private EraserParams createParams() {
        EraserParams params = new EraserParams(0);
        params.setHardnessPro(100);
        params.ratio = activityBinding.containerView.getWidth() * 1f / activityBinding.containerView.getHeight();
        params.radiusScale = radiusScale;
        params.setSizePro(binding.functionBar.getProgress());
        return params;
    }

    private void bindClickListeners() {
        binding.edgeIcon.setOnClickListener(this::onSmartToggleClick);
        binding.restoreIcon.setOnClickListener(this::onRestoreToggleClick);

        bindSizeSeekBar();
    }

    private void bindSizeSeekBar() {
        binding.functionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the size; the setProgress in setupViews runs while params
                // is still null.
                if (params != null && fromUser) {
                    params.setSizePro(progress);
                    //显示圆圈跟着调整大小，透明度，模糊
                    int radius = (int) (params.getSizePreview() * activityBinding.containerView.getWidth());
                    sizeIndicator
                            .setInnerRadius(radius)
                            .setBlurLevel(params.getHardnessPro())
                            .setDrawAlpha((int) (params.getAlpha() * 255))
                            .invalidate();

                    brushCursor.setRadius(radius);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sizeIndicator.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeIndicator.hide();
            }
        });
    }

    private void setupViews() {
        // A 100 dp circle centred in the container, hidden until the seek bar is touched.
        sizeIndicator = new BlurCircleView(activity, DensityUtils.dp(100f), DensityUtils.dp(100f));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sizeIndicator.getViewW(), sizeIndicator.getViewH());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        sizeIndicator.setColor(0xff5ecab2);
        sizeIndicator.hide();
        activityBinding.containerView.addView(sizeIndicator, lp);

        brushCursor = new ColorCircleView(activity);
        brushCursor.fillColor = 0xdd5ecab2;
        // Sized for the largest brush so any radius fits; it stays GONE until a stroke starts.
        int cursorSize = (int) (EraserParams.getMaxSizePreview() * activityBinding.containerView.getWidth());
        RelativeLayout.LayoutParams cursorParams = new RelativeLayout.LayoutParams(cursorSize, cursorSize);
        cursorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        brushCursor.setVisibility(View.GONE);
        activityBinding.containerView.addView(brushCursor, cursorParams);

        // Progress 40 is set before createParams, so the first params take that size.
        binding.functionBar.setProgress(40);

        params = createParams();
        setSmartMode(true);
        setRestoreMode(false);
    }


    @Override
    public void onRelease() {
        super.onRelease();

        // Only the template mask is added to exceptList, which goes to clearTempPath with the
        // owner of the stroke temp files.
        List<String> exceptList = new ArrayList<>();
        // Only a confirmed edit with a loaded mask writes back; otherwise the template mask is
        // left as it was.
        if (activity.isEditConfirmed() && params != null && maskImagePath != null) {
            // The template may have moved to a folder of its own since the mask was loaded.
            maskImagePath = maskTemplate.getImagePath(maskImageName);
            String tmpPath = params.erasePath;
            // When the last stroke was written to a temp file, that file replaces the template
            // mask; while a stroke's mask is still being written, writeEraseMask copies it.
            if (!maskImagePath.equals(tmpPath)) {
                synchronized (this) {
                    if (canDraw) {
                        FileUtils.copyFile(tmpPath, maskImagePath);
                    } else {
                        pendingMaskPath = maskImagePath;
                    }
                }
            }
            exceptList.add(maskImagePath);
        }

        SourcePathManager.clearTempPath(tempPathOwner, exceptList);
    }

    private void saveEraseResult(Bitmap history, EraserParams previousParams, EraserParams finalParams) {
        applyEraseResult(history, previousParams, finalParams);
    }

    /**
     * Called from the bitmap callback in saveHistory; it moves to the UI thread, where the undo
     * step is pushed.
     */
    private void saveEraseResultAsync(
            EraserParams previousParams,
            EraserParams finalParams,
            Bitmap history
    ) {
        ThreadUtils.runOnUiThread(() -> {
            saveEraseResult(history, previousParams, finalParams);
        });
    }

    /**
     * Does nothing if the activity is finishing without a confirmed edit waiting for this mask;
     * otherwise it saves the mask, frees the bitmap, and re-enables drawing. A confirmed edit
     * released meanwhile then gets its last mask copied to the template's mask.
     */
    private void writeEraseMask(Bitmap history, EraserParams finalParams) {
        if (activity.isFinishing() && pendingMaskPath == null) {
            return;
        }
        // The file is saved before canDraw is set again, so the next stroke can only start once it
        // is complete.
        BitmapUtils.saveBitmap(history, finalParams.erasePath);
        BitmapUtils.recycle(history);
        synchronized (this) {
            canDraw = true;
            if (pendingMaskPath != null) {
                FileUtils.copyFile(params.erasePath, pendingMaskPath);
                FileUtils.deleteFile(finalParams.erasePath);
            }
        }
    }

    private void onSmartToggleClick(View view) {
        // The new mode is the opposite of the button's current selection; setSmartMode then
        // selects the button and updates params.
        boolean smartMode = !view.isSelected();
        setSmartMode(smartMode);
        EventTracker.track(smartMode ? "新自定义_编辑_开边缘" : "新自定义_编辑_关边缘");
    }

    private void onRestoreToggleClick(View view) {
        boolean restoreMode = !view.isSelected();
        setRestoreMode(restoreMode);
        EventTracker.track(restoreMode ? "新自定义_编辑_恢复模式" : "新自定义_编辑_擦除模式");
    }


    /**
     * With isStart false the magnifier is hidden and the other arguments are unused; with true,
     * cur must be non-null and is shifted back to screen space by the container's position. The
     * preview screenshot is the main source, with the cursor mask centred over it.
     */
    private void showMagnifier(float radius, float x, float y, PointF cur, Bitmap maskBitmap, boolean isStart) {
        if (isStart) {
            Bitmap screenShot = activity.getPreviewBitmap();
            activityBinding.magnifyView.setScale(textureView.getScaleX());
            MagnifyView.MagnifySource mainSource = new MagnifyView.MagnifySource(screenShot);
            MagnifyView.MagnifySource reuseSource = new MagnifyView.MagnifySource(maskBitmap, 1f, new PointF(activityBinding.magnifyView.getWidth() / 2f, activityBinding.magnifyView.getHeight() / 2f));
            activityBinding.magnifyView.show(radius, x, y, cur.x + activityBinding.containerView.getX(), cur.y + activityBinding.containerView.getY(), false, mainSource, reuseSource);
        } else {
            activityBinding.magnifyView.hide();
        }
    }

    /**
     * raw is passed on to the previewer: stroke points send false, while restoring and loading
     * send true. The result callback does nothing.
     */
    private void pushParams(EraserParams params, boolean raw) {
        previewer.setEraser(params, raw, bitmap -> {
        });
    }

    private void setSmartMode(boolean newSmartMode) {
        binding.edgeIcon.setSelected(newSmartMode);
        params.isSmart = newSmartMode;
    }

    private void setRestoreMode(boolean newRestoreMode) {
        binding.restoreIcon.setSelected(newRestoreMode);
        // A selected restore button gives mode 1, otherwise 0.
        params.mode = newRestoreMode ? 1 : 0;
    }

    private void moveBrushCursor(PointF newCursor) {
        // The cursor is laid out centred, so it is moved relative to the centre; e.g. a finger at
        // (700, 300) in a 1000x600 container shifts it by (200, 0).
        float cx = activityBinding.containerView.getWidth() / 2f;
        float cy = activityBinding.containerView.getHeight() / 2f;
        // The radius is recomputed on each move, so size changes from the seek bar or
        // restoreParams are followed.
        int radius = (int) (params.getSizePreview() * activityBinding.containerView.getWidth());
        brushCursor.setRadius(radius);
        brushCursor.setTranslationX(newCursor.x - cx);
        brushCursor.setTranslationY(newCursor.y - cy);
        brushCursor.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after the stroke's points on the render thread, so the mask holds them; a stroke made
     * before the surface waits there with them.
     */
    private void saveHistory(EraserParams previousParams, EraserParams currentParams) {
        previewer.runOnRenderThread(() -> {
            BitmapProviderModule bitmapProvider = previewer.findClip(previewer.getEraserGroup(),
                    BitmapProviderModule.class);
            // Without a bitmap provider in the eraser group, nothing is recorded for this stroke.
            if (bitmapProvider != null) {
                bitmapProvider.requestBitmap(history -> {
                    saveEraseResultAsync(previousParams, currentParams, history);
                });
            }
        });
    }

    private void applyEraseResult(Bitmap history, EraserParams previousParams, EraserParams finalParams) {
        // A null final state records nothing, and the bitmap is still recycled.
        if (finalParams == null) {
            BitmapUtils.recycle(history);
            return;
        }
        finalParams.setSafe();
        // The undo step is pushed at once on the UI thread; the mask is written in the background,
        // and that write re-enables drawing.
        activity.pushAction(new EraseParamsAction(previousParams, finalParams));
        ThreadUtils.runBackground(() -> writeEraseMask(history, finalParams));
    }

    /**
     * Replaces params with a copy of a saved state; null clears params and pushes null to the
     * previewer.
     */
    private void restoreParams(EraserParams saved) {
        if (saved == null) {
            params = null;
        } else {
            EraserParams restored = saved.clone();
            if (restored != null) {
                // copyPro is given the current params, and the current zoom replaces the saved
                // one, so undo doesn't change radiusScale.
                restored.copyPro(params);
                restored.radiusScale = radiusScale;
            }
            params = restored;
        }

        if (params != null) {
            params.setSafe();
            // The modes always follow the edge and restore buttons, so undo or redo never changes
            // the modes the user has selected.
            syncModeFromButton(params);
        }

        pushParams(params != null ? params.clone() : null, true);
    }

    private void syncModeFromButton(EraserParams params) {
        params.mode = binding.restoreIcon.isSelected() ? 1 : 0;
        params.isSmart = binding.edgeIcon.isSelected();
    }

    public EraserParams getParams() {
        return params;
    }

    @Override
    public void applyAction(EditAction action, boolean isUndo) {
        // The transform helper, offset and radiusScale are all set, so later touch mapping uses
        // the restored view.
        if (action instanceof EraseSnapshotAction) {
            EraseSnapshotAction act = (EraseSnapshotAction) action;
            float translateX, translateY, scale;
            if (isUndo) {
                translateX = act.oldTranslateX;
                translateY = act.oldTranslateY;
                scale = act.oldScale;
            } else {
                translateX = act.newTranslateX;
                translateY = act.newTranslateY;
                scale = act.newScale;
            }

            activity.transformHelper.setScale(scale);
            activity.transformHelper.setTranslate(translateX, translateY);
            offset.set(translateX, translateY);
            radiusScale = scale;
            params.radiusScale = radiusScale;
        } else if (action instanceof EraseParamsAction) {
            EraseParamsAction act = (EraseParamsAction) action;
            // Undo applies the state from before the stroke, redo the state after it.
            EraserParams target = isUndo ? act.oldParams : act.newParams;
            restoreParams(target);
        }
    }

    public void bindTouchListeners() {
        // Replaces the shared touch view's listeners, so touches reach this panel only after this
        // call.
        activityBinding.touchView.touchListener = pointListener;
        activityBinding.touchView.dragListener = dragListener;
    }

    public void loadTemplateMask(CustomTemplateProject project, Template.Element element) {
        maskTemplate = project.template;
        maskImageName = element.maskImageName;
        maskImagePath = project.template.getImagePath(element.maskImageName);
        // A missing mask file is created as a 1x1 opaque black bitmap, so erasePath always names
        // an existing image.
        if (!new File(maskImagePath).exists()) {
            Bitmap maskBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            maskBitmap.eraseColor(0xff000000);
            maskImagePath = project.template.getImagePath(element.maskImageName);
            BitmapUtils.saveBitmap(maskBitmap, maskImagePath);
            maskBitmap.recycle();
        }

        // Params are rebuilt, keeping the modes the buttons currently show.
        params = createParams();
        setSmartMode(binding.edgeIcon.isSelected());
        setRestoreMode(binding.restoreIcon.isSelected());
        params.erasePath = maskImagePath;
        // The loaded mask is pushed raw, carrying the template's mask path.
        if (params.erasePath != null) {
            EraserParams raw = params.clone();
            if (raw != null) {
                raw.erasePath = maskImagePath;
                pushParams(raw, true);
            }
        }
        // The ratio is set again from the container's current size before onLoaded tells the
        // listener that loading is done.
        params.ratio = activityBinding.containerView.getWidth() * 1f / activityBinding.containerView.getHeight();

        panelListener.onLoaded();
    }
}
