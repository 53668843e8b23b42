/*
 * Runs an on-canvas eraser editing mode for one sticker. It adds a TouchPointView overlay and
 * brush preview circles to the canvas container. Single-finger drags become EraserParams updates
 * in the sticker's normalized coordinates, and each update goes to an EraserPanelListener, which
 * renders, saves masks and hit-tests. The working state is held in currentParams, with
 * originalParams as a copy of what the sticker carried when setSticker ran; undo and redo restore
 * clones of HistoryState params recorded through recordHistory. Callers must call setListener and
 * setSticker before showPanel, and the session counter drops asynchronous cutout and face results
 * that arrive after showPanel, hidePanel or autoErase.
 */
package prilaren.com.pack.activity.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.accordion.mockup.R;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.Rectangle;

import java.util.ArrayList;
import java.util.List;

import com.media.composition.gl.frame.TextureUpdater;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.cutout.MediaInfo;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.prefs.AppPrefs;
import prilaren.com.pack.databinding.PanelEditEraserBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.EraserGuideDialog;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.FaceDetector;
import prilaren.com.pack.helper.HistoryListener;
import prilaren.com.pack.helper.MediaLoader;
import prilaren.com.pack.helper.history.eraser.HistoryManager;
import prilaren.com.pack.helper.history.eraser.HistoryState;
import prilaren.com.pack.media.BitmapConverter;
import prilaren.com.pack.utils.BitmapUtils;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.FontManager;
import prilaren.com.pack.utils.PanelAnimUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.view.BlurCircleView;
import prilaren.com.pack.view.ColorCircleView;
import prilaren.com.pack.view.TouchPointView;
import prilaren.com.pack.view.sticker.StickerView;

public class EditEraserPanel {

    private static final String TAG = "EditEraserPanel";
    private Context context;
    private ViewGroup parentContainer;
    private PanelEditEraserBinding binding;

    /**
     * Every call on the listener is null-checked, so with no listener the panel still tracks state
     * but nothing is rendered, saved or confirmed.
     */
    private EraserPanelListener listener;

    private RepeatToastDialog toastDialog;

    /**
     * Only listener registration in bindListeners tolerates a null manager; undo and redo clicks,
     * recordHistory, onPointerDown and applyCutoutResult call it directly.
     */
    private HistoryManager historyManager;

    /**
     * Clone of the clip's EraserParams taken in setSticker, or null if the clip had none; full
     * undo restores it and closing without edits hands it back through confirmEdit.
     */
    private EraserParams originalParams;
    /**
     * Working params changed by touches, buttons and sliders; the listener is always handed
     * clone() results rather than this object, except confirmEdit on Done.
     */
    private EraserParams currentParams;
    /**
     * Clone of the sticker layer's texture matrix, copied into params as glMatrix.
     */
    private float[] layerMatrix;
    /**
     * First and latest canvas points of the current drag; onPointerDown measures the distance
     * between them to decide whether a second finger cancels the stroke.
     */
    private PointF downPoint;
    private PointF lastPoint;
    /**
     * Set by onMove and cleared once a stroke is committed, so gesture begin and end only commit a
     * stroke that actually moved.
     */
    private boolean strokeInProgress;
    /**
     * Taken from the original params' HFlip, while currentParams.HFlip is always forced to false.
     */
    private boolean hFlipped;

    /**
     * Decides whether closing asks for confirmation and whether Done reports currentParams or
     * originalParams.
     */
    private boolean hasEdited;
    /**
     * Canvas zoom factor returned by listener.scaleRadius; toStickerLocal divides by it and
     * resetState sets it back to 1.
     */
    private float radiusScale;
    /**
     * Canvas pan offset taken from the hit test result; toStickerLocal subtracts it.
     */
    private PointF pivot;

    /**
     * Only used inside analytics event names.
     */
    private String sessionTag;
    /**
     * Incremented by nextSession; asynchronous work captures the id and is discarded when it no
     * longer matches.
     */
    private int sessionId = 0;
    /**
     * Starts at 0 after resetState; a matching detection sets 2 only while still 0 with a face
     * above 0.8 probability, and any other result, including a second face hit, sets 1.
     */
    private int faceState = 0;

    @Nullable
    private StickerView stickerItem;

    /**
     * Circle shown while a settings slider is dragged, drawn with the current size, hardness and
     * alpha.
     */
    private BlurCircleView brushPreview;
    /**
     * Follows the finger at the offset erase position; minPreview sits exactly under the touch
     * point.
     */
    private ColorCircleView maxPreview;
    private ColorCircleView minPreview;
    private PopupWindow settingsPopup;

    private View rootView;
    /**
     * Full-size overlay that receives the gestures wired up in bindListeners.
     */
    private TouchPointView touchPointView;

    private boolean panelShowing;
    /**
     * Cleared on finger up and set again by saveMaskBitmap on a background thread, so new drags
     * are ignored until the previous mask is written; volatile because of that cross-thread write.
     */
    private volatile boolean canTouch = true;

    private ViewGroup canvasContainer;

    /**
     * Inflates the panel into parentContainer and then adds the overlay and preview views to
     * canvasContainer through initialize.
     */
    public EditEraserPanel(Context context, ViewGroup parentContainer, RelativeLayout canvasContainer, HistoryManager historyManager) {
        this.context = context;
        this.parentContainer = parentContainer;
        this.canvasContainer = canvasContainer;
        this.historyManager = historyManager;
        binding = PanelEditEraserBinding.inflate(LayoutInflater.from(context), parentContainer, false);
        rootView = binding.getRoot();
        parentContainer.addView(rootView);
        // An empty click listener makes the root clickable, so taps on the panel are consumed
        // instead of reaching views below it.
        rootView.setOnClickListener(v -> {
        });
        initialize();
    }


