/*
 * Runs an editable sticker canvas in which each clip of a Design appears twice: as a StickerView
 * in an Android layout that takes touches, and as a GL layer in a tree that a PreviewController
 * draws onto a TextureView. Most public methods update the clip and the sticker's params on the
 * calling thread, post the matching layer change through runOnRenderThread, and then call
 * requestRender. The surface callbacks create and release the controller, and its init callback
 * builds the root layer and loads the background and every sticker; frames are drawn only after
 * the last sticker layer is attached. Each layer keeps its effects in one fixed type order, which
 * indexOfEffectType and applyClipEffects both follow. A screenshot resizes the whole tree to the
 * requested size, renders one offscreen frame, then restores the design size.
 */
package prilaren.com.pack.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SizeF;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Nullable;

import com.media.composition.gl.EglCore;
import com.media.composition.gl.GlUtils;
import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.frame.RenderFrame;
import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.frame.TextureUpdater;
import com.media.composition.gl.program.ScreenshotRenderer;
import com.media.composition.layer.BlendLayer;
import com.media.composition.layer.ContainerLayer;
import com.media.composition.layer.ImageLayer;
import com.media.composition.layer.SymbolLayer;
import com.media.composition.layer.TextLayer;
import com.media.composition.layer.effect.Effect;
import com.media.composition.layer.effect.OpacityEffect;
import com.media.composition.layer.material.ColorMaterial;
import com.media.composition.layer.material.CropMaterial;
import com.media.composition.layer.material.ImageMaterial;
import com.media.composition.layer.material.Material;
import com.media.composition.node.Layer;
import com.media.composition.node.LayerGroup;
import preview.PreviewController;
import com.media.composition.util.MediaUtils;

import com.accordion.mockup.R;
import com.prilaren.utils.Logger;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.FitSize;
import com.prilaren.vavcomposition.utils.entity.MatrixCropInfo;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ClipThumbCache;
import prilaren.com.pack.bean.clip.ColorClip;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.cutout.MediaInfo;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.logo.LogoSources;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResetCallback;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.config.AppConfig;
import prilaren.com.pack.helper.SymbolHelper;
import prilaren.com.pack.helper.TextHelper;
import prilaren.com.pack.utils.AspectFitUtils;
import prilaren.com.pack.utils.BitmapUtils;
import prilaren.com.pack.utils.FloatUtil;
import prilaren.com.pack.utils.MatrixUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.sticker.OkStickersLayout;
import prilaren.com.pack.view.sticker.StickerView;

/**
 * Implements the preview controller's frame renderer callbacks, which receive the controller's
 * EglCore and FrameCache, and the TextureView surface callbacks, which create and tear down that
 * controller. Layers are built and changed only inside the renderer callbacks or inside tasks
 * posted with runOnRenderThread. Sticker views are changed on the UI thread.
 */
public class StickerDesigner implements PreviewController.FrameRenderer, TextureView.SurfaceTextureListener {

    private final Activity activity;
    private final Design design;
    private final TextureView textureView;
    private final OkStickersLayout stickersLayout;
    /**
     * Receives selection, edit, history and change events. Several paths call it without a null
     * check, such as selectStickerAt, removeSticker and notifyDesignChanged, so it has to be
     * non-null.
     */
    private final StickerListener listener;
    private int mode;

    /**
     * Created in onSurfaceTextureAvailable and cleared in onSurfaceTextureDestroyed. While it is
     * null, runOnRenderThread drops every task, requestRender does nothing and addSticker returns
     * null without creating a view.
     */
    @Nullable
    private PreviewController previewController;
    /**
     * Set only once the last initial sticker layer has been attached, and cleared in release.
     * While it is false, renderFrame draws nothing, so a half-built tree never reaches the screen.
     */
    private boolean ready = false;
    /**
     * Maps clip id to the layer made for it. createLayerAt and createGroupAt fill it, and
     * getLayer, cacheThumb and the replace-hint methods read it.
     */
    private final SparseArray<Layer> layersById = new SparseArray<>();
    /**
     * The FrameCache handed to init. Every layer and material is created against it, so no layer
     * can be built before init runs.
     */
    private FrameCache renderEnv;
    /**
     * Top of the layer tree, sized to the texture view. The background image layer is added to it
     * first and clipGroupLayer second, so stickers come after the background in child order.
     */
    private ContainerLayer rootLayer;
    /**
     * Parent of every sticker layer. Its child order follows design.clipStickers, which
     * replaceClipWithCallback relies on when it puts a new layer back at the old layer's index.
     */
    private ContainerLayer clipGroupLayer;
    /**
     * Pairs the background clip with its image layer. It is set once by initBackground and stays
     * null when the design has no background element of type ImageColorClip. Every background
     * method except applyBackgroundColor checks it first.
     */
    private Pair<ImageColorClip, ImageLayer> pendingBackground;

    /**
     * The sticker that last took a tap or a move. Only selectSticker assigns it, and selectSticker
     * also hides the previous sticker's border.
     */
    @Nullable
    private StickerView selectedSticker;

    /**
     * Set by prepareScreenshot and consumed by the next frame renderFrame draws. That frame goes
     * to an offscreen bitmap instead of the screen, and the field is cleared afterwards.
     */
    private ResultCallback<Bitmap> screenshotCallback;
    /**
     * Surface that wraps the TextureView's SurfaceTexture and is handed to the controller. It is
     * released before being replaced and again when the texture is destroyed.
     */
    private Surface surface;
    /**
     * Called with true after every normal frame, on the render thread. It is not called for
     * screenshot frames.
     */
    private ResultCallback<Boolean> renderCallback;