    // Maps a touch point on the canvas to coordinates normalized to the sticker's unrotated bounds.
    private PointF toStickerLocal(PointF canvasPoint) {
        PointF local = new PointF(canvasPoint.x, canvasPoint.y);
        // Without a container or sticker the raw canvas point is returned unchanged.
        if (canvasContainer == null || stickerItem == null) {
            return local;
        }

        // Moves the erase point up by offsetPro percent of 40% of the canvas height, the same
        // shift updatePreviewPosition gives maxPreview; with height 1000 and offsetPro 50 that is
        // 200 px.
        if (currentParams != null) {
            local.y -= canvasContainer.getHeight() * currentParams.getOffsetPro() / 100f * 0.4f;
        }

        local.x -= canvasContainer.getWidth() / 2f;
        local.y -= canvasContainer.getHeight() / 2f;

        // Removes the pan so the point is relative to the unpanned canvas center.
        local.x = local.x - pivot.x;
        local.y = local.y - pivot.y;

        // Adding half the zoomed canvas and then dividing by the scale inverts a zoom about the
        // center: scale 2, width 1000, a point 100 px right of center gives (100+1000)/2 = 550,
        // i.e. 50 px right of the unzoomed center.
        local.x += canvasContainer.getWidth() * radiusScale / 2.0;
        local.y += canvasContainer.getHeight() * radiusScale / 2.0;

        local.x /= radiusScale;
        local.y /= radiusScale;

        // The area is the sticker rectangle in canvas coordinates, with r in degrees as the
        // conversion below shows.
        AreaF area = stickerItem.getSticker().params.area;


        local.x -= (area.x + area.w / 2f);
        local.y -= (area.y + area.h / 2f);

        // A negative angle rotates the point back into the sticker's unrotated frame, about the
        // area center.
        double theta = area.r * (-Math.PI / 180);
        double x = local.x;
        double y = local.y;


        local.x = (float) (x * Math.cos(theta) - y * Math.sin(theta));
        local.y = (float) (x * Math.sin(theta) + y * Math.cos(theta));


        // Moves the origin from the area center to its top-left corner.
        local.x += area.w / 2.0;
        local.y += area.h / 2.0;

        // Points inside the sticker end up in 0..1 on both axes; points outside give values below
        // 0 or above 1.
        local.x /= area.w;
        local.y /= area.h;

        return local;
    }


    /**
     * Builds params from scratch: the crop rectangle of a MediaClip or SymbolClip is preferred
     * over the area for ratio and initRadiusScale, e.g. crop 800x400 on a 1000 px canvas gives
     * ratio 2 and initRadiusScale 0.8. Saved slider values are then copied from AppPrefs. With no
     * sticker, ratio and initRadiusScale keep the EraserParams defaults.
     */
    private EraserParams createDefaultParams() {
        EraserParams params = new EraserParams();
        if (stickerItem != null) {
            Sticker sticker = stickerItem.getSticker();
            AreaF area = sticker.params.area;
            if (sticker.clip instanceof MediaClip && ((MediaClip) sticker.clip).getCropRect() != null) {
                Rectangle crop = ((MediaClip) sticker.clip).getCropRect();
                params.ratio = crop.w / crop.h;
                params.initRadiusScale = crop.w / canvasContainer.getWidth();
            } else if (sticker.clip instanceof SymbolClip && ((SymbolClip) sticker.clip).getCropRect() != null) {
                Rectangle crop = ((SymbolClip) sticker.clip).getCropRect();
                params.ratio = crop.w / crop.h;
                params.initRadiusScale = crop.w / canvasContainer.getWidth();
            } else {
                params.ratio = area.w / area.h;
                params.initRadiusScale = area.w / canvasContainer.getWidth();
            }
        }
        // Cloned so the params do not share the array held in layerMatrix.
        if (layerMatrix != null) {
            params.glMatrix = layerMatrix.clone();
        }
        params.copyPro(AppPrefs.getInstance().eraserParams);
        return params;
    }


    /**
     * The preview views must exist first, because bindListeners only attaches touch handlers when
     * touchPointView is non-null.
     */
    private void initialize() {
        addPreviewViews();
        bindListeners();
    }


    private void bindListeners() {

        if (historyManager != null) {
            historyManager.addListener(new HistoryListener<HistoryState>() {
                @Override
                public void onStateChanged(boolean canUndo, boolean canRedo) {
                    // History callbacks may come from another thread; re-posting ensures
                    // listener.updateUndoRedo always runs on the main thread.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        ThreadUtils.runOnUiThread(() -> notifyUndoRedo(canUndo, canRedo));
                    } else if (listener != null) {
                        listener.updateUndoRedo(canUndo, canRedo);
                    }
                }

                @Override
                public void onRedo(HistoryState state) {
                    hasEdited = true;
                    if (state.params != null) {
                        EraserParams restored = state.params.clone();
                        if (restored != null) {
                            restored.copyPro(currentParams);
                            restored.radiusScale = radiusScale;
                        }
                        currentParams = restored;
                    } else {
                        currentParams = null;
                    }

                    if (currentParams != null) {
                        currentParams.setSafe();
                        applyModeFromButtons(currentParams);
                    }

                    if (listener != null) {
                        listener.applyParams((currentParams != null) ? currentParams.clone() : null, true, false);
                    }
                }

                @Override
                public void onUndo(HistoryState state) {
                    EraserParams restoreParams = null;
                    boolean clearSteps = false;

                    // After the undo, getCurrent is the state now on top of the history.
                    HistoryState current = historyManager.getCurrent();
                    if (current == null) {
                        // Every step is undone: the sticker is as the panel found it.
                        clearSteps = true;
                        hasEdited = false;
                        if (originalParams != null) {
                            restoreParams = originalParams.clone();
                        } else {
                            restoreParams = createDefaultParams();
                        }
                    } else if (current.params != null) {
                        // If the remaining state carries no params, restoreParams stays null and
                        // the listener receives null.
                        restoreParams = current.params.clone();
                    }

                    if (restoreParams != null) {
                        restoreParams.copyPro(currentParams);
                        restoreParams.radiusScale = radiusScale;
                        applyModeFromButtons(restoreParams);
                    }

                    currentParams = restoreParams;
                    if (currentParams != null) {
                        currentParams.setSafe();
                    }
                    if (listener != null) {
                        listener.applyParams((currentParams != null) ? currentParams.clone() : null, true, clearSteps);
                    }
                }

                private void notifyUndoRedo(boolean canUndo, boolean canRedo) {
                    if (listener != null) {
                        listener.updateUndoRedo(canUndo, canRedo);
                    }
                }
            });
        }