    /**
     * Only stores its arguments. Nothing is built until the surface becomes available and the
     * controller calls init.
     */
    public StickerDesigner(
            Activity activity,
            Design design,
            TextureView textureView,
            OkStickersLayout stickersLayout,
            StickerListener listener,
            int mode
    ) {
        this.activity = activity;
        this.design = design;
        this.textureView = textureView;
        this.stickersLayout = stickersLayout;
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Rescales the stored design from the size it was saved at to the current texture size, then
     * builds the background and sticker layers. Both stored sizes must be non-zero for the ratios
     * to be finite.
     */
    private void initClips() {
        // The old preview size has to be read before design.prw and design.prh are overwritten
        // with the texture size below.
        int preW = design.prw;
        int preH = design.prh;
        this.design.prw = textureView.getWidth();
        this.design.prh = textureView.getHeight();
        Logger.log("Designer", "initClip: " + design.prw + "," + design.prh);

        // For example, a design stored at 1080x1920 and shown on a 540x960 texture gives scaleW =
        // 0.5 and scaleH = 0.5, and each clip is scaled by these ratios.
        float scaleW = design.prw / (float) preW;
        float scaleH = design.prh / (float) preH;

        // A one-element array so the lambdas below can change the pending-sticker count. It counts
        // stickers whose layers are not yet attached.
        int[] countMembers = {0};
        ResultCallback<Integer> countCallback = this::onLayersCounted;

        // The background is built first so that it becomes the root's first child and sits under
        // the sticker group.
        initBackground(scaleW, scaleH, countMembers, countCallback);
        initStickers(scaleW, scaleH, countMembers, countCallback);

        // Covers a design with no stickers: the count is 0, so onLayersCounted marks the designer
        // ready at once. With stickers the count is positive here, so this call is ignored and the
        // last attached layer finishes init.
        countCallback.onResult(countMembers[0]);
    }

    /**
     * Builds the background layer from the first logo-source element of type "background" and
     * records it in pendingBackground. It returns early when the design or its logo sources are
     * null.
     */
    private void initBackground(float scaleW, float scaleH, int[] countMembers, ResultCallback<Integer> countCallback) {
        if (design == null || design.logoSources == null) {
            return;
        }
        LogoSources sources = design.logoSources;
        for (int i = 0, size = sources.elements.size(); i < size; i++) {
            LogoSources.Element element = sources.elements.get(i);
            ClipBase clip = design.getClipByElementId(element.elementId);
            // Elements whose id maps to no clip are skipped. Other element types are scaled but
            // get no layer here.
            if (null != clip) {
                clip.updateClipParams(scaleW, scaleH);
                switch (element.type) {
                    // Only the "background" element type gets a layer in this method.
                    case "background":
                        ImageColorClip imageColorClip = null;
                        if (clip instanceof ImageColorClip) {
                            imageColorClip = (ImageColorClip) clip;
                        }
                        // A background element whose clip is not an ImageColorClip ends the whole
                        // method, so any elements after it are not visited.
                        if (imageColorClip == null) {
                            return;
                        }
                        imageColorClip.updateClipParams(scaleW, scaleH);
                        // An ImageColorClip is not a group, text or symbol clip, so createLayerAt
                        // always returns an ImageLayer here and the cast holds.
                        ImageLayer bgLayer = (ImageLayer) createLayer(rootLayer, imageColorClip);
                        // Set before setBackground because updateBackground returns early while
                        // the pair is null.
                        pendingBackground = Pair.create(imageColorClip, bgLayer);
                        // The false argument keeps the initial load from raising a design-changed
                        // event. The material is rebuilt on the render thread from the clip's
                        // current image or colour.
                        setBackground(imageColorClip.getMediaMetadata(), imageColorClip.getColor(), imageColorClip.isNoColor(), false);
                        break;
                }
            }
        }
    }

    /**
     * Lays the sticker group over the whole preview, then posts each non-null child clip to the UI
     * thread to get its view and layer. Each posted clip raises the pending count by one.
     */
    private void initStickers(float scaleW, float scaleH, int[] countMembers, ResultCallback<Integer> countCallback) {
        if (design == null) {
            return;
        }
        ClipGroup clipGroup = design.clipStickers;
        // The group sits at 0,0 with the full preview size, so the parent offset that
        // applyVisibilityParams subtracts is zero and sticker positions stay in canvas
        // coordinates.
        clipGroup.updateClipParams(0, 0, design.prw, design.prh);
        clipGroupLayer = (ContainerLayer) createGroupLayer(rootLayer, clipGroup);

        for (int i = 0, size = clipGroup.getChildCount(); i < size; i++) {
            ClipBase clip = clipGroup.getChildAt(i);
            if (clip == null) {
                continue;
            }
            clip.setParent(clipGroup);
            clip.updateClipParams(scaleW, scaleH);
            // The count is raised before the view is posted, so the last decrement cannot reach
            // zero while clips are still being queued.
            countMembers[0]++;
            // Sticker views are Android views, so they are created on the UI thread. Their layers
            // are then posted back to the render thread by addSticker.
            ThreadUtils.runOnUiThread(() -> loadStickerView(clip, countCallback, countMembers));
        }
    }

    /**
     * Adds the view and layer for one initial clip. The layer callback lowers the shared count,
     * and the call that brings it to zero finishes init. For example, with two stickers the count
     * goes 2, 1, 0, and only the last call marks the designer ready.
     */
    private void loadStickerView(ClipBase clip, ResultCallback<Integer> countCallback, int[] countMembers) {
        StickerView stickerView = addSticker(clip, layer -> {
            countCallback.onResult(--countMembers[0]);
        });
        // Initial stickers start without border or icons, and stay that way until they are
        // selected.
        if (stickerView != null) stickerView.setShowBorderAndIcon(false);
    }

    /**
     * Runs the one-time end of init once no sticker layers are pending. It enables drawing,
     * requests a frame, queues thumbnail caching on the render thread, and tells the listener on
     * the UI thread.
     */
    private void onLayersCounted(Integer layerCount) {
        if (layerCount > 0) {
            return;
        }
        ready = true;
        requestRender();
        // Thumbnails are read from layers, so they are taken on the render thread after every
        // layer exists.
        runOnRenderThread(this::cacheAllThumbs);
        ThreadUtils.runOnUiThread(listener::onInitFinished);
    }

    private void cacheAllThumbs() {
        design.clipStickers.forEachChild(this::cacheThumb);
    }

    /**
     * Caches a thumbnail for text clips and for graphic clips that have an overlay. All other clip
     * types are skipped.
     */
    private void cacheThumb(ClipBase clip) {
        if (clip instanceof TextClip) {
            ClipThumbCache.putBitmap(getLayer(clip.id), clip);
        } else if (clip instanceof GraphicClip && !clip.isOverlayNone()) {
            ClipThumbCache.putBitmap(getLayer(clip.id), clip);
        }
    }

    /**
     * Returns the layer made for the clip id, or null if no layer has been created for it yet.
     * Layers are created on the render thread, so the result can be null just after a sticker is
     * added.
     */
    @Nullable
    public Layer getLayer(int id) {
        return layersById.get(id);
    }

    /**
     * Creates the sticker view on top of the others on the calling (UI) thread and gives it a
     * Sticker built from a copy of the clip's params. The layer is posted to the render thread,
     * and the callback receives it there. It returns null while no preview controller exists.
     */
    @Nullable
    public StickerView addSticker(ClipBase clip, @Nullable ResultCallback<Layer> callback) {
        if (previewController == null) return null;
        StickerView stickerView = createStickerView(clip, stickersLayout.getChildCount());
        // A copy, so dragging the view changes the sticker's params and not the clip directly.
        // applyVisibilityParams copies them into the clip later.
        VisibilityParams params = new VisibilityParams(clip.visibilityParams);
        Sticker sticker = new Sticker(params, clip);
        stickerView.setSticker(sticker);
        runOnRenderThread(() -> attachStickerLayer(clip, sticker, callback));
        requestRender();
        return stickerView;
    }

    /**
     * Queues a GL task on the controller's thread. The task is dropped without notice when there
     * is no controller or its renderer is not ready, so callbacks inside such a task are never
     * called.
     */
    public void runOnRenderThread(Runnable task) {
        if (previewController == null || !previewController.isRendererReady()) {
            return;
        }
        previewController.postGlTask(task);
    }

    /**
     * Runs on the render thread. It appends the clip's layer to the sticker group, rebuilds its
     * effects from the clip, links it to the sticker and then calls the callback with it.
     */
    private void attachStickerLayer(ClipBase clip, Sticker sticker, ResultCallback<Layer> callback) {
        Layer layer = createLayer(clipGroupLayer, clip);
        applyClipEffects(layer, clip);
        sticker.setLayer(layer);
        if (callback != null) {
            callback.onResult(layer);
        }
    }

    /**
     * Builds a sticker view that is centred on the texture for alignment. Its operation and touch
     * listeners turn taps, moves and transforms into selection, edit, history and layer updates.
     */
    private StickerView createStickerView(ClipBase clip, int addIndex) {
        StickerView stickerView = new StickerView(activity);
        stickerView.setIndexWithIcon(false, R.drawable.edit_image_edit);
        // The point stickers snap to when aligning is the centre of the texture view.
        stickerView.setTargetAlignPos(new PointF(textureView.getWidth() / 2.0F, textureView.getHeight() / 2.0F));
        // The extra icon is the replace button. Text, doodle and brush stickers hide it.
        if (!(clip instanceof TextClip
                || clip instanceof DoodleClip
                || clip instanceof BrushClip)) {
            stickerView.setExtraIcon(R.drawable.edit_image_btn_replace);
        } else {
            stickerView.setShowExtra(false);
        }
        stickerView.setOperationListener(new StickerView.OperationAdapter() {
            @Override
            public void onIndex(StickerView stickerView) {
                super.onIndex(stickerView);
                notifyStickerEdit(stickerView);
            }

            // The listener may refuse the delete. Otherwise the sticker is removed and the removal
            // is recorded in history.
            @Override
            public void onDelete(StickerView stickerView) {
                if (!listener.onDeleteRequest(stickerView)) {
                    return;
                }
                removeSticker(stickerView, true);
            }

            @Override
            public void onClick(StickerView stickerView) {
                super.onClick(stickerView);
                notifyStickerEdit(stickerView);

            }

            // Handles a touch that lands on this view. If this view is already selected, the
            // topmost sticker under the touch point takes the selection instead, so a touch on an
            // overlap reaches the sticker drawn above. A touch on the selected sticker itself only
            // opens the editor, and only when it is a default ImageBoxClip.
            @Override
            public void onMove(StickerView stickerView, float downX, float downY) {
                super.onMove(stickerView, downX, downY);
                if (stickerView == selectedSticker) {
                    StickerView sticker = findStickerAt(downX, downY);
                    if (sticker == stickerView) {
                        ClipBase clip = stickerView.getSticker().clip;
                        if (clip instanceof ImageBoxClip && ((ImageBoxClip) clip).isDefault()) {
                            notifyStickerEdit(stickerView);
                        }
                    } else {
                        // findStickerAt can return null here, which clears the selection. A
                        // replaceable clip is also reported to the listener.
                        listener.onStickerSelected(sticker);
                        selectSticker(sticker);
                        if (sticker != null) {
                            ClipBase clip = sticker.getSticker().clip;
                            if (null != clip && clip.canReplace) {
                                listener.onReplaceableSelected(clip);
                            }
                        }
                    }
                } else {
                    listener.onStickerSelected(stickerView);
                    selectSticker(stickerView);
                    if (stickerView != null) {
                        ClipBase clip = stickerView.getSticker().clip;
                        if (null != clip && clip.canReplace) {
                            listener.onReplaceableSelected(clip);
                        }
                    }
                }
                // selectSticker only hides the previous border, so the new selection's border is
                // shown here.
                if (selectedSticker != null) {
                    selectedSticker.setShowBorderAndIcon(true);
                }
            }

            @Override
            public void onExtra(StickerView stickerView) {
                super.onExtra(stickerView);
                listener.onExtraIconClick(stickerView);
            }
        });
        // Keeps the clip in step while the view is being dragged or scaled, and pairs the clip
        // state at touch-down with the state at touch-up for undo.
        stickerView.setTouchCallback(new StickerView.TouchCallback() {
            // True from touch-down until the first transform, so the scale analytics event is
            // logged at most once per gesture.
            private boolean dragged;
            // Clip state at touch-down; onActionUp clears it.
            private ClipBase startClip;

            // Copies the moved params into the clip, syncs the layer, and hides the align lines.
            @Override
            public void onStickerMoved(Sticker sticker) {
                updateStickerParams(sticker.layer, sticker.clip, sticker.params, null);
                if (listener != null) {
                    listener.onShowAlignLines(false, false, false, null);
                }
                stickerView.refreshLayout();
            }

            @Override
            public void onActionDown(Sticker sticker) {
                // This clone is the before state for undo; onActionUp pairs it with a clone of the
                // result.
                dragged = true;
                startClip = sticker.clip.clone();
            }

            @Override
            public void onActionUp(Sticker sticker) {
                ClipBase endClip = sticker.clip.clone();
                // Action type 0 is an edit. The design is marked changed only when the listener
                // accepts the history entry. A tap, or the cancel of a touch already ended, moves
                // nothing and records nothing.
                if (startClip != null && endClip != null && !startClip.visibilityParams.area.equals(endClip.visibilityParams.area)
                        && listener.onRecordHistory(startClip, endClip, 0)) {
                    notifyDesignChanged();
                }
                startClip = null;
                if (listener != null) {
                    listener.onShowAlignLines(false, false, false, null);
                }
                stickerView.refreshLayout();
            }

            // When the layer is a BlendLayer, its material's texture limit is reset to the new
            // layer area on the render thread.
            @Override
            public void onScaleTouched(Sticker sticker) {
                if (listener != null) {
                    listener.onShowAlignLines(false, false, false, null);
                }
                stickerView.refreshLayout();
                Layer layer = sticker.layer;
                if (layer instanceof BlendLayer) {
                    runOnRenderThread(() -> updateMaterialSize(layer));
                    requestRender();
                }
            }

            // Called while the sticker is being transformed. It shows the vertical or horizontal
            // centre line when the sticker sits on it or snapped to it, and pushes the new params
            // into the clip and the layer.
            @Override
            public void onTransform(Sticker sticker, boolean onMiddleVLine, boolean onMiddleHLine, boolean needSetPos, int trigger) {
                // trigger 3 is the scale gesture, as the existing marker notes. Only the first
                // transform after touch-down can log it.
                if (dragged) {
                    if (trigger == 3) {//缩放
                        EventTracker.track("编辑页面", "编二_图片_编辑/缩放");
                    }
                    dragged = false;
                }
                if (listener != null) {
                    // The alignment target is the whole texture rectangle with no inset.
                    LineAssistView.AlignTarget alignTarget = new LineAssistView.AlignTarget(
                            new RectF(0, 0, textureView.getWidth(), textureView.getHeight()), 0);
                    listener.onShowAlignLines(needSetPos || onMiddleVLine, needSetPos || onMiddleHLine, false, alignTarget);
                }
                ClipBase clip = sticker.clip;
                // The text layer is marked for relayout in a task posted before the params update,
                // so the text is laid out again for its new box.
                runOnRenderThread(() -> {
                    if (clip instanceof TextClip
                            && sticker.layer instanceof TextLayer) {
                        TextLayer textLayer = (TextLayer) sticker.layer;
                        textLayer.setLayoutDirty(true);
                    }
                });
                updateStickerParams(sticker.layer, clip, sticker.params, null);
                // A replaceable clip's new geometry is reported on every transform.
                if (listener != null && clip != null && clip.canReplace) {
                    listener.onReplaceableUpdated(sticker.clip);
                }
            }

            // Sets the material's texture limit to the layer's area, clamped by clampArea. For
            // example, a 400x300 layer gives 120000 unless the device maximum is lower.
            private void updateMaterialSize(Layer layer) {
                BlendLayer blendLayer = (BlendLayer) layer;
                if (blendLayer.getMaterial() != null) {
                    blendLayer.getMaterial().setMaxArea(clampArea(layer.getWidth() * layer.getHeight()));
                }
            }
        });
        // addIndex is the current child count in addSticker, so a new view goes on top of the
        // others.
        stickersLayout.addView(stickerView, addIndex);
        return stickerView;
    }

    /**
     * Returns the topmost selectable sticker under the point, or null. A force-selectable sticker
     * matches without the enabled and can-select checks.
     */
    @Nullable
    private StickerView findStickerAt(float downX, float downY) {
        // Android draws later children above earlier ones, so the search runs from the last child
        // down to find the sticker on top.
        for (int i = stickersLayout.getChildCount() - 1; i >= 0; i--) {
            View child = stickersLayout.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sv = (StickerView) child;
                if (OkStickersLayout.isPointInside(sv, downX, downY)) {
                    if (sv.isForceSelectable()) {
                        return sv;
                    } else if (sv.isCanSelect() && sv.isEnabled()) {
                        return sv;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A tap on the canvas: the sticker under the screen point (x, y) is selected and shows its
     * border, so it takes the touches that follow; a tap on no sticker clears the selection.
     */
    public void selectStickerAt(float x, float y) {
        StickerView sticker = findStickerAt(x, y);
        listener.onStickerSelected(sticker);
        selectSticker(sticker);
        if (sticker != null) {
            sticker.setShowBorderAndIcon(true);
            ClipBase clip = sticker.getSticker().clip;
            // The clip is read without a null check, so every selectable sticker must carry a
            // clip.
            if (clip.canReplace) {
                listener.onReplaceableSelected(clip);
            }
        }
    }

    /**
     * Passes the view to the listener's edit callback. The clip read here is not used.
     */
    private void notifyStickerEdit(StickerView stickerView) {
        ClipBase clip = stickerView.getSticker().clip;
        listener.onStickerEdit(stickerView);
    }

    /**
     * Appends the clip's layer as the last child of the parent.
     */
    private Layer createLayer(LayerGroup parent, ClipBase clip) {
        return createLayerAt(parent, clip, parent.getChildCount());
    }

    /**
     * Group, text and symbol clips get a group layer; every other clip becomes an ImageLayer whose
     * material comes from createPaintSource. The layer is named and indexed by clip id, so getLayer
     * and setReplaceHint can find it.
     */
    private Layer createLayerAt(LayerGroup parent, ClipBase clip, int index) {
        //group layer; text and symbol clips get theirs there too
        if (clip instanceof ClipGroup || clip instanceof TextClip || clip instanceof SymbolClip) {
            return createGroupAt(parent, clip, index);
        }

        //image layer
        Layer layer = new ImageLayer(renderEnv, createPaintSource(clip));
        // The transform is applied before the layer joins the parent, so it never takes part in a
        // frame with default geometry.
        syncLayerTransform(layer, clip);
        layer.setName(clip.id + "");
        parent.addChild(index, layer);
        layersById.put(clip.id, layer);
        // Only image layers report a replaceable clip from here. Group, text and symbol layers do
        // not.
        if (listener != null && clip.canReplace) {
            listener.onReplaceableUpdated(clip);
        }
        return layer;
    }

    /**
     * Appends a group layer for the clip as the last child of the parent.
     */
    private LayerGroup createGroupLayer(LayerGroup parent, ClipBase clip) {
        return createGroupAt(parent, clip, parent.getChildCount());
    }

    /**
     * Builds a TextLayer filled by TextHelper for text clips, a SymbolLayer bound to its symbol
     * for symbol clips, or an empty ContainerLayer for other clips. It names and indexes the layer
     * by clip id as createLayerAt does.
     */
    private LayerGroup createGroupAt(LayerGroup parent, ClipBase clip, int index) {
        ContainerLayer layer;
        //text group
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            layer = new TextLayer(renderEnv);
            // The text layer gets a copy of the clip's text settings.
            TextHelper.apply((TextLayer) layer, textClip, new TextExtra(textClip.textExtra));
        } else if (clip instanceof SymbolClip) {
            SymbolClip symbolClip = (SymbolClip) clip;
            layer = new SymbolLayer(renderEnv);
            // The symbol's texture size is limited to the clip's area, clamped to the device
            // maximum.
            SymbolHelper.bindSymbol(symbolClip, (SymbolLayer) layer, clampArea(symbolClip.visibilityParams.area.area()));
        } else {
            layer = new ContainerLayer(renderEnv);
        }
        syncLayerTransform(layer, clip);
        layer.setName(clip.id + "");
        parent.addChild(index, layer);
        layersById.put(clip.id, layer);
        return layer;
    }

    /**
     * Picks a material by clip type. The order of the instanceof checks matters: ImageColorClip
     * comes before ImageBgClip, and ImageBoxClip before the general ImageClip branch. Image
     * materials are limited to the clip area clamped by clampArea; for example, a 500x400 clip
     * gets a limit of 200000.
     */
    private Material createPaintSource(ClipBase clip) {
        Material source;
        //background
        if (clip instanceof ImageColorClip) {
            ImageColorClip imageColorClip = (ImageColorClip) clip;
            MediaMetadata metadata = imageColorClip.getMediaMetadata();
            if (metadata == null) {
                source = new ColorMaterial(imageColorClip.getColor());
            } else {
                source = new ImageMaterial(null, clampArea(imageColorClip.visibilityParams.area.area()), metadata);
            }
        } else if (clip instanceof ImageBgClip) {
            ImageBgClip imageBgClip = (ImageBgClip) clip;
            MediaMetadata metadata = imageBgClip.getMediaMetadata();
            if (metadata == null) {
                source = new ColorMaterial(imageBgClip.getColor());
            } else {
                source = new ImageMaterial(null, clampArea(imageBgClip.visibilityParams.area.area()), metadata);
            }
        } else if (clip instanceof ImageBoxClip) {
            // Image boxes get a ShadowLayer material with shadow size 0.02 in place of a plain
            // image material.
            ImageClip imageClip = (ImageClip) clip;
            MediaMetadata metadata = imageClip.getMediaMetadata();
            ShadowLayer shadowLayer = new ShadowLayer(null, clampArea(imageClip.visibilityParams.area.area()), metadata);
            shadowLayer.setShadowSize(0.02f);
            source = shadowLayer;
        } else if (clip instanceof ColorClip) {
            ColorClip colorClip = (ColorClip) clip;
            source = new ColorMaterial(colorClip.getColor());
        } else if (clip instanceof ImageClip) {
            ImageClip imageClip = (ImageClip) clip;
            MediaMetadata metadata = imageClip.getMediaMetadata();
            AreaF area = imageClip.visibilityParams.area;
            // A clip with mesh data draws through a MeshLayer. Other image clips get an
            // ImageMaterial flagged with the clip's replaceable state.
            if (imageClip.meshData != null) {
                source = new MeshLayer(null, clampArea(area.area()), metadata, imageClip.meshData);
            } else {
                ImageMaterial imageMaterial = new ImageMaterial(null, clampArea(area.area()), metadata);
                imageMaterial.setReplaceable(imageClip.canReplace);
                source = imageMaterial;
            }
        } else {
            // Any clip type not listed above throws, so every sticker type needs a branch here.
            throw new RuntimeException("??? " + clip.getClass());
        }

        // Only crop-capable materials take the clip's crop rect, and only when one is set.
        if (source instanceof CropMaterial) {
            if (clip.getCropRect() != null) {
                ((CropMaterial) source).setCropRect(clip.getCropRect());
            }
        }
        return source;
    }

    /**
     * Copies the clip's params into the sticker view on the calling thread. It then swaps the
     * layer's material and transform on the render thread.
     */
    public void updateImageClip(ImageClip clip, StickerView stickerView, boolean addToHistory) {
        Sticker sticker = stickerView.getSticker();
        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRenderThread(() -> updateImageLayer(sticker, clip, addToHistory));
        requestRender();
    }

    /**
     * Runs on the render thread. The layer must be a BlendLayer or the cast fails. addToHistory
     * only controls whether a design-changed event is raised.
     */
    private void updateImageLayer(Sticker sticker, ImageClip clip, boolean addToHistory) {
        BlendLayer layer = (BlendLayer) sticker.layer;
        Material source = createPaintSource(clip);
        layer.setMaterial(source);
        syncLayerTransform(layer, clip);
        sticker.setLayer(layer);
        if (addToHistory) {
            notifyDesignChanged();
        }
    }

    /**
     * notifyChange is passed on as the final flag of replaceImageInfo, which controls the
     * design-changed event.
     */
    public void replaceImage(String path, StickerView stickerView, boolean notifyChange, ResultCallback<Material> callback) {
        replaceImageInfo(new MediaInfo(path), stickerView, notifyChange, callback);
    }

    /**
     * fitCut becomes keepImageParams, so the box is refitted to the cutout's aspect instead of
     * being recentred at half canvas size.
     */
    public void replaceImageWithFit(String path, StickerView stickerView, boolean notifyChange, boolean fitCut, ResultCallback<Material> callback) {
        replaceImageInfoWithFit(new MediaInfo(path), stickerView, fitCut, notifyChange, callback);
    }

    /**
     * Replaces the media and performs a full reset of the clip's decorations.
     */
    public void replaceMedia(String path, boolean updateParams, StickerView stickerView, boolean notifyChange, ResultCallback<ClipBase> callback) {
        replaceMediaWithReset(path, true, updateParams, stickerView, notifyChange, callback);
    }

    /**
     * Swaps the image behind a media or symbol clip. Other layer or clip types return without a
     * change. The box may grow by the ratio of new to old image size, capped at 1.5 per axis. The
     * layer is rebuilt on the render thread, and resetAll decides whether feather, shadow, outline
     * and content rect survive.
     */
    public void replaceMediaWithReset(String path, boolean resetAll, boolean updateParams, StickerView stickerView, boolean notifyChange, ResultCallback<ClipBase> callback) {
        Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        Layer layer = sticker.layer;
        if (!(layer instanceof ImageLayer) && !(layer instanceof ContainerLayer)) {
            return;
        }

        // The path is always treated as a static image.
        MediaMetadata newMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        float scaleX, scaleY;
        if (clip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) clip;
            scaleX = 1.0F * newMetadata.fixedW() / mediaClip.mediaMetadata.fixedW();
            scaleY = 1.0F * newMetadata.fixedH() / mediaClip.mediaMetadata.fixedH();
        } else if (clip instanceof SymbolClip) {
            SymbolClip symbolClip = (SymbolClip) clip;
            scaleX = 1.0F * newMetadata.fixedW() / symbolClip.replaceMediaMetadata.fixedW();
            scaleY = 1.0F * newMetadata.fixedH() / symbolClip.replaceMediaMetadata.fixedH();
        } else {
            return;
        }

        // Only growth is capped. For example, old 1000x800 and new 2000x800 give scaleX = 2.0,
        // capped to 1.5, and scaleY = 1.0. A smaller image shrinks the box by its ratio with no
        // lower limit.
        scaleX = Math.min(1.5F, scaleX);
        scaleY = Math.min(1.5F, scaleY);

        // The clip takes the new metadata, and the scaled copy only when updateParams is set.
        // Otherwise the area stays as it was.
        VisibilityParams visibilityParams = new VisibilityParams(clip.visibilityParams);
        if (updateParams) {
            visibilityParams.area.scale(scaleX, scaleY);
            clip.visibilityParams = visibilityParams;
        }
        // Only MediaClip and SymbolClip reach this point, so the cast in the else branch holds.
        if (clip instanceof MediaClip) {
            ((MediaClip) clip).setMediaMetadata(newMetadata);
        } else {
            ((SymbolClip) clip).setReplaceMediaMetadata(newMetadata);
        }

        // The sticker view gets its own copy of the params.
        sticker.setParams(new VisibilityParams(visibilityParams));
        stickerView.setSticker(sticker);
        runOnRenderThread(() -> replaceLayerMedia(layer, updateParams, sticker, clip, resetAll, callback, notifyChange));
        requestRender();
    }

    /**
     * Runs on the render thread. All effects are removed, clip state is reset when params were
     * updated, and the effects the clip still holds are rebuilt. Then the material or symbol is
     * rebound, the transform is synced, and the callback and design event follow.
     */
    private void replaceLayerMedia(Layer layer, boolean updateParams, Sticker sticker, ClipBase clip, boolean resetAll, ResultCallback<ClipBase> callback, boolean notifyChange) {
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            // Effects are removed from the end so the indexes still to be visited stay valid.
            for (int i = imageLayer.getEffects().size() - 1; i >= 0; i--) {
                Effect effect = imageLayer.getEffects().get(i);
                imageLayer.removeEffect(effect);
            }
        } else {
            ContainerLayer containerLayer = (ContainerLayer) layer;
            for (int i = containerLayer.getEffects().size() - 1; i >= 0; i--) {
                Effect effect = containerLayer.getEffects().get(i);
                containerLayer.removeEffect(effect);
            }
        }

        // A params update also clears the sticker's flips and resets the clip. A full reset keeps
        // the effect list empty.
        if (updateParams) {
            VisibilityParams params = sticker.params;
            params.vFlip = false;
            params.hFlip = false;

            resetClipState(clip, resetAll);
            // A partial reset keeps feather, shadow, outline and content rect on the clip, so
            // those effects are rebuilt.
            if (!resetAll) {
                applyClipEffects(layer, clip);
            }
        } else {
            applyClipEffects(layer, clip);
        }

        // Image layers get a fresh material from the updated clip. Symbol layers are rebound with
        // the new image at the clamped clip area.
        if (layer instanceof ImageLayer) {
            Material source = createPaintSource(clip);
            ((ImageLayer) layer).setMaterial(source);
        } else {
            if (clip instanceof SymbolClip && layer instanceof SymbolLayer) {
                SymbolHelper.bindSymbol((SymbolClip) clip, (SymbolLayer) layer, clampArea(clip.visibilityParams.area.area()));
            }
        }
        syncLayerTransform(layer, clip);
        if (callback != null) {
            callback.onResult(clip);
        }
        if (notifyChange) {
            notifyDesignChanged();
        }
    }

    /**
     * The final flag controls only the design-changed event. The image is placed in a box fitted
     * to half the canvas.
     */
    public void replaceImageInfo(MediaInfo mediaInfo, StickerView stickerView, boolean fullScreen, ResultCallback<Material> callback) {
        replaceImageInfoWithFit(mediaInfo, stickerView, false, fullScreen, callback);
    }

    /**
     * Replaces an image clip's picture. With keepImageParams the box is refitted to the cutout's
     * aspect around its old centre; otherwise it is refitted to half the canvas around its old
     * centre. The clip's metadata is updated here, and the layer is rebuilt on the render thread.
     */
    public void replaceImageInfoWithFit(MediaInfo mediaInfo, StickerView stickerView, boolean keepImageParams, boolean fullScreen, ResultCallback<Material> callback) {
        MediaMetadata newMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, mediaInfo.filePath);
        Sticker sticker = stickerView.getSticker();
        ImageClip clip = (ImageClip) sticker.clip;

        if (keepImageParams) {
            VisibilityParams visibilityParams = fitVisibilityToCut(design.prw, design.prh, clip, mediaInfo);
            applyVisibilityParams(clip, visibilityParams);
            sticker.setParams(visibilityParams);
        } else {
            // The box keeps its centre. For example, if fit returns 500x250 for a box at x = 100
            // that is 300 wide, the new x is 100 + (300 - 500) / 2 = 0.
            AspectFitUtils.FitRect newRect = AspectFitUtils.fit(design.prw / 2f, design.prh / 2f,
                    1F * newMetadata.fixedW() / newMetadata.fixedH());
            // This branch changes the clip's area in place. The sticker then gets a copy of it.
            AreaF area = clip.visibilityParams.area;
            area.x = area.x + (area.w - newRect.width) / 2f;
            area.y = area.y + (area.h - newRect.height) / 2f;
            area.setSize(newRect.width, newRect.height);
            sticker.setParams(new VisibilityParams(clip.visibilityParams));
        }

        clip.setMediaMetadata(newMetadata);
        stickerView.setSticker(sticker);
        runOnRenderThread(() -> replaceImageLayer(sticker, clip, mediaInfo, callback, fullScreen));
        requestRender();
    }

    /**
     * Returns a new params copy whose box has the cutout's aspect and is centred on the clip's
     * current centre. Its size comes from MediaUtils.fitArea applied to the current area and the
     * cutout aspect. The clip itself is not changed.
     */
    private VisibilityParams fitVisibilityToCut(float canvasW, float canvasH, ClipBase clip, MediaInfo mediaInfo) {
        VisibilityParams origin = clip.getVisibilityParams();
        VisibilityParams newParams = new VisibilityParams(clip.getVisibilityParams());

        AreaF originAreaF = origin.area;
        AreaF newAreaF = newParams.area;
        FitSize fitSize = MediaUtils.fitArea(newAreaF.area(), mediaInfo.fixedCutA());
        newAreaF.setPos(originAreaF.cx() - fitSize.width() / 2f, originAreaF.cy() - fitSize.height() / 2f);
        newAreaF.setSize(fitSize.width(), fitSize.height());
        // only a large, centered area that sticks out of the canvas is refitted into the original box
        if (newAreaF.cx() >= 0 && newAreaF.cy() >= 0
                && newAreaF.cx() <= canvasW && newAreaF.cy() <= canvasH
                && newAreaF.area() > canvasW * canvasH / 4) {
            // A box whose outer bounds fit inside the canvas keeps its new size. Otherwise it is
            // refitted inside the original width and height.
            if (newAreaF.outX >= 0 && newAreaF.outY >= 0
                    && (newAreaF.outX + newAreaF.outW) <= canvasW && (newAreaF.outY + newAreaF.outH) <= canvasH) {
                return newParams;
            }
            // For example, with a 400x400 original and a 2:1 cutout, a box that sticks out is
            // refitted inside 400x400 and centred where the original was.
            AspectFitUtils.FitRect f = AspectFitUtils.fit(originAreaF.w, originAreaF.h, mediaInfo.fixedCutA());
            newAreaF.setSize(f.width, f.height);
            newAreaF.setCenterPos(originAreaF.cx(), originAreaF.cy());
        }
        return newParams;
    }

    /**
     * Runs on the render thread and does nothing if the sticker has no layer. The clip is fully
     * reset, all effects are removed, and a cutout becomes an eraser mask. The material is then
     * rebuilt and the effects recreated from the clip.
     */
    private void replaceImageLayer(Sticker sticker, ImageClip clip, MediaInfo mediaInfo, ResultCallback<Material> callback, boolean fullScreen) {
        Layer layer = sticker.layer;
        if (layer == null) {
            return;
        }
        ImageLayer imageLayer = (ImageLayer) layer;
        sticker.params.vFlip = false;
        sticker.params.hFlip = false;

        // A full reset clears the old eraser, filter, adjust, crop and decorations, which belonged
        // to the previous picture.
        resetClip(clip);
        if (imageLayer.getEffects() != null) {
            for (int i = imageLayer.getEffects().size() - 1; i >= 0; i--) {
                Effect effect = imageLayer.getEffects().get(i);
                imageLayer.removeEffect(effect);
            }
        }

        if (!TextUtils.isEmpty(mediaInfo.cutoutPath)) {
            EraserParams eraserParams = new EraserParams();
            eraserParams.erasePath = mediaInfo.cutoutPath;
            // The mask ratio is the preview aspect. For example, 1080 / 1920 gives 0.5625.
            eraserParams.ratio = design.prw * 1F / design.prh;
            clip.setEraserParams(eraserParams);
        }
        Material source = createPaintSource(clip);
        imageLayer.setMaterial(source);

        syncLayerTransform(imageLayer, clip);
        sticker.setLayer(imageLayer);
        // The callback runs before applyClipEffects, so it sees the layer without its rebuilt
        // effects.
        if (callback != null) {
            callback.onResult(imageLayer.getMaterial());
        }
        // With a cutout path set above, this adds an EraserEffect from the new eraser params.
        applyClipEffects(imageLayer, clip);

        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Replaces a symbol's image with a box fitted to half the canvas and centred where the old box
     * was. The rest is done by replaceSymbol.
     */
    public void replaceSymbolMetadata(MediaMetadata metadata, boolean canColor, boolean symbolPro, StickerView stickerView, boolean fullScreen, ResetCallback resetCallback) {
        float halfW = design.prw / 2f;
        float halfH = design.prh / 2f;
        SymbolClip symbolClip = (SymbolClip) stickerView.getSticker().clip;
        AspectFitUtils.FitRect newRect = AspectFitUtils.fit(halfW, halfH, 1F * metadata.fixedW() / metadata.fixedH());
        VisibilityParams visibilityParams = new VisibilityParams(symbolClip.visibilityParams);
        AreaF area = visibilityParams.area;
        area.x = area.x + (area.w - newRect.width) / 2f;
        area.y = area.y + (area.h - newRect.height) / 2f;
        area.setSize(newRect.width, newRect.height);
        replaceSymbol(metadata, canColor, symbolPro, visibilityParams, stickerView, fullScreen, resetCallback);
    }

    /**
     * Writes the new flags, params and image into the symbol clip and clears its overlay on the
     * calling thread. The layer is rebound on the render thread. The sticker must hold a
     * SymbolClip with a SymbolLayer.
     */
    public void replaceSymbol(MediaMetadata metadata, boolean canColor, boolean symbolPro, VisibilityParams visibilityParams, StickerView stickerView, boolean fullScreen, ResetCallback resetCallback) {
        Sticker sticker = stickerView.getSticker();
        SymbolClip clip = (SymbolClip) sticker.clip;
        clip.canColor = canColor;
        clip.symbolPro = symbolPro;
        clip.visibilityParams = visibilityParams;
        clip.setReplaceMediaMetadata(metadata);
        clip.setOverlayImageColor(null, 0);

        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRenderThread(() -> replaceSymbolLayer(sticker, clip, resetCallback, fullScreen));
        requestRender();
    }

    /**
     * Runs on the render thread. Flips and clip decorations are reset, and every effect is removed
     * and not rebuilt. The symbol is then rebound at the clamped area and the transform synced.
     */
    private void replaceSymbolLayer(Sticker sticker, SymbolClip clip, ResetCallback resetCallback, boolean fullScreen) {
        SymbolLayer layer = (SymbolLayer) sticker.layer;

        VisibilityParams params = sticker.params;
        params.vFlip = false;
        params.hFlip = false;

        resetClip(clip);
        for (int i = layer.getEffects().size() - 1; i >= 0; i--) {
            Effect effect = layer.getEffects().get(i);
            layer.removeEffect(effect);
        }

        SymbolHelper.bindSymbol(clip, layer, clampArea(clip.visibilityParams.area.area()));

        syncLayerTransform(layer, clip);
        sticker.setLayer(layer);
        if (resetCallback != null) {
            resetCallback.call();
        }
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * A symbol that is not free is marked as pro. The final flag controls the design-changed
     * event.
     */
    public void replaceSymbolWith(Symbol symbol, StickerView stickerView, boolean notifyChange, ResetCallback resetCallback) {
        replaceSymbolMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, symbol.getImagePath()),
                symbol.canColor, !symbol.isFree(), stickerView, notifyChange, resetCallback);
    }

    /**
     * A null clip returns without a change. The layer update, view refresh and thumbnail are done
     * in render-thread tasks.
     */
    public void updateText(TextExtra extra, StickerView stickerView, boolean fullScreen) {
        Sticker sticker = stickerView.getSticker();
        TextClip clip = (TextClip) sticker.clip;
        if (clip == null) {
            return;
        }
        runOnRenderThread(() -> updateTextLayer(sticker, clip, extra, stickerView, fullScreen));
        requestRender();
    }

    /**
     * Runs on the render thread. The text is applied and the layout marked clean, so the transform
     * hook in onTransform does not lay it out again. The sticker takes the clip's params as they
     * are after TextHelper.apply, and the view is refreshed on the UI thread.
     */
    private void updateTextLayer(Sticker sticker, TextClip clip, TextExtra textExtra, StickerView stickerView, boolean fullScreen) {
        TextLayer layer = (TextLayer) sticker.layer;
        TextHelper.apply(layer, clip, textExtra);
        layer.setLayoutDirty(false);
        sticker.setLayer(layer);
        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        ThreadUtils.runOnUiThread(() -> stickerView.setSticker(sticker));
        if (fullScreen) {
            notifyDesignChanged();
        }
        // A separate render-thread task, so the thumbnail is taken after this update has finished.
        runOnRenderThread(() -> ClipThumbCache.putBitmap(layer, clip));
    }

    private void notifyDesignChanged() {
        listener.onDesignChanged();
    }

    /**
     * Only stickers drawn by an ImageLayer are cached. For any other sticker, or when the render
     * thread is not ready, the callback is never called.
     */
    public void cacheStickerThumbWithCallback(StickerView stickerView, ResultCallback<Boolean> callback) {
        if (stickerView == null) {
            return;
        }
        Sticker sticker = stickerView.getSticker();
        if (!(sticker.layer instanceof ImageLayer)) {
            return;
        }
        runOnRenderThread(() -> {
            ClipThumbCache.putBitmap(sticker.layer, sticker.clip);
            if (callback != null) {
                callback.onResult(true);
            }
        });
    }

    public void cacheStickerThumb(StickerView stickerView) {
        cacheStickerThumbWithCallback(stickerView, null);
    }

    /**
     * Drops the cached thumbnail by clip id. A null view returns without a change.
     */
    public void removeStickerThumb(StickerView stickerView) {
        if (stickerView == null) {
            return;
        }
        ClipBase clip = stickerView.getSticker().clip;
        ClipThumbCache.removeBitmap(clip.id);
    }

    /**
     * Gives a doodle clip the area and rotation from params plus a new image, updates the view,
     * then rebuilds the material and transform on the render thread. The sticker must hold a
     * DoodleClip.
     */
    public void updateDoodleByParams(String path, VisibilityParams params, StickerView stickerView, boolean fullScreen) {
        Sticker sticker = stickerView.getSticker();
        DoodleClip clip = (DoodleClip) sticker.clip;
        clip.updateClipParams(params.area.x, params.area.y, params.area.w, params.area.h, params.area.r);
        clip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));

        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);

        runOnRenderThread(() -> updateDoodleLayerByParams(sticker, clip, fullScreen));
        requestRender();
    }

    /**
     * Same as updateDoodleByParams but with a FitRect, so the rotation is set to 0.
     */
    public void updateDoodleByRect(String path, AspectFitUtils.FitRect area, StickerView stickerView, boolean fullScreen) {
        Sticker sticker = stickerView.getSticker();
        DoodleClip clip = (DoodleClip) sticker.clip;
        clip.updateClipParams(area.x, area.y, area.width, area.height, 0);
        clip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));

        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);

        runOnRenderThread(() -> updateDoodleLayerByRect(sticker, clip, fullScreen));
        requestRender();
    }

    /**
     * Runs on the render thread. It sets a new material and syncs the transform. The flag controls
     * only the design-changed event.
     */
    private void updateDoodleLayerByParams(Sticker sticker, DoodleClip clip, boolean fullScreen) {
        BlendLayer layer = (BlendLayer) sticker.layer;
        Material source = createPaintSource(clip);
        layer.setMaterial(source);
        syncLayerTransform(layer, clip);
        sticker.setLayer(layer);
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Does the same steps as updateDoodleLayerByParams.
     */
    private void updateDoodleLayerByRect(Sticker sticker, DoodleClip clip, boolean fullScreen) {
        BlendLayer layer = (BlendLayer) sticker.layer;
        Material source = createPaintSource(clip);
        layer.setMaterial(source);
        syncLayerTransform(layer, clip);
        sticker.setLayer(layer);
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Same flow as the doodle update. A sticker that does not hold a BrushClip returns without a
     * change.
     */
    public void updateBrushByParams(String path, VisibilityParams params, StickerView stickerView, boolean fullScreen) {
        Sticker sticker = stickerView.getSticker();
        if (!(sticker.clip instanceof BrushClip)) {
            return;
        }
        BrushClip clip = (BrushClip) sticker.clip;
        clip.updateClipParams(params.area.x, params.area.y, params.area.w, params.area.h, params.area.r);
        clip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));

        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);

        runOnRenderThread(() -> updateBrushLayerByParams(sticker, clip, fullScreen));
        requestRender();
    }

    /**
     * Uses the rect's geometry with rotation 0. A sticker without a BrushClip returns without a
     * change.
     */
    public void updateBrushByRect(String path, AspectFitUtils.FitRect area, StickerView stickerView, boolean fullScreen) {
        Sticker sticker = stickerView.getSticker();
        if (!(sticker.clip instanceof BrushClip)) {
            return;
        }
        BrushClip clip = (BrushClip) sticker.clip;
        clip.updateClipParams(area.x, area.y, area.width, area.height, 0);
        clip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));

        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);

        runOnRenderThread(() -> updateBrushLayerByRect(sticker, clip, fullScreen));
        requestRender();
    }

    /**
     * Runs on the render thread. It sets a new material and syncs the transform for a brush layer.
     */
    private void updateBrushLayerByParams(Sticker sticker, BrushClip clip, boolean fullScreen) {
        BlendLayer layer = (BlendLayer) sticker.layer;
        Material source = createPaintSource(clip);
        layer.setMaterial(source);
        syncLayerTransform(layer, clip);
        sticker.setLayer(layer);
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Does the same steps as updateBrushLayerByParams.
     */
    private void updateBrushLayerByRect(Sticker sticker, BrushClip clip, boolean fullScreen) {
        BlendLayer layer = (BlendLayer) sticker.layer;
        Material source = createPaintSource(clip);
        layer.setMaterial(source);
        syncLayerTransform(layer, clip);
        sticker.setLayer(layer);
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Runs on the render thread. The sticker's layer is drawn into an offscreen frame at the
     * output size, read back into a bitmap, and returned to its own size. The hooks run before and
     * after the draw, and the callback receives the bitmap on the render thread.
     */
    private void drawStickerBitmap(StickerView stickerView, int overlayW, int overlayH, Runnable prepareRender, Runnable releaseRender, ResultCallback<Bitmap> finishCallback) {
        Sticker sticker = stickerView.getSticker();
        Layer layer = sticker.layer;

        // The layer size is cut to whole pixels, so 300.7 becomes 300, and the layer is restored
        // to these truncated values afterwards.
        int myWidth = (int) layer.getWidth();
        int myHeight = (int) layer.getHeight();
        // -1 for either dimension means: use the source image size if the clip has one, otherwise
        // the layer size. For example, a 300x200 layer showing a 1200x800 image gives a 1200x800
        // bitmap.
        if (overlayW == -1 || overlayH == -1) {
            ClipBase clip = sticker.clip;
            if (clip instanceof MediaClip) {
                MediaClip mediaClip = (MediaClip) clip;
                if (mediaClip.mediaMetadata == null) {
                    overlayW = myWidth;
                    overlayH = myHeight;
                } else {
                    overlayW = mediaClip.mediaMetadata.fixedW();
                    overlayH = mediaClip.mediaMetadata.fixedH();
                }
            } else {
                if (clip instanceof SymbolClip) {
                    SymbolClip symbolClip = (SymbolClip) clip;
                    if (symbolClip.replaceMediaMetadata == null) {
                        overlayW = myWidth;
                        overlayH = myHeight;
                    } else {
                        overlayW = symbolClip.replaceMediaMetadata.fixedW();
                        overlayH = symbolClip.replaceMediaMetadata.fixedH();
                    }
                } else {
                    overlayW = myWidth;
                    overlayH = myHeight;
                }
            }
        }

        if (prepareRender != null) {
            prepareRender.run();
        }

        // The layer is enlarged only for this draw. The lines below put back its size and
        // on-screen mode.
        sticker.layer.setSize(overlayW, overlayH);
        RenderFrame frame = renderEnv.acquire(1, overlayW, overlayH);

        AreaF area = new AreaF();
        area.setSize(overlayW, overlayH);
        // Offscreen mode draws the layer at the origin of its own frame, using the area that
        // starts at 0,0.
        sticker.layer.setOffscreen(true);
        sticker.layer.render(frame, area);
        Bitmap bitmap = frame.toBitmap();
        renderEnv.recycle(frame);

        sticker.layer.setSize(myWidth, myHeight);
        sticker.layer.setOffscreen(false);

        if (releaseRender != null) {
            releaseRender.run();
        }

        if (finishCallback != null) {
            finishCallback.onResult(bitmap);
        }
    }

    /**
     * Posts the bitmap draw to the render thread. A null view, or a renderer that is not ready,
     * means the callback never runs.
     */
    public void requestStickerBitmapWithHooks(StickerView stickerView, int outWidth, int outHeight, ResultCallback<Bitmap> callback, Runnable prepareRender, Runnable releaseRender) {
        if (stickerView == null) return;
        runOnRenderThread(() -> drawStickerBitmap(stickerView, outWidth, outHeight, prepareRender, releaseRender, callback));
    }

    /**
     * Creates a graphic clip fitted into half the canvas and moves it by a quarter of the canvas,
     * so it sits in the middle. For example, on 1000x800, if fit returns x 0, y 50, size 500x300,
     * the clip is placed at 250,250 and spans 250 to 750 horizontally. The new view is selected
     * but its border is not shown.
     */
    @Nullable
    public StickerView addGraphicSticker(String path, @Nullable ResultCallback<Layer> callback) {
        MediaMetadata metadata = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        ClipBase clip = design.createGraphicSticker(metadata);
        float halfW = design.prw / 2f;
        float halfH = design.prh / 2f;
        AspectFitUtils.FitRect fitRect = AspectFitUtils.fit(halfW, halfH, 1F * metadata.fixedW() / metadata.fixedH());
        clip.updateClipParams(halfW / 2 + fitRect.x, halfH / 2 + fitRect.y, fitRect.width, fitRect.height);

        StickerView stickerView = addSticker(clip, callback);
        selectSticker(stickerView);
        return stickerView;
    }

    /**
     * Uses the given rect as it is, without fitting or centring.
     */
    @Nullable
    public StickerView addGraphicStickerInRect(String path, AspectFitUtils.FitRect rect, @Nullable ResultCallback<Layer> callback) {
        MediaMetadata metadata = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        ClipBase clip = design.createGraphicSticker(metadata);
        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height);

        StickerView stickerView = addSticker(clip, callback);
        selectSticker(stickerView);
        return stickerView;
    }

    /**
     * Placed like addGraphicSticker, but the aspect comes from the symbol's own w and h instead of
     * an image file.
     */
    @Nullable
    public StickerView addSymbolSticker(Symbol item, @Nullable ResultCallback<Layer> callback) {
        ClipBase clip = design.createSymbolSticker(item);
        float halfW = design.prw / 2f;
        float halfH = design.prh / 2f;
        AspectFitUtils.FitRect fitRect = AspectFitUtils.fit(halfW, halfH, 1F * item.w / item.h);
        clip.updateClipParams(halfW / 2 + fitRect.x, halfH / 2 + fitRect.y, fitRect.width, fitRect.height);

        StickerView stickerView = addSticker(clip, callback);
        selectSticker(stickerView);
        return stickerView;
    }

    /**
     * The text is measured first, and the first measured size is fitted inside the full canvas.
     */
    @Nullable
    public StickerView addTextSticker(TextExtra extra, @Nullable ResultCallback<Layer> callback) {
        SizeF[] sizeFs = TextHelper.measure(extra);
        ClipBase clip = design.createTextSticker(extra);
        AspectFitUtils.FitRect fitRect = AspectFitUtils.fitInside(design.prw, design.prh, sizeFs[0].getWidth(), sizeFs[0].getHeight());
        clip.updateClipParams(fitRect.x, fitRect.y, fitRect.width, fitRect.height);

        StickerView stickerView = addSticker(clip, callback);
        selectSticker(stickerView);
        return stickerView;
    }

    /**
     * The brush image takes the given rect with no fitting.
     */
    @Nullable
    public StickerView addBrushSticker(String path, AspectFitUtils.FitRect rect, @Nullable ResultCallback<Layer> callback) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        ClipBase clipBase = design.createBrushSticker(mediaMetadata);
        clipBase.updateClipParams(rect.x, rect.y, rect.width, rect.height);

        StickerView stickerView = addSticker(clipBase, callback);
        selectSticker(stickerView);
        return stickerView;
    }

    /**
     * The doodle image takes the given rect with no fitting.
     */
    @Nullable
    public StickerView addDoodleSticker(String path, AspectFitUtils.FitRect rect, @Nullable ResultCallback<Layer> callback) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        ClipBase clipBase = design.createDoodleSticker(mediaMetadata);
        clipBase.updateClipParams(rect.x, rect.y, rect.width, rect.height);

        StickerView stickerView = addSticker(clipBase, callback);
        selectSticker(stickerView);
        return stickerView;
    }

    /**
     * Replaces the clip without a callback.
     */
    public void replaceClip(StickerView stickerView, ClipBase clip, boolean fullScreen) {
        replaceClipWithCallback(stickerView, clip, fullScreen, null);
    }

    /**
     * Swaps the sticker's clip for newClip at the same index in the design. The old layer is then
     * replaced on the render thread by one built from newClip at the old layer's index. If the old
     * clip is not in the design, nothing changes.
     */
    public void replaceClipWithCallback(StickerView stickerView, ClipBase newClip, boolean fullScreen, ResultCallback<ClipBase> callback) {
        if (stickerView == null) {
            return;
        }
        Sticker sticker = stickerView.getSticker();
        Layer layer = sticker.layer;
        ClipBase clip = sticker.clip;

        // The index is read now on the calling thread, so the new layer is inserted where the old
        // one was.
        int layerIndex = clipGroupLayer.indexOfChild(layer);
        int clipIndex = design.clipStickers.indexOfChild(clip);
        if (clipIndex == -1) {
            return;
        }
        design.clipStickers.removeChild(clipIndex);
        // newClip's parent is cleared before it is added at the old position.
        newClip.setParent(null);
        design.clipStickers.addChild(clipIndex, newClip);

        runOnRenderThread(() -> replaceStickerLayer(layer, newClip, layerIndex, stickerView, callback, fullScreen));
        requestRender();
    }

    /**
     * Runs on the render thread. The old layer is detached, and a new layer with the clip's
     * effects is inserted at the saved index. The view gets a new Sticker on the UI thread, and
     * the callback runs there too.
     */
    private void replaceStickerLayer(Layer layer, ClipBase newClip, int layerIndex, StickerView stickerView, ResultCallback<ClipBase> callback, boolean fullScreen) {
        layer.removeFromParent(true);

        Layer newLayer = createLayerAt(clipGroupLayer, newClip, layerIndex);
        applyClipEffects(newLayer, newClip);
        ThreadUtils.runOnUiThread(() -> {
            Sticker newSticker = new Sticker(new VisibilityParams(newClip.visibilityParams), newClip, newLayer);
            stickerView.setSticker(newSticker);
            if (callback != null) {
                callback.onResult(newClip);
            }
        });
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Copies the sticker's params into the clip on the calling thread, then syncs the layer on the
     * render thread. A null sticker returns without a change.
     */
    public void refreshSticker(Sticker sticker) {
        if (sticker == null) {
            return;
        }
        applyVisibilityParams(sticker.clip, sticker.params);
        runOnRenderThread(() -> syncStickerLayer(sticker));
        requestRender();
    }

    private void syncStickerLayer(Sticker sticker) {
        syncLayerTransform(sticker.layer, sticker.clip);
    }

    /**
     * Scales the sticker's box about its centre. For example, x 100, y 100, size 200x100 at scale
     * 2 becomes 400x200 with the centre still at 200,150, so x 0 and y 100.
     */
    public void scaleSticker(Sticker sticker, float scale) {
        AreaF area = sticker.params.area;
        float x = area.x;
        float w = area.w;
        float y = area.y;
        float h = area.h;
        area.setSize(w * scale, h * scale);
        area.setCenterPos(x + w / 2.0F, y + h / 2.0F);
        refreshSticker(sticker);
    }

    /**
     * Enlarges the box by scale and shrinks the content matrix by 1/scale around the image centre,
     * so the picture keeps its size while the frame grows. A clip with no image metadata is left
     * unchanged.
     */
    public void scaleStickerContent(Sticker sticker, ClipBase clip, float scale) {
        MediaMetadata mediaMetadata;
        if (clip instanceof MediaClip) {
            mediaMetadata = ((MediaClip) clip).mediaMetadata;
        } else if (clip instanceof SymbolClip) {
            mediaMetadata = ((SymbolClip) clip).replaceMediaMetadata;
        } else {
            mediaMetadata = null;
        }
        if (mediaMetadata == null) {
            return;
        }
        Matrix matrix = new Matrix();
        if (clip.getOriContentRect() instanceof MatrixCropInfo) {
            matrix.setValues(((MatrixCropInfo) clip.getOriContentRect()).values);
        }
        // For example, scale 2 applies 0.5 to the content matrix around the point at half the
        // image width and height. syncLayerTransform then reads the matrix's scale back as the
        // content scale.
        float inverseScale = 1.0F / scale;
        matrix.postScale(inverseScale, inverseScale, mediaMetadata.fixedW() / 2.0F, mediaMetadata.fixedH() / 2.0F);
        float[] values = new float[9];
        matrix.getValues(values);
        clip.setOriContentRect(new MatrixCropInfo(values));
        scaleSticker(sticker, scale);
    }

    /**
     * Removes a sticker from the listener, history, view, design, layer tree and selection, in
     * that order. Action type 1 records the removed clip with null as the new state.
     */
    public void removeSticker(StickerView stickerView, boolean recordHistory) {
        if (stickerView == null) {
            return;
        }
        Sticker sticker = stickerView.getSticker();
        Layer layer = sticker.layer;
        ClipBase clip = sticker.clip;
        if (listener != null && clip != null) {
            listener.onClipRemoved(clip);
        }
        if (recordHistory) {
            listener.onRecordHistory(clip.clone(), null, 1);
        }
        // The view and the design entry go right away, and the layer is detached later on the
        // render thread.
        stickersLayout.removeView(stickerView);
        design.clipStickers.removeChild(clip);
        runOnRenderThread(() -> {
            if (layer != null) {
                layer.removeFromParent(true);
            }
        });
        requestRender();
        listener.onStickerRemoved(stickerView);
        // Clears the selection only when it was the removed sticker, so its border state cannot
        // outlive the view.
        if (stickerView == selectedSticker) {
            selectSticker(null);
        }
        listener.onDesignChanged();
    }

    /**
     * Writes params into the clip on the calling thread, then syncs the layer on the render
     * thread. The callback receives the clip's resulting params there.
     */
    private void updateStickerParams(Layer layer, ClipBase clip, VisibilityParams params, @Nullable ResultCallback<VisibilityParams> callback) {
        VisibilityParams finalParams = applyVisibilityParams(clip, params);
        runOnRenderThread(() -> syncLayerVisibility(layer, clip, callback, finalParams));
        requestRender();
    }

    private void syncLayerVisibility(Layer layer, ClipBase clip, ResultCallback<VisibilityParams> callback, VisibilityParams finalParams) {
        syncLayerTransform(layer, clip);
        if (callback != null) {
            callback.onResult(finalParams);
        }
    }

    /**
     * Same as updateStickerParams, but touches the layer on the calling thread, so it must be
     * called on the render thread. resizeCanvas does so.
     */
    private void updateStickerParamsNow(Layer layer, ClipBase clip, VisibilityParams params, @Nullable ResultCallback<VisibilityParams> callback) {
        VisibilityParams finalParams = applyVisibilityParams(clip, params);
        syncLayerTransform(layer, clip);
        if (callback != null) {
            callback.onResult(finalParams);
        }
    }

    /**
     * Returns the params of the clip's parent group, or null for a clip without a parent. A parent
     * that is not a ClipGroup fails the cast.
     */
    @Nullable
    private VisibilityParams getParentVisibilityParams(ClipBase clip) {
        ClipGroup parent = (ClipGroup) clip.getParent();
        if (parent == null) {
            return null;
        }
        return parent.getVisibilityParams();
    }

    /**
     * Selecting the current sticker again does nothing. The previous sticker's border is hidden,
     * but the new one's is left to the caller to show. null clears the selection.
     */
    public void selectSticker(StickerView stickerView) {
        if (stickerView == selectedSticker) {
            return;
        }
        if (selectedSticker != null) {
            selectedSticker.setShowBorderAndIcon(false);
        }
        selectedSticker = stickerView;
    }

    @Nullable
    public StickerView getSelectedSticker() {
        return selectedSticker;
    }

    /**
     * Returns the lowest view whose clip has this id, or null.
     */
    @Nullable
    public StickerView findStickerById(int id) {
        int childCount = stickersLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = stickersLayout.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sv = (StickerView) child;
                if (sv.getSticker().clip.id == id) {
                    return sv;
                }
            }
        }
        return null;
    }

    /**
     * The background clip, or null when the design had no background element.
     */
    @Nullable
    public ImageColorClip getBackgroundClip() {
        Pair<ImageColorClip, ImageLayer> background = pendingBackground;
        return background == null ? null : background.first;
    }

    public boolean isRenderReady() {
        return previewController != null && previewController.isRendererReady();
    }

    /**
     * Maps every sticker from the old preview size to the new one, with the design's original
     * aspect as reference. design.prw and design.prh change at once; the layers change on the
     * render thread. For example, if the 1:1 design fits as 1080x1080 before and 720x720 after,
     * design_scale is 720 / 1080, about 0.667.
     */
    public void resizeRender(float scale, float renderWidth, float renderHeight, boolean fullScreen, ResultCallback<Boolean> callback) {
        AspectFitUtils.FitRect originRect = AspectFitUtils.fit(design.prw, design.prh, 1F * design.oriW / design.oriH);
        AspectFitUtils.FitRect newRect = AspectFitUtils.fit(renderWidth, renderHeight, 1F * design.oriW / design.oriH);
        float design_scale = newRect.width / originRect.width;
        design.prw = (int) renderWidth;
        design.prh = (int) renderHeight;
        runOnRenderThread(() -> resizeCanvas(renderWidth, renderHeight, scale, originRect, design_scale, newRect, callback, fullScreen));
    }

    /**
     * Runs on the render thread. It resizes the root and the sticker group, refits the background,
     * and maps each sticker's box from the old fitted rect to the new one. Views are updated on
     * the UI thread and layers on the spot.
     */
    private void resizeCanvas(float renderWidth, float renderHeight, float scale, AspectFitUtils.FitRect originRect, float design_scale,
                              AspectFitUtils.FitRect newRect, ResultCallback<Boolean> callback, boolean fullScreen) {

        rootLayer.setSize(renderWidth, renderHeight);
        rootLayer.setPivot(renderWidth / 2, renderHeight / 2);

        clipGroupLayer.setSize(renderWidth, renderHeight);
        clipGroupLayer.setPivot(renderWidth / 2, renderHeight / 2);

        // The background is refitted to the new root size using its current image or colour.
        // bgRatio stores the scale that was passed in.
        if (pendingBackground != null) {
            ImageColorClip bg = pendingBackground.first;
            applyBackgroundColor(bg.mediaMetadata, bg.color, bg.isNoColor());
            bg.bgRatio = scale;
        }

        for (int i = 0; i < stickersLayout.getChildCount(); ++i) {
            View child = stickersLayout.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sv = (StickerView) child;
                Sticker sticker = sv.getSticker();

                // For example, with originRect at y 420, newRect at y 280 and scale 0.667, a
                // sticker at y 960 moves to 280 + 540 * 0.667, about 640.
                AreaF area = sticker.params.area;
                float newX = newRect.x + (area.x - originRect.x) * design_scale;
                float newY = newRect.y + (area.y - originRect.y) * design_scale;
                area.setPos(newX, newY);
                area.setSize(area.w * design_scale, area.h * design_scale);

                ThreadUtils.runOnUiThread(() -> {
                    sv.setSticker(sticker);
                    sv.setTargetAlignPos(new PointF(renderWidth / 2, renderHeight / 2));
                });

                // This thread is the render thread, so the layer can be synced at once.
                updateStickerNow(sticker);
            }
        }

        // The callback runs on the render thread after all stickers are mapped.
        if (callback != null) {
            callback.onResult(true);
        }
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Rescales the whole layer tree from the current design size to a new one, and records the new
     * size. For example, a 540x960 preview resized to 1080x1920 scales each layer by 2.
     * Screenshots use it to grow the tree and then shrink it back.
     */
    private void resizeDesign(float renderWidth, float renderHeight, boolean fullScreen) {
        float scaleX = renderWidth / design.prw;
        float scaleY = renderHeight / design.prh;
        this.design.prw = (int) renderWidth;
        this.design.prh = (int) renderHeight;

        scaleLayer(rootLayer, scaleX, scaleY, fullScreen);
    }

    /**
     * Recursively scales position and size about the origin and keeps pivots at the centre. Text
     * layers scale their content box instead. A symbol layer is scaled but its children are not
     * visited.
     */
    private void scaleLayer(Layer layer, float scaleX, float scaleY, boolean fullScreen) {
        // A text layer is not traversed further, so its children are left unscaled.
        if (layer instanceof TextLayer) {
            TextLayer textLayer = (TextLayer) layer;

            float boxWidth = textLayer.getContentWidth() * scaleX;
            float boxHeight = textLayer.getContentHeight() * scaleY;
            float boxX = textLayer.getContentX() * scaleX;
            float boxY = textLayer.getContentY() * scaleY;

            textLayer.setContentSize(boxWidth, boxHeight);
            textLayer.setContentPosition(boxX, boxY);
            textLayer.setPivot(textLayer.getContentCenterX(), textLayer.getContentCenterY());
            textLayer.setLayoutDirty(true);
        } else {
            float newWidth = layer.getWidth() * scaleX;
            float newHeight = layer.getHeight() * scaleY;
            float newX = layer.getX() * scaleX;
            float newY = layer.getY() * scaleY;

            layer.setSize(newWidth, newHeight);
            layer.setPosition(newX, newY);
            layer.setPivot(newWidth / 2, newHeight / 2);

            if (layer instanceof LayerGroup && !(layer instanceof SymbolLayer)) {
                LayerGroup container = (LayerGroup) layer;
                for (Layer child : container.getChildren()) {
                    scaleLayer(child, scaleX, scaleY, fullScreen);
                }
            } else if (layer instanceof BlendLayer) {
                BlendLayer blendLayer = (BlendLayer) layer;
                if (blendLayer.getMaterial() != null) {
                    // Texture limits follow the new area, except that fullScreen lifts the limit
                    // to the device maximum so screenshot layers load at full detail.
                    blendLayer.getMaterial().setMaxArea(clampArea(fullScreen ? Integer.MAX_VALUE : newWidth * newHeight));
                }
            }
        }
    }

    /**
     * Must run on the render thread, since it touches the layer directly.
     */
    public void updateStickerNow(Sticker sticker) {
        updateStickerParamsNow(sticker.layer, sticker.clip, sticker.params, null);
    }

    /**
     * Syncs the layer on the render thread from the sticker's params.
     */
    public void updateSticker(Sticker sticker) {
        updateStickerParams(sticker.layer, sticker.clip, sticker.params, null);
    }

    /**
     * Copies opacity, rotation, flips, size and position from params into the clip's params, with
     * the position made relative to the parent group. It returns a copy of the clip's params. The
     * incoming area is read with rotation 0 and then given the clip's rotation back.
     */
    public VisibilityParams applyVisibilityParams(ClipBase clip, VisibilityParams params) {
        VisibilityParams clipParams = clip.visibilityParams;
        AreaF area = clipParams.area;

        //copy params
        clipParams.opacity = params.opacity;
        area.r(params.area.r());
        clipParams = clip.visibilityParams;
        clipParams.hFlip = params.hFlip;
        clipParams.vFlip = params.vFlip;

        // Rotation is zeroed on the incoming area while its position and size are read. The line
        // after the size is set puts it back.
        params.area.r(0);
        // For example, a sticker at 300,200 inside a group at 100,50 is stored as 200,150. The
        // sticker group sits at 0,0, so its stickers keep canvas coordinates.
        VisibilityParams parentParams = getParentVisibilityParams(clip);
        if (parentParams != null) {
            AreaF parentArea = parentParams.area;
            area.setPos(params.area.x() - parentArea.x(), params.area.y() - parentArea.y());
        } else {
            area.setPos(params.area.x(), params.area.y());
        }

        area.setSize(params.area.w(), params.area.h());
        params.area.r(area.r());
        // The returned copy is separate from the clip, so callers can keep it without sharing
        // state.
        return new VisibilityParams(clip.getVisibilityParams());
    }

    /**
     * Raises each listed clip's view and layer to the top, in list order, so the last clip in the
     * list ends up topmost. Only the first view with a matching id is raised for each clip.
     */
    public void bringClipsToFront(List<ClipBase> clips) {
        if (clips == null || clips.isEmpty()) {
            return;
        }
        List<Layer> layers = new ArrayList<>();
        for (ClipBase clip : clips) {
            for (int i = 0; i < stickersLayout.getChildCount(); ++i) {
                View child = stickersLayout.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView sv = (StickerView) child;
                    Sticker sticker = sv.getSticker();
                    ClipBase stickerClip = sticker.clip;
                    if (clip != null && stickerClip.id == clip.id) {
                        sv.bringToFront();
                        layers.add(sticker.layer);
                        break;
                    }
                }
            }
        }

        // Layers are raised on the render thread in the same order as the views, so both stacks
        // end in the same order.
        runOnRenderThread(() -> {
            for (Layer layer : layers) {
                if (layer != null) {
                    layer.bringToFront();
                }
            }
        });
        requestRender();
    }

    /**
     * The screenshot is produced on a later render-thread frame. The callback runs on the render
     * thread with the bitmap, or with null if rendering failed.
     */
    public void takeScreenshot(float canvasW, float canvasH, ResultCallback<Bitmap> finishCallback) {
        runOnRenderThread(() -> prepareScreenshot(finishCallback, canvasW, canvasH));
        requestRender();
    }

    /**
     * Remembers the current design size and arms screenshotCallback to restore it. It then grows
     * the tree to the canvas size with full texture limits, so the next frame renders the
     * screenshot at that size.
     */
    private void prepareScreenshot(ResultCallback<Bitmap> finishCallback, float canvasW, float canvasH) {
        int designW = design.prw;
        int designH = design.prh;
        screenshotCallback = bitmap -> restoreAfterScreenshot(designW, designH, finishCallback, bitmap);
        resizeDesign(canvasW, canvasH, true);
    }

    /**
     * Shrinks the tree back to the remembered size with area-based texture limits and requests a
     * normal frame before handing over the bitmap.
     */
    private void restoreAfterScreenshot(int designW, int designH, ResultCallback<Bitmap> finishCallback, Bitmap bitmap) {
        resizeDesign(designW, designH, false);
        requestRender();
        finishCallback.onResult(bitmap);
    }

    /**
     * Runs on the render thread for media and symbol clips only. null params remove the outline;
     * otherwise the existing outline is reused, or a new one is inserted at its type slot. The
     * params are stored on the clip, and the callback receives the effect, or null after removal.
     */
    private void applyOutline(StickerView stickerView, OutlineParams outlineParams, ResultCallback<OutlineEffect> callback, boolean fullScreen) {
        Sticker sticker = stickerView.getSticker();

        ClipBase clip = sticker.clip;
        if (!(clip instanceof MediaClip) && !(clip instanceof SymbolClip)) {
            return;
        }

        OutlineEffect effect = null;
        Layer layer = sticker.layer;
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            // The loop breaks right after the first outline, so the list is not iterated again
            // after a removal.
            for (Effect e : imageLayer.getEffects()) {
                if (!(e instanceof OutlineEffect)) continue;
                if (outlineParams == null) {
                    imageLayer.removeEffect(e);
                } else {
                    effect = (OutlineEffect) e;
                }
                break;
            }

            if (outlineParams != null) {
                if (effect == null) {
                    effect = new OutlineEffect();
                    addImageEffect(imageLayer, effect, false);
                }
                effect.setParams(outlineParams);
            }
        } else if (layer instanceof ContainerLayer) {
            ContainerLayer containerLayer = (ContainerLayer) layer;
            for (Effect e : containerLayer.getEffects()) {
                if (!(e instanceof OutlineEffect)) continue;
                if (outlineParams == null) {
                    containerLayer.removeEffect(e);
                } else {
                    effect = (OutlineEffect) e;
                }
                break;
            }

            if (outlineParams != null) {
                if (effect == null) {
                    effect = new OutlineEffect();
                    addGroupEffect(containerLayer, effect, false);
                }
                effect.setParams(outlineParams);
            }
        }
        sticker.clip.outlineParams = outlineParams;
        if (callback != null) {
            callback.onResult(effect);
        }
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Marks the layer's feather and outline effects for update and redraw on the render thread.
     */
    public void requestFeatherOutlineRefresh(Layer layer, boolean needUpdate, boolean needRender) {
        runOnRenderThread(() -> refreshFeatherOutline(layer, needUpdate, needRender));
        requestRender();
    }

    private void refreshFeatherOutline(Layer layer, boolean needUpdate, boolean needRender) {
        markFeatherOutline(layer, needUpdate, needRender);
    }

    /**
     * A null view returns without a change. Outline changes are done on the render thread.
     */
    public void setOutline(StickerView stickerView, OutlineParams params, boolean fullScreen, ResultCallback<OutlineEffect> callback) {
        if (stickerView == null) {
            return;
        }
        runOnRenderThread(() -> applyOutline(stickerView, params, callback, fullScreen));
        requestRender();
    }

    /**
     * Adds an eraser, replacing any existing one, without a callback.
     */
    public void addEraser(StickerView stickerView, boolean fullScreen) {
        addEraserWithCallback(stickerView, fullScreen, null);
    }

    public void addEraserWithCallback(StickerView stickerView, boolean fullScreen, ResultCallback<EraserEffect> callback) {
        addEraserWithReplace(stickerView, fullScreen, true, callback);
    }

    public void addEraserWithReplace(StickerView stickerView, boolean fullScreen, boolean replace, ResultCallback<EraserEffect> callback) {
        addEraserWithOptions(stickerView, fullScreen, replace, false, callback);
    }

    /**
     * Adds an eraser effect to a media or symbol sticker on the render thread. The clip's eraser
     * params are read now, on the calling thread. push is not read by this method.
     */
    public void addEraserWithOptions(StickerView stickerView, boolean fullScreen, boolean replace, boolean push, ResultCallback<EraserEffect> callback) {
        if (stickerView == null) {
            return;
        }

        ClipBase clip = stickerView.getSticker().clip;
        EraserParams[] baseParams = new EraserParams[1];
        // Other clip types have no eraser and return without a change.
        if (clip instanceof MediaClip || clip instanceof SymbolClip) {
            baseParams[0] = clip.getEraserParams();
        } else {
            return;
        }

        runOnRenderThread(() -> insertEraserEffect(stickerView, callback, fullScreen, baseParams, replace));
    }

    /**
     * Runs on the render thread. A new eraser is placed at the eraser slot. If one exists, the new
     * effect takes the clip's horizontal flip and the old effect's params. Without replace, the
     * old effect stays and the callback receives the new effect, which has not been added.
     */
    private void insertEraserEffect(StickerView stickerView, ResultCallback<EraserEffect> callback, boolean fullScreen, EraserParams[] baseParams, boolean replace) {
        Sticker sticker = stickerView.getSticker();

        EraserEffect effect = new EraserEffect();
        // Receives the slot index from indexOfEffectType.
        int[] lastIndex = new int[1];
        Runnable success = () -> onEraserInserted(callback, effect, fullScreen);

        Layer layer = sticker.layer;
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            if (indexOfEffectType(imageLayer.getEffects(), effect, lastIndex)) {
                EraserEffect oldE = (EraserEffect) imageLayer.getEffects().get(lastIndex[0]);
                if (baseParams[0] != null) {
                    effect.setHFlip(baseParams[0].HFlip);
                }
                effect.setParams(oldE.eraserParams);
                if (!replace) {
                    success.run();
                    return;
                } else {
                    imageLayer.removeEffect(oldE);
                }
            }
            // When the layer had no eraser, the effect is inserted without params.
            imageLayer.insertEffect(lastIndex[0], effect);
        } else if (layer instanceof ContainerLayer) {
            ContainerLayer groupLayer = (ContainerLayer) layer;
            if (indexOfEffectType(groupLayer.getEffects(), effect, lastIndex)) {
                EraserEffect oldE = (EraserEffect) groupLayer.getEffects().get(lastIndex[0]);
                if (baseParams[0] != null) {
                    effect.setHFlip(baseParams[0].HFlip);
                }
                effect.setParams(oldE.eraserParams);
                if (!replace) {
                    success.run();
                    return;
                } else {
                    groupLayer.removeEffect(oldE);
                }
            }
            groupLayer.insertEffect(lastIndex[0], effect);
        }
        // Also runs for a layer that is neither image nor container, where nothing was inserted.
        success.run();
    }

    /**
     * Passes the effect to the callback and raises a design-changed event when asked.
     */
    private void onEraserInserted(ResultCallback<EraserEffect> callback, EraserEffect effect, boolean fullScreen) {
        if (callback != null) {
            callback.onResult(effect);
        }
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * A null view returns without a change. The eraser change is done on the render thread.
     */
    public void setEraser(StickerView stickerView, EraserParams eraserParams, boolean fullScreen, boolean needUpdate, ResultCallback<EraserEffect> callback) {
        if (stickerView == null) {
            return;
        }
        runOnRenderThread(() -> applyEraser(stickerView, eraserParams, needUpdate, callback, fullScreen));
        requestRender();
    }

    /**
     * Runs on the render thread for media and symbol clips. null params remove the eraser;
     * otherwise the existing eraser is reused, or a new one for the clip's image replaces the one
     * at its slot. The params, including null, are stored on the clip.
     */
    private void applyEraser(StickerView stickerView, EraserParams eraserParams, boolean needUpdate, ResultCallback<EraserEffect> callback, boolean fullScreen) {
        Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        if (!(clip instanceof MediaClip || clip instanceof SymbolClip)) {
            return;
        }

        EraserEffect effect = null;

        Layer layer = sticker.layer;
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            for (Effect e : imageLayer.getEffects()) {
                if (!(e instanceof EraserEffect)) continue;
                if (eraserParams == null) {
                    imageLayer.removeEffect(e);
                } else {
                    effect = (EraserEffect) e;
                }
                break;
            }

            if (eraserParams != null) {
                if (effect == null) {
                    effect = newEraserEffect(clip);
                    replaceImageEffect(imageLayer, effect);
                }
                effect.setParams(eraserParams);
            }
        } else if (layer instanceof ContainerLayer) {
            ContainerLayer containerLayer = (ContainerLayer) layer;
            for (Effect e : containerLayer.getEffects()) {
                if (!(e instanceof EraserEffect)) continue;
                if (eraserParams == null) {
                    containerLayer.removeEffect(e);
                } else {
                    effect = (EraserEffect) e;
                }
                break;
            }

            if (eraserParams != null) {
                if (effect == null) {
                    effect = newEraserEffect(clip);
                    replaceGroupEffect(containerLayer, effect);
                }
                effect.setParams(eraserParams);
            }
        }

        // needUpdate makes the effect refresh its mask against the frame cache right away.
        if (needUpdate && effect != null) {
            effect.refresh(renderEnv);
        }

        ClipBase stickerClip = sticker.clip;
        if (stickerClip instanceof MediaClip) {
            ((MediaClip) stickerClip).setEraserParams(eraserParams);
        } else if (stickerClip instanceof SymbolClip) {
            ((SymbolClip) stickerClip).setEraserParams(eraserParams);
        }
        if (callback != null) {
            callback.onResult(effect);
        }
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * A new mask has the size of the clip's image.
     */
    private static EraserEffect newEraserEffect(ClipBase clip) {
        EraserEffect effect = new EraserEffect();
        effect.setImagePath(imagePath(clip));
        return effect;
    }

    /**
     * The image of a media or symbol clip, or null when it has none.
     */
    public static String imagePath(ClipBase clip) {
        // Callers must pass a media or symbol clip; any other type fails the cast.
        MediaMetadata image = clip instanceof MediaClip ? ((MediaClip) clip).mediaMetadata : ((SymbolClip) clip).replaceMediaMetadata;
        return image == null ? null : image.filePath;
    }

    /**
     * A null adjust is replaced by a new Adjust, so the effect is never removed this way.
     */
    public void setAdjust(StickerView stickerView, Adjust adjust, boolean fullScreen) {
        if (stickerView == null) {
            return;
        }
        if (adjust == null) {
            adjust = new Adjust();
        }
        Adjust finalAdjust = adjust;
        runOnRenderThread(() -> applyAdjust(stickerView, finalAdjust, fullScreen));
        requestRender();
    }

    /**
     * Runs on the render thread. An existing adjust effect is reused, or a new one replaces the
     * one at its slot. Layers that are neither image nor container return before the clip is
     * changed.
     */
    private void applyAdjust(StickerView stickerView, Adjust adjust, boolean fullScreen) {
        Sticker sticker = stickerView.getSticker();

        AdjustEffect effect = null;
        Layer layer = sticker.layer;
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            for (Effect e : imageLayer.getEffects()) {
                if (e instanceof AdjustEffect) {
                    effect = (AdjustEffect) e;
                    break;
                }
            }
            if (effect == null) {
                effect = new AdjustEffect();
                replaceImageEffect(imageLayer, effect);
            }
        } else if (layer instanceof ContainerLayer) {
            ContainerLayer containerLayer = (ContainerLayer) layer;
            for (Effect e : containerLayer.getEffects()) {
                if (e instanceof AdjustEffect) {
                    effect = (AdjustEffect) e;
                    break;
                }
            }
            if (effect == null) {
                effect = new AdjustEffect();
                replaceGroupEffect(containerLayer, effect);
            }
        } else {
            return;
        }

        // The effect and the clip share the same Adjust instance.
        effect.setAdjust(adjust);
        sticker.clip.setAdjust(adjust);
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Applies the background on the render thread. Without a background clip the task does
     * nothing.
     */
    public void setBackground(@Nullable MediaMetadata metadata, int color, boolean noColor, boolean fullScreen) {
        runOnRenderThread(() -> updateBackground(metadata, color, noColor, fullScreen));
        requestRender();
    }

    /**
     * A null path leaves no image, and colour 0 is passed with it.
     */
    public void setBackgroundImage(String path, boolean fullScreen) {
        MediaMetadata metadata = null;
        if (path != null) {
            metadata = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        }
        setBackground(metadata, 0, false, fullScreen);
    }

    /**
     * Sets a plain colour with no image.
     */
    public void setBackgroundColor(int color, boolean notifyChange) {
        setBackground(null, color, false, notifyChange);
    }

    /**
     * Clears image and colour; noColor marks the no-colour state.
     */
    public void clearBackground(boolean noColor, boolean notifyChange) {
        setBackground(null, 0, noColor, notifyChange);
    }

    /**
     * Writes the image or colour into the background clip and sizes its box to cover the root: an
     * image's aspect is filled into the root size, and a colour takes the full root. The position
     * moves only when the clip needs centring. pendingBackground must be set.
     */
    public void applyBackgroundColor(@Nullable MediaMetadata metadata, int color, boolean noColor) {
        Pair<ImageColorClip, ImageLayer> clipLayerPair = pendingBackground;
        ImageColorClip clip = clipLayerPair.first;
        ImageLayer layer = clipLayerPair.second;
        clip.setImageColor(metadata, color, noColor);
        AreaF area = clip.visibilityParams.area;
        AspectFitUtils.FitRect bgRect;
        if (metadata != null) {
            // Only the image bounds are decoded to get its aspect. For example, a square image on
            // a 1000x800 root is filled at aspect 1.
            BitmapFactory.Options options = BitmapUtils.decodeBounds(metadata.filePath, metadata.fileFrom);
            bgRect = AspectFitUtils.fill(rootLayer.getWidth(), rootLayer.getHeight(), 1F * options.outWidth / options.outHeight);
        } else {
            bgRect = new AspectFitUtils.FitRect(0, 0, rootLayer.getWidth(), rootLayer.getHeight());
        }
        area.setSize(bgRect.width, bgRect.height);
        if (clip.isNeedCenter()) {
            area.setPos(bgRect.x, bgRect.y);
        }
        syncLayerTransform(layer, clip);
    }

    /**
     * Runs on the render thread. It refits the background and then replaces its material so the
     * new image or colour is drawn.
     */
    private void updateBackground(MediaMetadata metadata, int color, boolean noColor, boolean fullScreen) {
        if (pendingBackground == null) {
            return;
        }
        ImageColorClip clip = pendingBackground.first;
        ImageLayer layer = pendingBackground.second;
        applyBackgroundColor(metadata, color, noColor);

        layer.setMaterial(createPaintSource(clip));
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Runs on the render thread. The none filter removes the effect; any other filter updates the
     * existing effect or replaces the one at its slot. The layer is told its effects changed, and
     * the filter is stored on the clip. Other layer types return before the clip is changed.
     */
    private void applyFilter(StickerView stickerView, Filter filter, ResultCallback<FilterEffect> callback, boolean fullScreen) {
        Sticker sticker = stickerView.getSticker();

        FilterEffect effect = null;
        Layer layer = sticker.layer;
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            for (Effect e : imageLayer.getEffects()) {
                if (!(e instanceof FilterEffect)) continue;
                // The loop breaks right after the first filter, so the list is not iterated again
                // after a removal.
                if (filter.isNoneFilter()) {
                    imageLayer.removeEffect(e);
                } else {
                    effect = (FilterEffect) e;
                }
                break;
            }
            if (!filter.isNoneFilter()) {
                if (effect == null) {
                    effect = new FilterEffect(filter);
                    replaceImageEffect(imageLayer, effect);
                } else {
                    effect.setFilter(filter);
                }
            }
            imageLayer.notifyEffectsChanged();
        } else if (layer instanceof ContainerLayer) {
            ContainerLayer groupLayer = (ContainerLayer) layer;
            for (Effect e : groupLayer.getEffects()) {
                if (!(e instanceof FilterEffect)) continue;
                if (filter.isNoneFilter()) {
                    groupLayer.removeEffect(e);
                } else {
                    effect = (FilterEffect) e;
                }
                break;
            }
            if (!filter.isNoneFilter()) {
                if (effect == null) {
                    effect = new FilterEffect(filter);
                    replaceGroupEffect(groupLayer, effect);
                } else {
                    effect.setFilter(filter);
                }
            }
            groupLayer.notifyEffectsChanged();
        } else {
            return;
        }
        sticker.clip.setFilter(filter);
        if (callback != null) {
            callback.onResult(effect);
        }
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Toggles the eraser and filter flip flags for each axis that changed, so masks and filters
     * keep following the mirrored image. For example, turning horizontal flip on flips the
     * eraser's HFlip from false to true.
     */
    public void flipEffectParams(boolean hChanged, boolean vChanged, ClipBase clip) {
        if (clip.getEraserParams() != null) {
            if (hChanged)
                clip.getEraserParams().HFlip = !clip.getEraserParams().HFlip;
            if (vChanged)
                clip.getEraserParams().VFlip = !clip.getEraserParams().VFlip;
        }
        if (clip.getFilter() != null) {
            if (hChanged)
                clip.getFilter().HFlip = !clip.getFilter().HFlip;
            if (vChanged)
                clip.getFilter().VFlip = !clip.getFilter().VFlip;
        }
    }

    /**
     * The changes are measured against the clip before its flags are overwritten. The sticker,
     * clip and effect params are updated on the calling thread, and the layer on the render
     * thread.
     */
    public void setFlip(boolean h, boolean v, Sticker sticker, ResultCallback<Boolean> callback) {
        ClipBase clip = sticker.clip;
        Layer layer = sticker.layer;

        boolean vChanged = clip.visibilityParams.vFlip != v;
        boolean hChanged = clip.visibilityParams.hFlip != h;

        sticker.params.hFlip = h;
        sticker.params.vFlip = v;
        clip.visibilityParams.hFlip = h;
        clip.visibilityParams.vFlip = v;

        flipEffectParams(hChanged, vChanged, clip);

        runOnRenderThread(() -> applyFlips(layer, h, v, callback));
        requestRender();
    }

    /**
     * Runs on the render thread. It flips the layer, marks feather and outline to rebuild and
     * redraw, and always raises a design-changed event.
     */
    private void applyFlips(Layer layer, boolean h, boolean v, ResultCallback<Boolean> callback) {
        if (layer == null) {
            return;
        }
        layer.setHFlip(h);
        layer.setVFlip(v);

        markFeatherOutline(layer, true, true);

        if (callback != null) {
            callback.onResult(true);
        }
        notifyDesignChanged();
    }

    public void setFilter(StickerView stickerView, Filter filter, boolean fullScreen) {
        setFilterWithCallback(stickerView, filter, fullScreen, null);
    }

    /**
     * A null filter becomes the none filter, which removes any existing filter effect.
     */
    public void setFilterWithCallback(StickerView stickerView, Filter filter, boolean fullScreen, ResultCallback<FilterEffect> callback) {
        if (stickerView == null) {
            return;
        }
        Filter finalFilter = filter == null ? Filter.getNoneFilter() : filter;
        runOnRenderThread(() -> applyFilter(stickerView, finalFilter, callback, fullScreen));
        requestRender();
    }

    /**
     * The inverse of the position step in applyVisibilityParams. For example, a clip at 200,150 in
     * a group at 100,50 reports 300,200. The clip itself is not changed.
     */
    public VisibilityParams getAbsoluteVisibilityParams(ClipBase clip) {
        VisibilityParams parentParams = getParentVisibilityParams(clip);
        VisibilityParams copy = new VisibilityParams(clip.visibilityParams);
        if (parentParams != null) {
            AreaF areaF = parentParams.area;
            copy.area.setPos(clip.visibilityParams.area.x() + areaF.x(), clip.visibilityParams.area.y() + areaF.y());
        } else {
            copy.area.setPos(clip.visibilityParams.area.x(), clip.visibilityParams.area.y());
        }
        return copy;
    }

    /**
     * Turns on every effect of the class on the render thread.
     */
    public <T extends Effect> void enableGroupEffects(ContainerLayer layer, Class<T> effectClass) {
        runOnRenderThread(() -> {
            for (int i = 0; i < layer.getEffects().size(); i++) {
                Effect effect = layer.getEffects().get(i);
                if (effectClass.isInstance(effect)) {
                    effect.setEnabled(true);
                }
            }
        });
        requestRender();
    }

    /**
     * Other layer types are ignored, and no render is requested for them.
     */
    public <T extends Effect> void enableEffects(Layer layer, Class<T> effectClass) {
        if (layer instanceof ContainerLayer) {
            enableGroupEffects((ContainerLayer) layer, effectClass);
        } else if (layer instanceof ImageLayer) {
            runOnRenderThread(() -> {
                ImageLayer imageLayer = (ImageLayer) layer;
                for (int i = 0; i < imageLayer.getEffects().size(); i++) {
                    Effect effect = imageLayer.getEffects().get(i);
                    if (effectClass.isInstance(effect)) {
                        effect.setEnabled(true);
                    }
                }
            });
            requestRender();
        }
    }

    /**
     * Turns off every effect of the class on the render thread.
     */
    public <T extends Effect> void disableGroupEffects(ContainerLayer layer, Class<T> effectClass) {
        runOnRenderThread(() -> {
            for (int i = 0; i < layer.getEffects().size(); i++) {
                Effect effect = layer.getEffects().get(i);
                if (effectClass.isInstance(effect)) {
                    effect.setEnabled(false);
                }
            }
        });
        requestRender();
    }

    /**
     * Other layer types are ignored, and no render is requested for them.
     */
    public <T extends Effect> void disableEffects(Layer layer, Class<T> effectClass) {
        if (layer instanceof ContainerLayer) {
            disableGroupEffects((ContainerLayer) layer, effectClass);
        } else if (layer instanceof ImageLayer) {
            runOnRenderThread(() -> {
                ImageLayer imageLayer = (ImageLayer) layer;
                for (int i = 0; i < imageLayer.getEffects().size(); i++) {
                    Effect effect = imageLayer.getEffects().get(i);
                    if (effectClass.isInstance(effect)) {
                        effect.setEnabled(false);
                    }
                }
            });
            requestRender();
        }
    }

    /**
     * Removal happens on the render thread. The callback gets the removed effect, or null when
     * none matched.
     */
    public <T extends Effect> void removeEffectByType(Layer layer, Class<T> effectClass, ResultCallback<Effect> callback) {
        runOnRenderThread(() -> removeEffectOfType(layer, effectClass, callback));
        requestRender();
    }

    /**
     * Removes only the first effect of the class, on the calling thread. The callback gets it, or
     * null.
     */
    public <T extends Effect> void removeEffectFromGroup(ContainerLayer layer, Class<T> effectClass, ResultCallback<Effect> callback) {
        for (int i = 0; i < layer.getEffects().size(); i++) {
            Effect effect = layer.getEffects().get(i);
            if (effectClass.isInstance(effect)) {
                layer.removeEffect(effect);
                if (callback != null) {
                    callback.onResult(effect);
                }
                return;
            }
        }
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /**
     * Reports the first matching effect, or null, on the calling thread. The callback must not be
     * null.
     */
    public <T extends Effect> void findEffectInGroup(ContainerLayer layer, Class<T> effectClass, ResultCallback<Effect> callback) {
        for (int i = 0; i < layer.getEffects().size(); i++) {
            Effect effect = layer.getEffects().get(i);
            if (effectClass.isInstance(effect)) {
                callback.onResult(effect);
                return;
            }
        }
        callback.onResult(null);
    }

    /**
     * For a layer that is neither container nor image, the callback is never called.
     */
    public <T extends Effect> void findEffect(Layer layer, Class<T> effectClass, ResultCallback<Effect> callback) {
        if (layer instanceof ContainerLayer) {
            findEffectInGroup((ContainerLayer) layer, effectClass, callback);
        } else if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            for (int i = 0; i < imageLayer.getEffects().size(); i++) {
                Effect effect = imageLayer.getEffects().get(i);
                if (effectClass.isInstance(effect)) {
                    callback.onResult(effect);
                    return;
                }
            }
            callback.onResult(null);
        }
    }

    /**
     * Runs on the render thread from removeEffectByType. Other layer types do not get the
     * callback.
     */
    private <T extends Effect> void removeEffectOfType(Layer layer, Class<T> effectClass, ResultCallback<Effect> callback) {
        if (layer instanceof ContainerLayer) {
            ContainerLayer containerLayer = (ContainerLayer) layer;
            removeEffectFromGroup(containerLayer, effectClass, callback);
        } else if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            for (int i = 0; i < imageLayer.getEffects().size(); i++) {
                Effect effect = imageLayer.getEffects().get(i);
                if (effectClass.isInstance(effect)) {
                    imageLayer.removeEffect(effect);
                    if (callback != null) {
                        callback.onResult(effect);
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * The same half-canvas fit the add and replace methods use for a new image.
     */
    public AspectFitUtils.FitRect fitRectFor(MediaMetadata metadata) {
        float halfW = design.prw / 2f;
        float halfH = design.prh / 2f;
        return AspectFitUtils.fit(halfW, halfH, 1F * metadata.fixedW() / metadata.fixedH());
    }

    public AspectFitUtils.FitRect fitRectForClip(MediaClip mediaClip) {
        return fitRectFor(mediaClip.mediaMetadata);
    }

    /**
     * Only logs; frames are driven by the controller.
     */
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Logger.log("Designer", "onSurfaceTextureUpdated: ");
    }

    /**
     * The existing surface is handed to the controller again with the new size.
     */
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.log("Designer", "onSurfaceTextureSizeChanged: " + width + "," + height);
        if (previewController != null) {
            previewController.setPreviewSurface(this.surface, width, height);
        }
    }

    /**
     * Releases the surface, detaches and releases the controller, and clears it, so
     * runOnRenderThread and requestRender stop until a new surface arrives. Returning true tells
     * Android that the SurfaceTexture may be released.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.log("Designer", "onSurfaceTextureDestroyed: ");
        if (this.surface != null) {
            this.surface.release();
        }
        if (previewController != null) {
            previewController.setPreviewSurface(null, 0, 0);
            previewController.release();
        }
        previewController = null;
        return true;
    }

    /**
     * Wraps the new texture in a Surface and starts a controller that renders through this
     * designer. The old surface is released first when one exists.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.log("Designer", "onSurfaceTextureAvailable: " + width + "," + height);
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(surface);
        // The controller then calls init with its GL context, which builds the layer tree.
        previewController = new PreviewController(this, null);
        previewController.setPreviewSurface(this.surface, width, height);
    }

    /**
     * Sets the layer's opacity effect on the render thread.
     */
    public void setOpacityOnImage(ImageLayer layer, float opacity, boolean fullScreen) {
        runOnRenderThread(() -> applyOpacityToLayer(layer, opacity, fullScreen));
        requestRender();
    }

    /**
     * Reuses the first opacity effect or appends a new one. Opacity is the last slot in
     * indexOfEffectType, so appending keeps the type order.
     */
    private void applyOpacityToLayer(ImageLayer layer, float opacity, boolean fullScreen) {
        OpacityEffect effect = null;
        for (Effect e : layer.getEffects()) {
            if (e instanceof OpacityEffect) {
                effect = (OpacityEffect) e;
                break;
            }
        }
        if (effect == null) {
            effect = new OpacityEffect();
            layer.addEffect(effect);
        }
        effect.setOpacity(opacity);
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Sets the group's opacity effect on the render thread.
     */
    public void setOpacityOnGroup(ContainerLayer layer, float opacity, boolean fullScreen) {
        runOnRenderThread(() -> applyOpacityToGroup(layer, opacity, fullScreen));
        requestRender();
    }

    /**
     * Same as applyOpacityToLayer, for a group layer.
     */
    private void applyOpacityToGroup(ContainerLayer layer, float opacity, boolean fullScreen) {
        OpacityEffect effect = null;
        for (Effect e : layer.getEffects()) {
            if (e instanceof OpacityEffect) {
                effect = (OpacityEffect) e;
                break;
            }
        }
        if (effect == null) {
            effect = new OpacityEffect();
            layer.addEffect(effect);
        }
        effect.setOpacity(opacity);
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Stores opacity on the sticker and the clip on the calling thread, then sets the layer's
     * effect on the render thread. Other layer types get no effect.
     */
    public void setOpacity(StickerView stickerView, float opacity, boolean fullScreen) {
        if (stickerView == null) {
            return;
        }
        Sticker sticker = stickerView.getSticker();
        sticker.params.opacity = opacity;
        sticker.clip.getVisibilityParams().opacity = opacity;

        Layer layer = sticker.layer;
        if (layer instanceof ImageLayer) {
            setOpacityOnImage((ImageLayer) layer, opacity, fullScreen);
        } else if (layer instanceof ContainerLayer) {
            setOpacityOnGroup((ContainerLayer) layer, opacity, fullScreen);
        }
    }

    /**
     * Resets everything, including feather, shadow, outline and content rect.
     */
    public void resetClip(ClipBase clip) {
        resetClipState(clip, true);
    }

    /**
     * Opacity returns to 1 and flips are cleared. A full reset also drops content rect, feather,
     * shadow and outline. Crop, eraser, adjust, filter and overlay are always cleared.
     */
    public void resetClipState(ClipBase clip, boolean resetAll) {
        clip.getVisibilityParams().opacity = 1f;
        clip.getVisibilityParams().hFlip = false;
        clip.getVisibilityParams().vFlip = false;
        if (resetAll) {
            clip.setOriContentRect(null);
            clip.setFeatherParams(null);
            clip.setShadowParams(null);
            clip.setOutlineParams(null);
        }

        clip.setCropRect(null);
        clip.setEraserParams(null);
        clip.setAdjust(null);
        clip.setFilter(null);
        clip.setOverlayImageColor(null, 0);
    }

    /**
     * Marks an image clip's material and outline as replaceable only when both canReplace and the
     * clip's own flag are set. The outline also needs outline params. Other clips are ignored.
     */
    public void setReplaceHint(ClipBase clip, boolean canReplace) {
        if (clip instanceof ImageClip) {
            Layer myLayer = layersById.get(clip.id);
            if (!(myLayer instanceof BlendLayer)) {
                return;
            }
            BlendLayer blendLayer = (BlendLayer) myLayer;
            if (blendLayer.getMaterial() instanceof ImageMaterial) {
                ((ImageMaterial) blendLayer.getMaterial()).setReplaceable(canReplace && clip.canReplace);
            }
            for (int i = 0; i < blendLayer.getEffects().size(); i++) {
                Effect e = blendLayer.getEffects().get(i);
                if (e instanceof OutlineEffect) {
                    ((OutlineEffect) e).setReplaceable(canReplace && clip.canReplace && clip.outlineParams != null);
                }
            }
        }
    }

    /**
     * Applies the same replaceable marking as setReplaceHint to each image clip shown in the
     * sticker layout.
     */
    public void setAllReplaceHints(boolean canReplace) {
        for (int i = 0; i < clipGroupLayer.getChildCount(); ++i) {
            View tempSticker = stickersLayout.getChildAt(i);
            if (tempSticker instanceof StickerView) {
                ClipBase clip = ((StickerView) tempSticker).getSticker().clip;
                if (clip instanceof ImageClip) {
                    Layer myLayer = layersById.get(clip.id);
                    if (!(myLayer instanceof BlendLayer)) {
                        continue;
                    }
                    BlendLayer blendLayer = (BlendLayer) myLayer;
                    if (blendLayer.getMaterial() instanceof ImageMaterial) {
                        ((ImageMaterial) blendLayer.getMaterial()).setReplaceable(canReplace && clip.canReplace);
                    }
                    for (int j = 0; j < blendLayer.getEffects().size(); j++) {
                        Effect e = blendLayer.getEffects().get(j);
                        if (e instanceof OutlineEffect) {
                            ((OutlineEffect) e).setReplaceable(canReplace && clip.canReplace && clip.outlineParams != null);
                        }
                    }
                }
            }
        }
    }

    // limits a texture area to the largest area the device may draw
    private int clampArea(float targetArea) {
        // For example, a target of 1234.6 returns 1235, and any target above the device maximum
        // returns that maximum.
        return Math.round(Math.min(DrawSize.useSize.maxArea(), targetArea));
    }

    /**
     * Sets the shadow without a callback.
     */
    public void setShadow(StickerView stickerView, ShadowParams params, boolean fullScreen) {
        setShadowWithCallback(stickerView, params, fullScreen, null);
    }

    /**
     * A null view returns without a change. Shadow changes are done on the render thread.
     */
    public void setShadowWithCallback(StickerView stickerView, ShadowParams params, boolean fullScreen, ResultCallback<ShadowEffect> callback) {
        if (stickerView == null) {
            return;
        }
        runOnRenderThread(() -> applyShadow(stickerView, params, callback, fullScreen));
        requestRender();
    }

    /**
     * Runs on the render thread for media and symbol clips only. null params remove the shadow;
     * otherwise the existing shadow is reused, or a new one is inserted at its slot. The params
     * are stored on the clip, and the callback receives the effect, or null after removal.
     */
    private void applyShadow(StickerView stickerView, ShadowParams shadowParams, ResultCallback<ShadowEffect> callback, boolean fullScreen) {
        Sticker sticker = stickerView.getSticker();

        ClipBase clip = sticker.clip;
        if (!(clip instanceof MediaClip) && !(clip instanceof SymbolClip)) {
            return;
        }

        ShadowEffect effect = null;
        Layer layer = sticker.layer;
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            for (Effect e : imageLayer.getEffects()) {
                if (!(e instanceof ShadowEffect)) continue;
                if (shadowParams == null) {
                    imageLayer.removeEffect(e);
                } else {
                    effect = (ShadowEffect) e;
                }
                break;
            }

            if (shadowParams != null) {
                if (effect == null) {
                    effect = new ShadowEffect();
                    addImageEffect(imageLayer, effect, false);
                }
                effect.setParams(shadowParams);
            }
        } else if (layer instanceof ContainerLayer) {
            ContainerLayer containerLayer = (ContainerLayer) layer;
            for (Effect e : containerLayer.getEffects()) {
                if (!(e instanceof ShadowEffect)) continue;
                if (shadowParams == null) {
                    containerLayer.removeEffect(e);
                } else {
                    effect = (ShadowEffect) e;
                }
                break;
            }

            if (shadowParams != null) {
                if (effect == null) {
                    effect = new ShadowEffect();
                    addGroupEffect(containerLayer, effect, false);
                }
                effect.setParams(shadowParams);
            }
        }

        sticker.clip.shadowParams = shadowParams;
        if (callback != null) {
            callback.onResult(effect);
        }
        if (fullScreen) {
            notifyDesignChanged();
        }
    }

    /**
     * Sets visibility on each listed sticker's layer on the render thread; the views are left as
     * they are.
     */
    public void setStickersVisible(boolean visible, List<StickerView> views) {
        runOnRenderThread(() -> {
            for (StickerView tempStickerView : views) {
                tempStickerView.getSticker().layer.setVisible(visible);
            }
        });
        requestRender();
    }

    public void setLayerVisible(boolean visible, Layer tempLayer) {
        runOnRenderThread(() -> tempLayer.setVisible(visible));
        requestRender();
    }

    /**
     * Hides the given sticker and every visible sticker above it, then returns them so the caller
     * can show them again with setStickersVisible(true, list). If the view is not in the layout,
     * indexOfChild gives -1, getChildAt(-1) gives null, and every visible sticker is hidden.
     */
    public List<StickerView> hideStickersFrom(StickerView currentStickerView) {
        List<StickerView> list = new ArrayList<>();
        int total = stickersLayout.getChildCount();
        int currentIndex = stickersLayout.indexOfChild(currentStickerView);
        for (int i = currentIndex; i < total; ++i) {
            View tempSticker = stickersLayout.getChildAt(i);
            if (tempSticker instanceof StickerView) {
                StickerView tempStickerView = (StickerView) tempSticker;
                if (tempStickerView.getSticker().layer.isVisible()) {
                    list.add(tempStickerView);
                }
            }
        }
        setStickersVisible(false, list);
        return list;
    }

    /**
     * The canvas visibility change is done on the render thread, and the callback runs there.
     */
    public void setCanvasVisible(boolean visible, ResultCallback<Boolean> callback) {
        runOnRenderThread(() -> applyCanvasVisible(visible, callback));
        requestRender();
    }

    private void applyCanvasVisible(boolean visible, ResultCallback<Boolean> callback) {
        // drawing is switched off before hiding and switched on after showing
        if (!visible) {
            rootLayer.setClipEnabled(visible);
        }
        rootLayer.setVisible(visible);
        if (visible) {
            rootLayer.setClipEnabled(visible);
        }
        // The callback runs on the render thread after both flags are set.
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Sets a colour overlay with no image.
     */
    public void setOverlayColor(int color, StickerView stickerView, boolean notifyChange) {
        setOverlay(null, color, stickerView, notifyChange);
    }

    /**
     * A null view returns without a change. Overlay changes are done on the render thread.
     */
    public void setOverlay(@Nullable MediaMetadata metadata, int color, StickerView stickerView, boolean notifyChange) {
        if (stickerView == null) {
            return;
        }
        runOnRenderThread(() -> applyOverlay(stickerView, metadata, color, notifyChange));
        requestRender();
    }

    /**
     * A null path clears the image, and colour 0 is passed with it.
     */
    public void setOverlayImage(String path, StickerView stickerView, boolean notifyChange) {
        setOverlay(path == null ? null : new MediaMetadata(MediaType.STATIC_IMAGE, path), 0, stickerView, notifyChange);
    }

    /**
     * Runs on the render thread. A symbol clip takes the overlay and is rebound. An image layer
     * reuses its overlay effect, or replaces the one at its slot, and sets a colour or image
     * material; an overlay set to none removes it. Other layers only raise the event.
     */
    private void applyOverlay(StickerView stickerView, MediaMetadata metadata, int color, boolean notifyChange) {
        if (stickerView.getSticker().clip instanceof SymbolClip) {
            SymbolClip clip = (SymbolClip) stickerView.getSticker().clip;
            SymbolLayer layer = (SymbolLayer) stickerView.getSticker().layer;
            clip.setOverlayImageColor(metadata, color);
            SymbolHelper.bindSymbol(clip, layer, clampArea(clip.visibilityParams.area.area()));
        } else if (stickerView.getSticker().layer instanceof ImageLayer) {
            ClipBase clip = stickerView.getSticker().clip;
            clip.setOverlayImageColor(metadata, color);
            ImageLayer layer = (ImageLayer) stickerView.getSticker().layer;
            // isOverlayNone is read after the new overlay is stored, so it reflects the new
            // values.
            boolean overlayNone = clip.isOverlayNone();
            OverlayEffect effect = null;
            for (Effect e : layer.getEffects()) {
                if (!(e instanceof OverlayEffect)) continue;
                if (overlayNone) {
                    layer.removeEffect(e);
                } else {
                    effect = (OverlayEffect) e;
                }
                break;
            }
            if (!overlayNone) {
                if (effect == null) {
                    effect = new OverlayEffect();
                    replaceImageEffect(layer, effect);
                }
                // An image overlay's texture limit is the clip area clamped by clampArea.
                effect.setMaterial(metadata == null ? new ColorMaterial(color)
                        : new ImageMaterial(null, clampArea(clip.visibilityParams.area.area()), metadata), renderEnv);
            }
            // The layer is told its effects changed even when nothing was removed or added.
            layer.notifyEffectsChanged();
        }
        if (notifyChange) {
            notifyDesignChanged();
        }
    }

    /**
     * Toggles shadow, feather and outline without a callback.
     */
    public void setDecorEffectsEnabled(Layer layer, boolean enabled) {
        setDecorEffectsEnabledWithCallback(layer, enabled, null);
    }

    /**
     * Toggles shadow, feather and outline on the render thread, then calls the callback there.
     */
    public void setDecorEffectsEnabledWithCallback(Layer layer, boolean enabled, ResetCallback callback) {
        runOnRenderThread(() -> {
            if (layer instanceof ImageLayer) {
                ImageLayer imageLayer = (ImageLayer) layer;
                for (int i = 0; i < imageLayer.getEffects().size(); i++) {
                    Effect effect = imageLayer.getEffects().get(i);
                    if (effect instanceof ShadowEffect || effect instanceof FeatherEffect || effect instanceof OutlineEffect) {
                        effect.setEnabled(enabled);
                    }
                }
            } else if (layer instanceof ContainerLayer) {
                ContainerLayer containerLayer = (ContainerLayer) layer;
                for (int i = 0; i < containerLayer.getEffects().size(); i++) {
                    Effect effect = containerLayer.getEffects().get(i);
                    if (effect instanceof ShadowEffect || effect instanceof FeatherEffect || effect instanceof OutlineEffect) {
                        effect.setEnabled(enabled);
                    }
                }
            }
            if (callback != null) {
                callback.call();
            }
        });
        requestRender();
    }

    /**
     * Same toggle on the calling thread, so it must run on the render thread.
     */
    public void setDecorEffectsEnabledNow(Layer layer, boolean enabled) {
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            for (int i = 0; i < imageLayer.getEffects().size(); i++) {
                Effect effect = imageLayer.getEffects().get(i);
                if (effect instanceof ShadowEffect || effect instanceof FeatherEffect || effect instanceof OutlineEffect) {
                    effect.setEnabled(enabled);
                }
            }
        } else if (layer instanceof ContainerLayer) {
            ContainerLayer containerLayer = (ContainerLayer) layer;
            for (int i = 0; i < containerLayer.getEffects().size(); i++) {
                Effect effect = containerLayer.getEffects().get(i);
                if (effect instanceof ShadowEffect || effect instanceof FeatherEffect || effect instanceof OutlineEffect) {
                    effect.setEnabled(enabled);
                }
            }
        }
    }

    // effects are kept in a fixed type order; finds the slot of the target's type and whether that type is present
    private boolean indexOfEffectType(List<Effect> list, Effect target, int[] indexHolder) {
        // An empty list puts any type at slot 0 and reports it absent.
        if (list.isEmpty()) {
            indexHolder[0] = 0;
            return false;
        }

        // One flag per slot in the fixed order: overlay, filter, adjust, eraser, feather, outline,
        // shadow, opacity.
        boolean[] matchType = new boolean[8];
        for (Effect effect : list) {
            if (effect instanceof OverlayEffect) {
                matchType[0] = true;
            } else if (effect instanceof FilterEffect) {
                matchType[1] = true;
            } else if (effect instanceof AdjustEffect) {
                matchType[2] = true;
            } else if (effect instanceof EraserEffect) {
                matchType[3] = true;
            } else if (effect instanceof FeatherEffect) {
                matchType[4] = true;
            } else if (effect instanceof OutlineEffect) {
                matchType[5] = true;
            } else if (effect instanceof ShadowEffect) {
                matchType[6] = true;
            } else if (effect instanceof OpacityEffect) {
                matchType[7] = true;
            }
        }

        boolean containsType = false;
        int objectIndex = 0;

        // An effect type not listed keeps slot 0 and is reported absent.
        if (target instanceof OverlayEffect) {
            containsType = matchType[0];
            objectIndex = 0;
        } else if (target instanceof FilterEffect) {
            containsType = matchType[1];
            objectIndex = 1;
        } else if (target instanceof AdjustEffect) {
            containsType = matchType[2];
            objectIndex = 2;
        } else if (target instanceof EraserEffect) {
            containsType = matchType[3];
            objectIndex = 3;
        } else if (target instanceof FeatherEffect) {
            containsType = matchType[4];
            objectIndex = 4;
        } else if (target instanceof OutlineEffect) {
            containsType = matchType[5];
            objectIndex = 5;
        } else if (target instanceof ShadowEffect) {
            containsType = matchType[6];
            objectIndex = 6;
        } else if (target instanceof OpacityEffect) {
            containsType = matchType[7];
            objectIndex = 7;
        }

        // The index counts the types present before the target's slot. For example, with filter,
        // eraser and shadow present, an outline target (slot 5) counts filter and eraser, so it
        // goes at index 2, between eraser and shadow.
        int typeIndex = 0;
        for (int i = 0; i < objectIndex; i++) {
            if (matchType[i]) {
                typeIndex += 1;
            }
        }

        indexHolder[0] = typeIndex;
        return containsType;
    }

    /**
     * Sets the update and render flags on the first feather and the first outline effect.
     * findEffect runs on the calling thread, so this belongs on the render thread.
     */
    public void markFeatherOutline(Layer layer, boolean needUpdate, boolean needRender) {
        findEffect(layer, FeatherEffect.class, (effect) -> {
            if (effect instanceof FeatherEffect) {
                FeatherEffect featherEffect = (FeatherEffect) effect;
                featherEffect.setNeedUpdate(needUpdate);
                featherEffect.setNeedRender(needRender);
            }
        });
        findEffect(layer, OutlineEffect.class, (effect) -> {
            if (effect instanceof OutlineEffect) {
                OutlineEffect outlineEffect = (OutlineEffect) effect;
                outlineEffect.setNeedUpdate(needUpdate);
                outlineEffect.setNeedRender(needRender);
            }
        });
    }

    /**
     * Feather changes on an image layer are done on the render thread.
     */
    public void setFeatherOnImage(ImageLayer layer, FeatherParams params, boolean fullScreen, ResetCallback callback) {
        runOnRenderThread(() -> applyFeatherToLayer(layer, params, fullScreen, callback));
        requestRender();
    }

    /**
     * Feather changes on a group layer are done on the render thread.
     */
    public void setFeatherOnGroup(ContainerLayer layer, FeatherParams params, boolean fullScreen, ResetCallback callback) {
        runOnRenderThread(() -> applyFeatherToGroup(layer, params, fullScreen, callback));
        requestRender();
    }

    /**
     * The clip takes the params on the calling thread. The effect is reused, or added at its slot;
     * null params remove it.
     */
    public void setFeather(StickerView stickerView, FeatherParams featherParams, boolean notifyChange, ResetCallback callback) {
        if (stickerView == null) {
            return;
        }
        Sticker sticker = stickerView.getSticker();
        sticker.clip.featherParams = featherParams;
        Layer layer = sticker.layer;
        if (featherParams == null) {
            // Removal does not raise a design-changed event. The callback runs after the removal
            // on the render thread.
            removeEffectByType(layer, FeatherEffect.class, callback == null ? null : effect -> callback.call());
            return;
        }
        if (layer instanceof ImageLayer) {
            setFeatherOnImage((ImageLayer) layer, featherParams, notifyChange, callback);
        } else if (layer instanceof ContainerLayer) {
            setFeatherOnGroup((ContainerLayer) layer, featherParams, notifyChange, callback);
        }
    }

    /**
     * Runs on the render thread. An existing feather is reused, or a new one is inserted at its
     * slot. update controls the design-changed event, and the callback runs last.
     */
    private void applyFeatherToLayer(ImageLayer layer, FeatherParams params, boolean update, ResetCallback callback) {
        FeatherEffect effect = null;
        for (Effect e : layer.getEffects()) {
            if (e instanceof FeatherEffect) {
                effect = (FeatherEffect) e;
                break;
            }
        }
        if (effect == null) {
            effect = new FeatherEffect();
            addImageEffect(layer, effect, false);
        }
        effect.setParams(params);

        if (update) {
            notifyDesignChanged();
        }
        if (callback != null) {
            callback.call();
        }
    }

    /**
     * Same as applyFeatherToLayer, for a group layer.
     */
    private void applyFeatherToGroup(ContainerLayer layer, FeatherParams params, boolean fullScreen, ResetCallback callback) {
        FeatherEffect effect = null;
        for (Effect e : layer.getEffects()) {
            if (e instanceof FeatherEffect) {
                effect = (FeatherEffect) e;
                break;
            }
        }
        if (effect == null) {
            effect = new FeatherEffect();
            addGroupEffect(layer, effect, false);
        }
        effect.setParams(params);

        if (fullScreen) {
            notifyDesignChanged();
        }
        if (callback != null) {
            callback.call();
        }
    }

    /**
     * Copies the clip's transform onto the layer. Text layers are placed through their text box.
     * Other layers get position and size with the pivot at the center; for example, 200x100 pivots
     * at 100,50. A MatrixCropInfo content rect sets a uniform content scale; anything else clears the
     * content transform.
     */
    private void syncLayerTransform(Layer layer, ClipBase clip) {
        if (layer == null || clip == null) {
            return;
        }
        // Works on a copy, so the clip's params are only read.
        VisibilityParams params = new VisibilityParams(clip.getVisibilityParams());
        if (params.area == null) {
            return;
        }

        // 镜像
        layer.setRotation(params.area.r());
        // Rotation and flips are set for every layer type before position and size.
        layer.setHFlip(params.hFlip);
        layer.setVFlip(params.vFlip);

        // 位置
        if (clip instanceof TextClip
                && layer instanceof TextLayer) {
            TextLayer textLayer = (TextLayer) layer;
            textLayer.setContentSize(params.area.w(), params.area.h());
            textLayer.setContentPosition(params.area.x(), params.area.y());
            textLayer.setPivot(textLayer.getContentCenterX(), textLayer.getContentCenterY());
        } else {
            layer.setPosition(params.area.x(), params.area.y());
            layer.setSize(params.area.w(), params.area.h());
            layer.setPivot(params.area.w() / 2f, params.area.h() / 2f);
        }

        TextureUpdater textureUpdater = null;
        // Without a matrix content rect, null is passed, which clears any earlier content scale.
        if (clip.getOriContentRect() instanceof MatrixCropInfo) {
            MatrixCropInfo matrixRect = (MatrixCropInfo) clip.getOriContentRect();
            float[] values = matrixRect.values;
            float contentScale = MatrixUtils.getScale(values);
            textureUpdater = new TextureUpdater();
            textureUpdater.setTransform(contentScale, contentScale, 1F, 0, 0, 0);
        }
        layer.setContentTransform(textureUpdater);
    }

    /**
     * Clears the layer's effects and rebuilds them from the clip in slot order: overlay, filter,
     * adjust, eraser, feather, outline, shadow, opacity. That is the order indexOfEffectType
     * expects. Group layers get no overlay, and only image outlines take the replaceable flag.
     */
    private void applyClipEffects(Layer layer, ClipBase clip) {
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            imageLayer.clearEffects();
            // An overlay is added when there is an overlay image or a non-zero colour. With no
            // image, the colour is used.
            if (clip.overlayMetadata != null || clip.overlayColor != 0) {
                OverlayEffect overlayEffect = new OverlayEffect();
                imageLayer.addEffect(overlayEffect);
                overlayEffect.setMaterial(clip.overlayMetadata == null ? new ColorMaterial(clip.getOverlayColor())
                        : new ImageMaterial(null, clampArea(clip.visibilityParams.area.area()), clip.overlayMetadata), renderEnv);
            }
            Filter filter = clip.getFilter();
            if (filter != null && !filter.isNoneFilter()) {
                imageLayer.addEffect(new FilterEffect(filter));
            }
            if (clip.getAdjust() != null) {
                AdjustEffect adjustEffect = new AdjustEffect();
                imageLayer.addEffect(adjustEffect);
                adjustEffect.setAdjust(clip.getAdjust());
            }
            if (clip.getEraserParams() != null) {
                EraserEffect eraserEffect = new EraserEffect();
                imageLayer.addEffect(eraserEffect);
                eraserEffect.setParams(clip.getEraserParams());
            }
            if (clip.featherParams != null) {
                FeatherEffect featherEffect = new FeatherEffect();
                imageLayer.addEffect(featherEffect);
                featherEffect.setParams(clip.featherParams);
            }
            OutlineParams outlineParams = clip.outlineParams;
            // Default outline and shadow params add no effect.
            if (outlineParams != null && !outlineParams.isDefault()) {
                OutlineEffect outlineEffect = new OutlineEffect();
                outlineEffect.setReplaceable(clip.canReplace);
                imageLayer.addEffect(outlineEffect);
                outlineEffect.setParams(clip.outlineParams);
            }
            ShadowParams shadowParams = clip.shadowParams;
            if (shadowParams != null && !shadowParams.isDefault()) {
                ShadowEffect shadowEffect = new ShadowEffect();
                imageLayer.addEffect(shadowEffect);
                shadowEffect.setParams(clip.shadowParams);
            }
            // Opacity of 1 adds no effect.
            if (!FloatUtil.isEqual(clip.visibilityParams.opacity, 1.0F)) {
                imageLayer.addEffect(new OpacityEffect(clip.visibilityParams.opacity));
            }
        } else if (layer instanceof ContainerLayer) {
            ContainerLayer containerLayer = (ContainerLayer) layer;
            containerLayer.clearEffects();
            Filter filter = clip.getFilter();
            if (filter != null && !filter.isNoneFilter()) {
                containerLayer.addEffect(new FilterEffect(filter));
            }
            if (clip.getAdjust() != null) {
                AdjustEffect adjustEffect = new AdjustEffect();
                containerLayer.addEffect(adjustEffect);
                adjustEffect.setAdjust(clip.getAdjust());
            }
            if (clip.getEraserParams() != null) {
                EraserEffect eraserEffect = new EraserEffect();
                containerLayer.addEffect(eraserEffect);
                eraserEffect.setParams(clip.getEraserParams());
            }
            if (clip.featherParams != null) {
                FeatherEffect featherEffect = new FeatherEffect();
                containerLayer.addEffect(featherEffect);
                featherEffect.setParams(clip.featherParams);
            }
            OutlineParams outlineParams = clip.outlineParams;
            if (outlineParams != null && !outlineParams.isDefault()) {
                OutlineEffect outlineEffect = new OutlineEffect();
                containerLayer.addEffect(outlineEffect);
                outlineEffect.setParams(clip.outlineParams);
            }
            ShadowParams shadowParams = clip.shadowParams;
            if (shadowParams != null && !shadowParams.isDefault()) {
                ShadowEffect shadowEffect = new ShadowEffect();
                containerLayer.addEffect(shadowEffect);
                shadowEffect.setParams(clip.shadowParams);
            }
            if (!FloatUtil.isEqual(clip.visibilityParams.opacity, 1.0F)) {
                containerLayer.addEffect(new OpacityEffect(clip.visibilityParams.opacity));
            }
        }
    }

    /**
     * Requests the bitmap without prepare or release hooks.
     */
    public void requestStickerBitmap(StickerView stickerView, int outWidth, int outHeight, ResultCallback<Bitmap> callback) {
        requestStickerBitmapWithHooks(stickerView, outWidth, outHeight, callback, null, null);
    }

    /**
     * Inserts the effect at its type slot. If one of that type exists, replace removes it first
     * and the new one takes its place; without replace nothing changes.
     */
    private void addGroupEffect(ContainerLayer layer, Effect effect, boolean replace) {
        int[] indexHolder = new int[1];
        if (indexOfEffectType(layer.getEffects(), effect, indexHolder)) {
            if (replace) {
                layer.removeEffect(layer.getEffects().get(indexHolder[0]));
            } else {
                return;
            }
        }
        layer.insertEffect(indexHolder[0], effect);
    }

    /**
     * Inserts the effect at its slot, removing any existing effect of the same type.
     */
    private void replaceGroupEffect(ContainerLayer layer, Effect effect) {
        addGroupEffect(layer, effect, true);
    }

    /**
     * Same as addGroupEffect, for an image layer.
     */
    private void addImageEffect(ImageLayer layer, Effect effect, boolean replace) {
        int[] indexHolder = new int[1];
        if (indexOfEffectType(layer.getEffects(), effect, indexHolder)) {
            if (replace) {
                layer.removeEffect(layer.getEffects().get(indexHolder[0]));
            } else {
                return;
            }
        }
        layer.insertEffect(indexHolder[0], effect);
    }

    /**
     * Inserts the effect at its slot, removing any existing effect of the same type.
     */
    private void replaceImageEffect(ImageLayer layer, Effect effect) {
        addImageEffect(layer, effect, true);
    }

    /**
     * Requests a redraw by reseeking the controller. The layer-changing methods post their task
     * first and then call this. It does nothing while there is no controller.
     */
    public void requestRender() {
        if (previewController != null) {
            previewController.reseek();
        }
    }

    /**
     * Called by the controller with its frame cache. It builds the root at the texture size and
     * then loads the design's clips.
     */
    @Override
    public void init(EglCore eglCore, FrameCache frameCache) {
        this.renderEnv = frameCache;
        rootLayer = new ContainerLayer(renderEnv);
        rootLayer.setSize(textureView.getWidth(), textureView.getHeight());
        rootLayer.setName("Root");
        initClips();
    }

    /**
     * True once init has built the root and until release clears it.
     */
    @Override
    public boolean isReady() {
        return rootLayer != null;
    }

    /**
     * Draws nothing until init has finished. Otherwise it either draws a pending screenshot
     * offscreen or renders the root for the screen and calls the render callback.
     */
    @Override
    public void renderFrame(EglCore eglCore, FrameCache frameCache, RenderState state, long timeUs, boolean isPlaying) {
        if (!ready) {
            return;
        }
        // On a screenshot frame, the root is rendered into a cleared offscreen frame at the design
        // size, copied through ScreenshotRenderer into a second cleared frame and read back. This frame
        // does not draw to the screen.
        if (screenshotCallback != null) {
            int sw = design.prw;
            int sh = design.prh;
            Bitmap screenshot = null;
            try {
                RenderFrame frame = frameCache.acquire(1, sw, sh);
                // A failed frame acquisition throws into the catch below, so the screenshot
                // callback still runs, with a null bitmap.
                if (frame == null) {
                    throw new NullPointerException("acquire FrameBuffer fb null");
                }
                frame.bind();
                GlUtils.clearColor(Color.TRANSPARENT);
                frame.unbind();
                rootLayer.render(frame);

                RenderFrame render = frameCache.acquire(1, sw, sh);
                if (render == null) {
                    throw new NullPointerException("acquire FrameBuffer fbRet null");
                }
                render.bind();
                GlUtils.clearColor(Color.TRANSPARENT);
                render.unbind();

                ScreenshotRenderer shotRenderer = new ScreenshotRenderer();
                shotRenderer.init();
                shotRenderer.setViewport(0, 0, sw, sh);
                shotRenderer.begin();

                shotRenderer.draw(shotRenderer.getInputSlot(), frame.textureId());
                shotRenderer.getTarget().bind().draw();
                shotRenderer.setOutput(render);
                screenshot = render.toBitmap();
                frameCache.recycle(frame);
                frameCache.recycle(render);

                shotRenderer.end();
                shotRenderer.destroy();
            } catch (Throwable t) {
                Log.e("Designer", "render screenShot: ", t);
            }
            // The callback is cleared after use, so the next frame draws to the screen again.
            screenshotCallback.onResult(screenshot);
            screenshotCallback = null;
        } else {
            // A normal frame renders the root with the controller's render state.
            rootLayer.render(state);
            if (renderCallback != null) {
                renderCallback.onResult(true);
            }
        }
    }

    /**
     * Releases the layer tree and the shared config, and stops drawing. Sticker views are removed
     * later on the UI thread through the layout's message queue.
     */
    @Override
    public void release(EglCore eglCore, FrameCache frameCache) {
        if (rootLayer != null) {
            rootLayer.release();
            rootLayer = null;
        }

        AppConfig.getInstance().release();

        ready = false;
        // View changes must run on the UI thread, so the removal is posted instead of run here.
        stickersLayout.post(stickersLayout::removeAllStickers);
    }

    /**
     * Nothing here depends on playback time.
     */
    @Override
    public void onPlay(long timeUs) {
    }

    /**
     * Replaces any earlier callback; null stops the per-frame calls.
     */
    public void setRenderCallback(ResultCallback<Boolean> callback) {
        this.renderCallback = callback;
    }

    /**
     * Events the designer sends to its host screen. Most are called on the UI thread, but
     * layer-driven ones such as onDesignChanged can come from the render thread.
     */
    public interface StickerListener {
        /**
         * Action type 0 is a move or edit with both states; type 1 is a removal with a null new
         * clip. A true result makes a move raise a design-changed event.
         */
        boolean onRecordHistory(ClipBase oldClip, ClipBase newClip, int actionType);

        /**
         * Returning false cancels the delete.
         */
        boolean onDeleteRequest(StickerView stickerView);

        /**
         * Called after the view, clip and layer removal have been started.
         */
        void onStickerRemoved(StickerView stickerView);

        /**
         * showH and showV switch the centre lines on. Every call from this class passes false for
         * isMoving, and passes a null target when hiding.
         */
        void onShowAlignLines(boolean showH, boolean showV, boolean isMoving, LineAssistView.AlignTarget alignTarget);

        /**
         * Called for a click, an index tap, or a touch on a default image box.
         */
        void onStickerEdit(StickerView stickerView);

        /**
         * Called when the selection moves to a clip marked replaceable.
         */
        void onReplaceableSelected(ClipBase clip);

        /**
         * Called once on the UI thread after all initial layers are attached.
         */
        void onInitFinished();

        /**
         * Called when the view's extra (replace) icon is tapped.
         */
        void onExtraIconClick(StickerView stickerView);

        /**
         * Called before a removal is recorded in history.
         */
        void onClipRemoved(ClipBase clip);

        /**
         * Called whenever an edit should count as a change to the design.
         */
        void onDesignChanged();

        /**
         * Called when a replaceable clip's image layer is created or its geometry changes.
         */
        void onReplaceableUpdated(ClipBase clip);

        /**
         * null means the selection was cleared.
         */
        void onStickerSelected(@Nullable StickerView stickerView);
    }
}