        if (touchPointView != null) {
            touchPointView.touchListener = new TouchPointView.TouchListener() {
                // Marks a gesture whose stroke was cancelled by a second finger, so gesture begin
                // and end do not commit it.
                boolean consumed;

                @Override
                public int onTranslate(float x, float y) {
                    if (listener != null) {
                        Pair<PointF, Integer> result = listener.hitTest(x, y);
                        if (result != null) {
                            if (result.first != null) {
                                pivot = result.first;
                            }
                            return result.second;
                        }
                    }
                    return 0;
                }

                @Override
                public void onGestureBegin() {
                    if (strokeInProgress && !consumed) {
                        hasEdited = true;
                        if (listener != null) {
                            String pointPath = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "eraserPath");
                            currentParams.erasePath = pointPath;
                            listener.saveMask(currentParams.clone());
                            currentParams.setSafe();
                            currentParams.erasePath = null;
                            listener.applyParams(currentParams.clone(), false, false);
                            currentParams.erasePath = pointPath;
                        }
                        strokeInProgress = false;
                    }
                }

                @Override
                public void onGestureEnd() {
                    if (strokeInProgress && !consumed) {
                        hasEdited = true;
                        if (listener != null) {
                            String pointPath = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "eraserPath");
                            currentParams.erasePath = pointPath;
                            listener.saveMask(currentParams.clone());
                            currentParams.setSafe();
                            currentParams.erasePath = null;
                            listener.applyParams(currentParams.clone(), false, false);
                            currentParams.erasePath = pointPath;
                        }
                        strokeInProgress = false;
                    }
                }

                @Override
                public void onScale(float delta) {
                    if (listener != null) {
                        float scaled = listener.scaleRadius(delta);
                        if (scaled > 0f) {
                            radiusScale = scaled;
                            currentParams.radiusScale = radiusScale;
                        }
                    }
                }

                @Override
                public void onPointerDown() {
                    consumed = false;
                    // A second finger landing before the first one moved cancels the pending stroke.
                    if (downPoint != null && lastPoint != null) {
                        // Example: with density 3 the threshold is 30 px; a drag from (100,100) to
                        // (103,104) moved 5 px, so the stroke is rolled back.
                        double distance = Math.pow(
                                Math.pow(downPoint.x - lastPoint.x, 2.0) +
                                        Math.pow(downPoint.y - lastPoint.y, 2.0),
                                0.5
                        );
                        if (distance < DensityUtils.dp(10f)) {
                            boolean clearSteps = false;
                            EraserParams restoreParams = null;
                            HistoryState state = historyManager.getCurrent();
                            if (state != null) {
                                // These params are not cloned, so setSafe changes the history
                                // state's own object; only the clone is sent to the listener.
                                restoreParams = state.params;
                                restoreParams.setSafe();
                            } else {
                                // With no history the listener is told to reset, since the sticker
                                // returns to its original state.
                                clearSteps = true;
                            }
                            if (restoreParams == null) {
                                restoreParams = originalParams;
                            }
                            if (restoreParams == null) {
                                restoreParams = createDefaultParams();
                            }
                            applyModeFromButtons(restoreParams);
                            if (listener != null) {
                                listener.applyParams(restoreParams.clone(), true, clearSteps);
                            }
                            consumed = true;
                        }
                    }
                    // Preview circles are hidden whenever a second finger lands, whether or not
                    // the stroke was cancelled.
                    maxPreview.setVisibility(View.INVISIBLE);
                    minPreview.setVisibility(View.INVISIBLE);
                }

                @Override
                public boolean onRotate(float x) {
                    return false;
                }
            };


            touchPointView.dragListener = new TouchPointView.TouchDragListener() {
                // Set when a drag starts while canTouch is false, so its moves and the final up
                // are all skipped.
                boolean ignoreGesture = false;

                @Override
                public void onUp(PointF point) {
                    if (ignoreGesture) {
                        ignoreGesture = false;
                    } else {

                        downPoint = null;
                        lastPoint = null;
                        strokeInProgress = false;
                        hasEdited = true;
                        canTouch = false;
                        maxPreview.setVisibility(View.INVISIBLE);
                        minPreview.setVisibility(View.INVISIBLE);
                        if (listener != null) {
                            String pointPath = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "eraserPath");
                            currentParams.erasePath = pointPath;
                            listener.saveMask(currentParams.clone());
                            currentParams.setSafe();
                            currentParams.erasePath = null;
                            listener.applyParams(currentParams.clone(), false, false);
                            currentParams.erasePath = pointPath;
                        }
                    }
                }

                @Override
                public void onDown(PointF point) {
                    if (!canTouch) {
                        ignoreGesture = true;
                    } else {
                        ignoreGesture = false;

                        currentParams.currP = toStickerLocal(point);
                        currentParams.actionEvent = MotionEvent.ACTION_DOWN;

                        downPoint = point;
                        lastPoint = point;

                        updatePreviewPosition(point);
                        if (listener != null) {
                            listener.applyParams(currentParams.clone(), false, false);
                        }
                    }
                }

                @Override
                public void onMove(PointF point) {
                    if (ignoreGesture) {
                    } else {
                        strokeInProgress = true;
                        lastPoint = point;
                        updatePreviewPosition(point);
                        currentParams.currP = toStickerLocal(point);
                        currentParams.actionEvent = MotionEvent.ACTION_MOVE;
                        if (listener != null) {
                            listener.applyParams(currentParams.clone(), false, false);
                        }
                    }
                }
            };
        }
        // All panel buttons share onClick, which switches on the view id.
        binding.ivClose.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);
        binding.ivHelp.setOnClickListener(this::onClick);
        binding.btnEditEraser.setOnClickListener(this::onClick);
        binding.btnEditRestore.setOnClickListener(this::onClick);
        binding.btnEditAuto.setOnClickListener(this::onClick);
        binding.btnEditInvert.setOnClickListener(this::onClick);
        binding.btnEditSetting.setOnClickListener(this::onClick);
    }


    /**
     * Views added later draw above earlier ones, so the preview circles sit above the touch
     * overlay. Preview sizes come from the container width at the time of this call.
     */
    private void addPreviewViews() {
        touchPointView = new TouchPointView(context);
        ViewGroup.LayoutParams fullParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        canvasContainer.addView(touchPointView, fullParams);

        // A 100dp square centered in the canvas, hidden until a slider drag begins.
        brushPreview = new BlurCircleView(context,
                DensityUtils.dp(100f),
                DensityUtils.dp(100f)
        );
        RelativeLayout.LayoutParams brushParams = new RelativeLayout.LayoutParams(
                brushPreview.getViewW(),
                brushPreview.getViewH()
        );
        brushParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        brushPreview.hide();
        canvasContainer.addView(brushPreview, brushParams);

        maxPreview = new ColorCircleView(context);
        maxPreview.fillColor = -581119050;
        int maxSize = (int) (EraserParams.getMaxSizePreview() * canvasContainer.getWidth());
        RelativeLayout.LayoutParams maxParams = new RelativeLayout.LayoutParams(maxSize, maxSize);
        maxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        maxPreview.setVisibility(View.GONE);
        canvasContainer.addView(maxPreview, maxParams);

        minPreview = new ColorCircleView(context);
        minPreview.fillColor = -581119050;
        // The value is a radius and the view box is twice it; for example, a preview factor of
        // 0.02 on a 1000 px canvas gives radius 20 and a 40x40 box.
        float minSize = EraserParams.getMinSizePreview() * canvasContainer.getWidth();
        minPreview.setRadius((int) minSize);
        RelativeLayout.LayoutParams minParams = new RelativeLayout.LayoutParams(
                (int) (minSize * 2f),
                (int) (minSize * 2f)
        );
        minParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        minPreview.setVisibility(View.GONE);
        canvasContainer.addView(minPreview, minParams);

        binding.tvTitle.setTypeface(FontManager.getInstance().getTypeface());
        // Erase mode is selected from the start, matching mode 0 set in showPanel.
        binding.btnEditEraser.setSelected(true);
    }

    public interface EraserPanelListener {

        /**
         * Returns the pan pivot and an integer handed back to TouchPointView.
         */
        Pair<PointF, Integer> hitTest(float dx, float dy);

        /**
         * Receives null params and the new session id; results come back through loadCutoutImage
         * and detectFace with that id.
         */
        void applyAutoErase(EraserParams params, int sessionId);

        /**
         * apply is true for undo, redo, cancelled strokes and cutout results and false for live
         * touches and mode changes; reset is true only when the history is empty.
         */
        void applyParams(EraserParams params, boolean apply, boolean reset);

        /**
         * Done passes hasEdited with currentParams or originalParams; closing passes false with
         * originalParams.
         */
        void confirmEdit(boolean edited, @Nullable EraserParams originalParams);

        void updateUndoRedo(boolean canUndo, boolean canRedo);

        /**
         * Receives a clone whose erasePath names the file the next mask should be saved to.
         */
        void saveMask(EraserParams eraserParams);

        void setTouchEnabled(boolean enabled);

        /**
         * Returns the new zoom; a value of 0 or below is ignored.
         */
        float scaleRadius(float value);
    }

    /**
     * The bitmap is recycled before anything else, and results from an older session change
     * nothing.
     */
    private void onFaceDetected(Bitmap bitmap,
                                int sessionId,
                                long start,
                                boolean isFace,
                                int count,
                                List faces,
                                float probability) {
        BitmapUtils.recycle(bitmap);
        if (sessionId == getSessionId()) {
            if (isFace && probability > 0.8 && faceState == 0) {
                faceState = 2;
            } else {
                faceState = 1;
            }
            Log.e(TAG, "onFaceDetectListener: " + (System.currentTimeMillis() - start) + " / probability =" + probability);
        }
    }

    /**
     * Runs on the UI thread. textureMode 1 with erasePath set to the cutout makes the cutout the
     * new mask; maskPath points to the previous mask, from the history top or the original params.
     * The callback is answered before the listener renders. textureMode and maskPath are reset
     * afterwards, so later strokes are not sent as texture changes.
     */
    private void applyCutoutResult(int sessionId,
                                   ResultCallback<Boolean> callback,
                                   MediaInfo mediaInfo) {
        if (sessionId == getSessionId()) {
            if (currentParams == null) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            hasEdited = true;
            currentParams.setSafe();
            currentParams.textureMode = 1;
            currentParams.erasePath = mediaInfo.cutoutPath;
            if (callback != null) {
                callback.onResult(true);
            }
            EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_Auto_成功", sessionTag));
            if (listener != null) {
                listener.saveMask(currentParams.clone());
                HistoryState current = historyManager.getCurrent();
                if (current != null) {
                    currentParams.maskPath = current.params.erasePath;
                } else if (originalParams != null) {
                    currentParams.maskPath = originalParams.erasePath;
                }
                listener.applyParams(currentParams.clone(), true, false);
                currentParams.textureMode = 0;
                currentParams.maskPath = null;
            }
        }
    }

    /**
     * Requires the context to be an Activity. Results are dropped while the activity is finishing
     * or destroyed, after a session change, or without a first MediaInfo, and in those cases the
     * callback is never called. Otherwise work moves to the UI thread.
     */
    private void handleCutoutResult(int sessionId,
                                    ResultCallback<Boolean> callback,
                                    Pair result) {
        if (context == null) {
            return;
        }

        if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
            return;
        }

        if (sessionId != getSessionId()) {
            return;
        }
        if (result == null || result.second == null || ((ArrayList) result.second).get(0) == null) {
            return;
        }
        MediaInfo mediaInfo = (MediaInfo) ((ArrayList) result.second).get(0);
        ThreadUtils.runOnUiThread(() -> applyCutoutResult(sessionId, callback, mediaInfo));
    }

    /**
     * Reports no edits with the original params, so the host keeps the sticker as it was.
     */
    private void closeWithoutSaving() {
        if (listener != null) {
            listener.confirmEdit(false, originalParams);
        }
        hidePanel();
    }

    /**
     * Runs on a background thread; the bitmap is written to the params' erasePath and recycled,
     * and only then are new drags accepted.
     */
    private void saveMaskBitmap(Bitmap bitmap, EraserParams params) {
        BitmapUtils.saveBitmap(bitmap, params.erasePath);
        BitmapUtils.recycle(bitmap);

        canTouch = true;
    }

    /**
     * The hint count is persisted, so the popup opens by itself on the first two panel openings
     * only: count 0 and 1 show it, count 2 does not.
     */
    private void showSettingsHint() {
        int hintCount = AppPrefs.getInstance().getSettingsHintCount();
        if (hintCount < 2) {
            AppPrefs.getInstance().setSettingsHintCount(hintCount + 1);
            binding.btnEditSetting.setSelected(true);
            showSettings(binding.btnEditSetting);
        }
    }

    /**
     * Attached to the off label, so tapping it switches the display to on; the preference stores
     * mode 0 for smart while currentParams uses isSmart.
     */
    private void onSmartModeSelected(TextView tvSettingSwOn, TextView tvSettingSwOff, View view) {
        tvSettingSwOn.setVisibility(View.VISIBLE);
        tvSettingSwOff.setVisibility(View.INVISIBLE);
        currentParams.isSmart = true;
        AppPrefs.getInstance().eraserParams.mode = 0;
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_点击边缘按钮", sessionTag));
    }

    /**
     * Runs through post so the container has been measured. The popup is centered horizontally
     * 173dp above the button, and the arrow is centered on the button 10dp above it; with screen
     * width 1080 and container width 1000, x is 40.
     */
    private void positionHint(View btnEditSetting, View container, View ivCorn) {
        if (!panelShowing) {
            return;
        }
        int[] pos = new int[2];
        btnEditSetting.getLocationInWindow(pos);

        container.setX(DensityUtils.getScreenWidth() / 2f - container.getWidth() / 2f);
        container.setY(pos[1] - DensityUtils.dp(173f));
        container.setVisibility(View.VISIBLE);
        ivCorn.setX(pos[0] + btnEditSetting.getWidth() / 2f - ivCorn.getWidth() / 2f);
        ivCorn.setY(pos[1] - DensityUtils.dp(10f));
        ivCorn.setVisibility(View.VISIBLE);
    }

    /**
     * Unselecting the button lets the next tap on it reopen the popup.
     */
    private void dismissSettings(View ivCorn, View view) {
        if (ivCorn != null) {
            ivCorn.setVisibility(View.INVISIBLE);
        }
        settingsPopup.dismiss();
        binding.btnEditSetting.setSelected(false);
    }

    private void onManualModeSelected(TextView tvSettingSwOff, TextView tvSettingSwOn, View view) {
        tvSettingSwOff.setVisibility(View.VISIBLE);
        tvSettingSwOn.setVisibility(View.INVISIBLE);
        currentParams.isSmart = false;
        AppPrefs.getInstance().eraserParams.mode = 1;
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_点击边缘按钮", sessionTag));
    }

    /**
     * Starting a new session drops any cutout or face result still pending from an earlier
     * request.
     */
    private void autoErase() {
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_Auto", sessionTag));
        nextSession();
        if (listener != null) {
            listener.applyAutoErase(null, sessionId);
        }
    }

    /**
     * actionEvent 1 keeps recordHistory from recording a mode change as an erase or restore step.
     */
    private void onEraseMode() {
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_擦除", sessionTag));
        binding.btnEditEraser.setSelected(true);
        binding.btnEditRestore.setSelected(false);

        currentParams.mode = 0;
        currentParams.actionEvent = 1;
        if (listener != null) {
            listener.applyParams(currentParams.clone(), false, false);
        }
    }

    /**
     * isReversing is true only for the saved and rendered clones and is cleared afterwards, so
     * later strokes are not inverted; recordHistory records these as reverse steps.
     */
    private void invertMask() {
        this.hasEdited = true;
        this.currentParams.isReversing = true;
        this.currentParams.actionEvent = 1;
        if (listener != null) {
            String pointPath = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "eraserPath");
            currentParams.erasePath = pointPath;
            listener.saveMask(currentParams.clone());
            currentParams.erasePath = null;
            listener.applyParams(currentParams.clone(), false, false);
            currentParams.erasePath = pointPath;
        }
        currentParams.isReversing = false;
    }

    private void onRestoreMode() {
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_恢复", sessionTag));
        binding.btnEditRestore.setSelected(true);
        binding.btnEditEraser.setSelected(false);

        currentParams.mode = 1;
        currentParams.actionEvent = 1;
        if (listener != null) {
            listener.applyParams(currentParams.clone(), false, false);
        }
    }

    /**
     * Called on each showPanel, so zoom, pan, face state and the edited flag start fresh per
     * opening.
     */
    private void resetState() {
        this.pivot = new PointF(0.0f, 0.0f);
        this.radiusScale = 1.0f;
        this.faceState = 0;
        this.hasEdited = false;
    }

    /**
     * When neither button is selected the params keep their mode.
     */
    private void applyModeFromButtons(EraserParams eraserParams) {
        if (binding.btnEditEraser.isSelected()) {
            eraserParams.mode = 0;
        } else if (binding.btnEditRestore.isSelected()) {
            eraserParams.mode = 1;
        }
    }

    /**
     * The popup is built once and reused, while the slider and label listeners are rebound and the
     * slider positions reloaded from currentParams each time it opens.
     */
    private void showSettings(View view) {
        if (settingsPopup == null) {
            // Both dimensions are MATCH_PARENT, so the popup covers the screen and a tap outside
            // the container dismisses it.
            settingsPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View settingsView = LayoutInflater.from(context).
                    inflate(R.layout.dialog_setting_eraser, parentContainer, false);
            settingsPopup.setContentView(settingsView);
            TextView tvSettingSw = settingsPopup.getContentView().findViewById(R.id.tvSettingSw);
            tvSettingSw.setTypeface(FontManager.getInstance().getTypeface());

            View ivCorn = settingsPopup.getContentView().findViewById(R.id.ivCorn);
            // A tap anywhere outside the inner container reaches the content view and dismisses
            // the popup.
            settingsPopup.getContentView().setOnClickListener(v -> dismissSettings(ivCorn, v));
        }
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_设置_打开面板", sessionTag));

        View container = settingsPopup.getContentView().findViewById(R.id.container);
        SeekBar seekbarSize = settingsPopup.getContentView().findViewById(R.id.seekbarSize);
        SeekBar seekbarOpacity = settingsPopup.getContentView().findViewById(R.id.seekbarOpacity);
        SeekBar seekbarHard = settingsPopup.getContentView().findViewById(R.id.seekbarHard);
        SeekBar seekbarOffset = settingsPopup.getContentView().findViewById(R.id.seekbarOffset);
        View ivCorn = settingsPopup.getContentView().findViewById(R.id.ivCorn);
        TextView tvSettingSwOff = settingsPopup.getContentView().findViewById(R.id.swOff);
        TextView tvSettingSwOn = settingsPopup.getContentView().findViewById(R.id.swOn);

        tvSettingSwOn.setTypeface(FontManager.getInstance().getTypeface());
        tvSettingSwOff.setTypeface(FontManager.getInstance().getTypeface());

        if (currentParams != null && currentParams.isSmart) {
            tvSettingSwOn.setVisibility(View.VISIBLE);
            tvSettingSwOff.setVisibility(View.INVISIBLE);
        } else {
            tvSettingSwOff.setVisibility(View.VISIBLE);
            tvSettingSwOn.setVisibility(View.INVISIBLE);
        }

        if (currentParams != null) {
            seekbarSize.setProgress(currentParams.getSizePro());
            seekbarOpacity.setProgress(currentParams.getAlphaPro());
            seekbarHard.setProgress(currentParams.getHardnessPro());
            seekbarOffset.setProgress(currentParams.getOffsetPro());
        }

        // An empty listener on the container consumes taps inside it, so they do not reach the
        // dismissing content view.
        container.setOnClickListener(v -> {
        });
        // Tapping the visible label switches to the other state: the on label selects manual, the
        // off label selects smart.
        tvSettingSwOn.setOnClickListener(v -> onManualModeSelected(tvSettingSwOff, tvSettingSwOn, v));
        tvSettingSwOff.setOnClickListener(v -> onSmartModeSelected(tvSettingSwOn, tvSettingSwOff, v));

        seekbarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar unused, int progress, boolean fromUser) {
                if (currentParams != null) {
                    currentParams.setSizePro(progress);
                    // Example: a size preview factor of 0.05 on a 1000 px canvas gives 50 px.
                    // Unlike the other sliders, this one does nothing while currentParams is null.
                    int size = (int) (currentParams.getSizePreview() * canvasContainer.getWidth());
                    brushPreview.setInnerRadius(size).
                            setBlurLevel(currentParams.getHardnessPro()).
                            setDrawAlpha((int) (255.0f * currentParams.getAlpha())).
                            invalidate();
                    maxPreview.setRadius(size);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar unused) {
                brushPreview.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar unused) {
                // Preferences are only written when the slider is released, not on every progress
                // change.
                AppPrefs.getInstance().eraserParams.setSizePro(seekbarSize.getProgress());
                brushPreview.refresh();
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_调尺寸", sessionTag));
            }
        });
        seekbarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar unused, int progress, boolean fromUser) {
                if (currentParams == null) {
                    currentParams = createDefaultParams();
                }
                currentParams.setAlphaPro(progress);
                brushPreview.setInnerRadius((int) (currentParams.getSizePreview() * canvasContainer.getWidth())).
                        setBlurLevel(currentParams.getHardnessPro()).
                        setDrawAlpha((int) (255.0f * currentParams.getAlpha())).
                        invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar unused) {
                brushPreview.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar unused) {
                AppPrefs.getInstance().eraserParams.setAlphaPro(seekbarOpacity.getProgress());
                brushPreview.refresh();
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_调透明度", sessionTag));
            }
        });
        seekbarHard.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar unused, int progress, boolean fromUser) {
                if (currentParams == null) {
                    currentParams = createDefaultParams();
                }
                currentParams.setHardnessPro(progress);
                brushPreview.setInnerRadius((int) (currentParams.getSizePreview() * canvasContainer.getWidth())).
                        setBlurLevel(currentParams.getHardnessPro()).
                        setDrawAlpha((int) (255.0f * currentParams.getAlpha())).
                        invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar unused) {
                brushPreview.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar unused) {
                AppPrefs.getInstance().eraserParams.setHardnessPro(seekbarHard.getProgress());
                brushPreview.refresh();
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_调硬度", sessionTag));
            }
        });
        seekbarOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar unused, int progress, boolean fromUser) {
                if (currentParams == null) {
                    currentParams = createDefaultParams();
                }
                currentParams.setOffsetPro(progress);
                // Places the previews at the canvas center, so the gap between the touch circle
                // and the erase circle shows the chosen offset.
                updatePreviewPosition(new PointF(
                        canvasContainer.getWidth() / 2f,
                        canvasContainer.getHeight() / 2f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar unused) {
                updatePreviewPosition(new PointF(
                        canvasContainer.getWidth() / 2f,
                        canvasContainer.getHeight() / 2f));
                maxPreview.setVisibility(View.VISIBLE);
                minPreview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar unused) {
                AppPrefs.getInstance().eraserParams.setOffsetPro(seekbarOffset.getProgress());
                maxPreview.setVisibility(View.GONE);
                minPreview.setVisibility(View.GONE);
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_调偏移", sessionTag));
            }
        });

        // The popup only appears while the panel is showing, and the position is applied after
        // layout.
        if (panelShowing) {
            container.post(() -> positionHint(view, container, ivCorn));
            settingsPopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * One toast dialog is created lazily and reused.
     */
    private void showToast(String msg) {
        if (this.toastDialog == null) {
            this.toastDialog = new RepeatToastDialog(this.context);
        }
        this.toastDialog.showText(msg);
    }

    /**
     * Translations are relative to the center because the previews are centered in the canvas.
     * Example: canvas 1000x1600, point (700,900), offsetPro 25 gives minPreview (200,100) and
     * maxPreview (200,-60), since 1600*25/100*0.4 = 160.
     */
    private void updatePreviewPosition(PointF point) {
        float centerX = canvasContainer.getWidth() / 2.0f;
        float centerY = canvasContainer.getHeight() / 2.0f;
        int maxSize = (int) (currentParams.getSizePreview() * canvasContainer.getWidth());
        maxPreview.setRadius(maxSize);

        maxPreview.setTranslationX(point.x - centerX);
        maxPreview.setTranslationY(point.y - centerY - canvasContainer.getHeight() * currentParams.getOffsetPro() / 100f * 0.4f);
        minPreview.setTranslationX(point.x - centerX);
        minPreview.setTranslationY(point.y - centerY);
        minPreview.setVisibility(View.VISIBLE);
        maxPreview.setVisibility(View.VISIBLE);
    }


    public void nextSession() {
        sessionId++;
    }

    public void onPanelHidden() {
    }


    /**
     * A stale session recycles the bitmap at once; otherwise onFaceDetected recycles it when the
     * detector answers.
     */
    public void detectFace(Bitmap bitmap, int expectedSession) {
        long startTime = System.currentTimeMillis();
        if (expectedSession != getSessionId()) {
            BitmapUtils.recycle(bitmap);
            return;
        }
        FaceDetector.instance.detect(bitmap,
                (isFace, count, faces, probability) -> onFaceDetected(bitmap,
                        expectedSession,
                        startTime,
                        isFace,
                        count,
                        faces,
                        probability));
    }

    /**
     * Matches the 135dp used by the slide-in and slide-out animations.
     */
    public int getPanelHeight() {
        return DensityUtils.dp(135.0f);
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * A new session makes pending asynchronous results stale, and clearing the history means the
     * next opening starts without undo steps.
     */
    public void hidePanel() {
        nextSession();
        if (settingsPopup != null && settingsPopup.isShowing()) {
            settingsPopup.dismiss();
        }
        panelShowing = false;
        if (listener != null) {
            listener.setTouchEnabled(false);
        }

        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        if (touchPointView != null) {
            touchPointView.setVisibility(View.GONE);
        }
        if (brushPreview != null) {
            brushPreview.hide();
        }
        if (historyManager != null) {
            historyManager.clear();
        }
        PanelAnimUtils.slideOut(rootView, DensityUtils.dp(135.0f), 0);
    }

    public boolean isHFlipped() {
        return hFlipped;
    }

    public boolean isPanelShowing() {
        return panelShowing;
    }

    /**
     * A stale session returns without calling the callback; an empty path answers false. The
     * decoded bitmap is passed to MediaLoader, and handleCutoutResult deals with the result.
     */
    public void loadCutoutImage(String path, ResultCallback<Boolean> callback, int expectedSession) {
        if (expectedSession != getSessionId()) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeBitmap(path, 1_000_000, true);
        FileItem fileItem = new FileItem();
        fileItem.setUri(path);
        MediaLoader.loadItem(fileItem,
                -1L,
                BitmapConverter.convert(bitmap, true),
                result -> handleCutoutResult(expectedSession, callback, result));
    }


    /**
     * Closes at once when nothing was edited or there is no context; otherwise the user must
     * confirm before the edits are discarded.
     */
    public void requestClose() {
        Runnable closeRunnable = () -> closeWithoutSaving();
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_退出", sessionTag));
        if (!hasEdited || context == null) {
            closeRunnable.run();
        } else {
            EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_退出_弹窗", sessionTag));
            final AskDialog dialog = new AskDialog(context);
            dialog.setMessage(context.getString(R.string.Sure_to_leave_without_saving));
            dialog.setListener(new AskDialog.AskDialogListener() {
                @Override
                public void onCancel() {
                    EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_退出_弹窗_取消", sessionTag));
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_退出_弹窗_离开", sessionTag));
                    dialog.dismiss();
                    closeRunnable.run();
                }
            });
            dialog.setCancelText(context.getString(R.string.Cancel));
            dialog.setConfirmText(context.getString(R.string.Leave));
            dialog.show();
        }
    }

    /**
     * Only shows a toast when nothing can be redone.
     */
    public void onRedoClick() {
        if (!historyManager.canRedo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivDone:
                if (listener != null) {
                    // When edited, currentParams itself is passed rather than a clone.
                    listener.confirmEdit(hasEdited, hasEdited ? currentParams : originalParams);
                }
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_确定", sessionTag));
                hidePanel();
                return;
            case R.id.ivClose:
                requestClose();
                return;
            case R.id.ivHelp:
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_打开教程", sessionTag));
                EraserGuideDialog guideDialog = new EraserGuideDialog(this.context);
                guideDialog.show();
                return;
            case R.id.btnEditAuto:
                autoErase();
                return;
            case R.id.btnEditInvert:
                invertMask();
                return;
            case R.id.btnEditEraser:
                onEraseMode();
                return;
            case R.id.btnEditRestore:
                onRestoreMode();
                return;
            case R.id.btnEditSetting:
                // Deselecting only flips the button state here; the popup itself is dismissed
                // through dismissSettings.
                view.setSelected(!view.isSelected());
                if (view.isSelected()) {
                    showSettings(view);
                    return;
                }
                return;
        }
    }

    /**
     * Only shows a toast when nothing can be undone.
     */
    public void onUndoClick() {
        if (!historyManager.canUndo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }
    /**
     * The step type follows the state: actionEvent other than 1 records erase or restore by mode,
     * actionEvent 1 with isReversing records a reverse, and actionEvent 1 with textureMode set
     * records a texture step. Any other case records nothing but still saves the mask. Each
     * non-null state ends in a background save that re-enables touches. A null state only recycles
     * the mask.
     */
    public void recordHistory(Bitmap mask, EraserParams state) {
        if (state == null) {
            BitmapUtils.recycle(mask);
            return;
        }
        if (state.actionEvent != 1) {
            state.setSafe();
            if (state.mode == 0) {
                historyManager.recordErase(state.clone());
            } else {
                historyManager.recordRestore(state.clone());
            }
        } else if (state.isReversing) {
            state.setSafe();
            historyManager.recordReverse(state.clone());
        } else if (state.textureMode != 0) {
            state.setSafe();
            historyManager.recordTexture(state.clone());
        }

        ThreadUtils.runBackground(() -> saveMaskBitmap(mask, state));
    }


    public void setSessionTag(String tag) {
        sessionTag = tag;
    }

    public void setListener(EraserPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Clears all per-sticker state first, so a null item leaves the panel with no params and
     * hFlipped false.
     */
    public void setSticker(StickerView item) {
        this.stickerItem = item;
        this.currentParams = null;
        this.originalParams = null;
        this.layerMatrix = null;
        if (item == null) {
            hFlipped = false;
            return;
        }
        Sticker sticker = item.getSticker();
        AreaF area = sticker.params.area;
        if (sticker.layer != null) {
            TextureUpdater textureUpdater = sticker.layer.getTextureUpdater();
            if (textureUpdater != null) {
                this.layerMatrix = textureUpdater.getMatrix().clone();
            }
        }
        if (sticker.clip instanceof MediaClip) {
            this.originalParams = ((MediaClip) sticker.clip).getEraserParams();
        } else if (sticker.clip instanceof SymbolClip) {
            this.originalParams = ((SymbolClip) sticker.clip).getEraserParams();
        }

        if (this.originalParams != null) {
            // Both fields are cloned from the clip's object, so panel edits do not change the
            // clip's own params.
            this.currentParams = this.originalParams.clone();
            this.originalParams = this.originalParams.clone();
        }

        if (this.originalParams != null) {
            hFlipped = this.originalParams.HFlip;
        } else {
            hFlipped = false;
        }
        if (currentParams == null) {
            this.currentParams = createDefaultParams();
        } else {
            // Existing params keep their mask data but take the saved slider values and current
            // geometry; area 600x300 on a 1200 px canvas gives ratio 2 and initRadiusScale 0.5.
            this.currentParams.copyPro(AppPrefs.getInstance().eraserParams);
            this.currentParams.ratio = area.w / area.h;
            this.currentParams.initRadiusScale = area.w / canvasContainer.getWidth();
            if (layerMatrix != null) {
                this.currentParams.glMatrix = this.layerMatrix.clone();
            }
        }

        this.currentParams.HFlip = false;
        if (originalParams != null) {
            this.originalParams.ratio = area.w / area.h;
            this.originalParams.initRadiusScale = area.w / canvasContainer.getWidth();
        }
    }


    /**
     * Opens a new session, enables touches and reports both undo and redo as available whatever
     * the history holds. Zoom, pan and erase mode are reset, and the settings hint may open after
     * the slide-in animation finishes.
     */
    public void showPanel() {
        nextSession();
        panelShowing = true;
        canTouch = true;
        if (listener != null) {
            listener.setTouchEnabled(true);
            listener.updateUndoRedo(true, true);
        }

        if (touchPointView != null) {
            touchPointView.setVisibility(View.VISIBLE);
        }
        resetState();
        binding.btnEditEraser.setSelected(true);
        binding.btnEditRestore.setSelected(false);
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_擦除", sessionTag));

        if (currentParams != null) {
            this.currentParams.mode = 0;
            this.currentParams.actionEvent = 1;
        }

        PanelAnimUtils.slideIn(rootView, 0, DensityUtils.dp(135.0f), () -> showSettingsHint());
    }
}
