/*
 * Builds and drives a layered GL preview of a Project's template and stickers, and mirrors each
 * editable item as a StickerView overlay in the stickers layout. When the TextureView surface
 * appears, a PreviewController is created with this object as its frame renderer; init then
 * creates rootLayer and runs rebuildAll, which turns the template elements, adjust aids and
 * sticker clips into layers. Work that must follow the posted view and layer setup is counted in a
 * shared int array, and the preview becomes ready, so frames are drawn, once that count falls to
 * zero or below. Later UI edits change the clips right away, hand layer changes to the render
 * thread through postToRender and then call markDirty. The maps keyed by box or widget index tie
 * clips, layers and views together for selection, show-original toggling, screenshots and saving
 * back to a TemplateHelper.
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
import android.util.Log;
import android.util.Pair;
import android.util.SizeF;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.media.composition.filter.BlendModeWrapper;
import com.media.composition.gl.EglCore;
import com.media.composition.gl.GlUtils;
import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.program.ScreenshotRenderer;
import com.media.composition.gl.frame.RenderFrame;
import com.media.composition.gl.core.RenderState;
import com.media.composition.node.Layer;
import com.media.composition.node.LayerGroup;
import preview.PreviewController;
import com.media.composition.layer.BlendLayer;
import com.media.composition.layer.ContainerLayer;
import com.media.composition.layer.ImageLayer;
import com.media.composition.layer.TextLayer;
import com.media.composition.layer.material.ColorMaterial;
import com.media.composition.layer.material.ImageMaterial;
import com.media.composition.layer.material.Material;
import prilaren.com.pack.utils.FloatUtil;

import com.accordion.mockup.R;
import com.weltetec.blend.BlendMode;
import com.prilaren.edit3d.bean3d.entity.submesheditinfo.SubmeshColorInfo;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.Logger;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.Rectangle;
import com.prilaren.vavcomposition.utils.entity.MatrixCropInfo;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.CGPointF;
import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.BgAdjustClip;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ColorClip;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.IClipParent;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.design.ClipDesign;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResetCallback;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.helper.TemplateHelper;
import prilaren.com.pack.helper.TextHelper;
import prilaren.com.pack.preview.t4.AnimateTemplateLayer;
import prilaren.com.pack.preview.v4.AnimationLayerHost;
import prilaren.com.pack.preview.v4.TShirtLayer;
import prilaren.com.pack.utils.AspectFitUtils;
import prilaren.com.pack.utils.BitmapUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.utils.ToastUtils;
import prilaren.com.pack.utils.Triple;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.sticker.OkStickersLayout;
import prilaren.com.pack.view.sticker.StickerView;

public class Previewer2 implements PreviewController.FrameRenderer, TextureView.SurfaceTextureListener {
    private static final String TAG = "Previewer";

    /**
     * Background media, color and noColor flag saved by toggleBgOriginal while the original is
     * shown; null when nothing is saved, so a restore without a save does nothing.
     */
    private Triple<MediaMetadata, Integer, Boolean> savedBgState;
    /**
     * Per widget index, the color clip's media and color saved while the original is shown; the
     * third value is always stored as FALSE.
     */
    private Map<Integer, Triple<MediaMetadata, Integer, Boolean>> savedColorStates;
    /**
     * Per box index, the box media, a copy of the clip's params and a copy of the sticker params
     * saved by toggleBoxOriginal; set to null once restored.
     */
    private Map<Integer, Triple<MediaMetadata, VisibilityParams, VisibilityParams>> savedBoxStates;
    /**
     * Set by markDirty and cleared by showOriginal; the completion callbacks of toggleBoxOriginal
     * report this flag.
     */
    private boolean dirty;
    /**
     * Time stamp of the latest showBoxHint; a delayed hideHint hides the lines only while its own
     * stamp is still the latest, so an older timer does not end a newer hint early.
     */
    private long pendingHintTime;
    /**
     * Handed to the TShirtLayer when rebuildAll creates it, so it has to be set before that layer
     * is built.
     */
    private AnimationLayerHost.AnimationListener animationCallback;
    private Surface surface;
    @Nullable
    private PreviewController renderThread;
    /**
     * Kept so onSurfaceTextureDestroyed can remove it from the controller.
     */
    private PreviewController.PlaybackListener playbackListener;
    /**
     * Root of the layer tree, created in init and released in release; reset does nothing while it
     * is null.
     */
    private ContainerLayer rootLayer;
    /**
     * Group layer for the project's sticker clips, added to the root after the template layer, so
     * stickers draw above it.
     */
    private ContainerLayer stickerLayer;
    /**
     * Holds one layer per template element; when the template is animated or a model, it is also
     * the source that the animated or T-shirt layer renders from.
     */
    private ContainerLayer templateLayer;
    /**
     * Frame cache received in init and passed to every layer this class creates.
     */
    private FrameCache glContext;
    /**
     * When set, the next renderFrame draws an offscreen screenshot instead of the screen, hands
     * over the bitmap and clears this field.
     */
    private ResultCallback<Bitmap> screenshotCallback;
    /**
     * Called with TRUE after each on-screen frame has been rendered.
     */
    private ResultCallback<Boolean> renderCallback;
    /**
     * The template's background image clip and its layer; null when no background element with a
     * child clip was found.
     */
    private Pair<ImageBgClip, ImageLayer> bgClipPair;
    /**
     * Box index of the current box; also the key used for colorClipPairs and imageClipBindings by
     * the no-index setters.
     */
    private int selectedIndex;
    private AnimateTemplateLayer animateTemplateLayer;
    private TShirtLayer tShirtLayer;
    @Nullable
    private TemplateHelper clipHelper;
    @Nullable
    private StickerView selectedStickerView;
    /**
     * Read by renderFrame on every frame; set false by resetOnRender and release, and true once
     * the loading count reaches zero or below.
     */
    private volatile boolean ready = false;
    /**
     * Clip id to layer, filled by addLayerAt and createGroupLayer; updateBgLayer finds back-shadow
     * layers through it.
     */
    private final SparseArray<Layer> layerById = new SparseArray<>();
    public boolean autoSelect = true;
    /**
     * When true at the end of loading, it is cleared and the selection is dropped.
     */
    public boolean showGuides = false;
    /**
     * Set by seekTo so that the next animated frame takes the animated path even while paused;
     * renderFrame clears it.
     */
    public boolean seekPending = false;
    private boolean wasPlaying = false;
    private final Activity activity;
    private final Project project;
    private final TextureView textureView;
    private final OkStickersLayout stickersLayout;
    private final PreviewListener listener;
    /**
     * Widget color index to the color clip and its layer; filled by initTemplateClips and read by
     * the color setters.
     */
    private Map<Integer, Pair<ImageColorClip, ImageLayer>> colorClipPairs;
    /**
     * Key to the image clip, its adjust aid clip and the adjust layer; the last two stay null
     * until an adjust exists.
     */
    private Map<Integer, Triple<ImageClip, ClipBase, ImageLayer>> imageClipBindings;
    /**
     * Box index to the view of that picture box; switchBox treats the keys as 0 to size minus 1.
     */
    private Map<Integer, StickerView> stickerViews;

    public Previewer2(Activity activity, Project project, TextureView textureView, OkStickersLayout stickersLayout,
                      PreviewListener listener) {
        this.activity = activity;
        this.project = project;
        this.textureView = textureView;
        this.stickersLayout = stickersLayout;
        this.listener = listener;

        // The maps exist from construction, so lookups made before the first rebuild find empty
        // maps rather than null.
        colorClipPairs = new HashMap<>();
        imageClipBindings = new HashMap<>();
        stickerViews = new HashMap<>();
    }

    /**
     * Passes the current dirty flag to the callback when there is one; toggleBoxOriginal uses it
     * as the completion of the last box.
     */
    private void deliverDirty(ResultCallback<Boolean> callback, Boolean result) {
        if (callback != null) {
            callback.onResult(dirty);
        }
    }

    /**
     * With original true, each non-default box is saved under its box index and reset to its
     * default media and params; with false, each saved box gets its media and params back and then
     * its crop. The callback is meant to fire once, from the last map entry: with three boxes the
     * entry whose counter reaches 3 carries it, either directly or after its image update
     * finishes. No boxes, or no saved state on restore, reports at once.
     */
    private void toggleBoxOriginal(boolean original, ResultCallback<Boolean> callback) {
        if (stickerViews != null && !stickerViews.isEmpty()) {
            // Counts entries so the last one can be recognised and given the callback.
            int index = 0;
            if (original) {
                // A new map per call, so an older saved set is discarded.
                savedBoxStates = new HashMap<>();
                for (Map.Entry<Integer, StickerView> entry : stickerViews.entrySet()) {
                    index++;
                    final ImageBoxClip imageBoxClip = (ImageBoxClip) entry.getValue().getSticker().clip;
                    if (imageBoxClip.isDefault()) {
                        if (index == stickerViews.size()) {
                            callback.onResult(dirty);
                        }
                    } else {
                        // Copies are stored so later edits to the live params do not change the
                        // saved state.
                        savedBoxStates.put(imageBoxClip.index, Triple.of(imageBoxClip.getMediaMetadata(),
                                new VisibilityParams(imageBoxClip.getVisibilityParams()),
                                new VisibilityParams(entry.getValue().getSticker().params)));
                        // Only the last entry passes a completion; earlier ones pass null.
                        setBoxImage(entry.getValue(), imageBoxClip.defaultMediaMetadata,
                                imageBoxClip.defaultVisibilityParams, imageBoxClip.defaultSticker, false,
                                index == stickerViews.size() ? (result -> deliverDirty(callback, result)) : null);
                    }
                }
            } else {
                if (savedBoxStates == null) {
                    callback.onResult(dirty);
                    return;
                }
                for (Map.Entry<Integer, StickerView> entry : stickerViews.entrySet()) {
                    // One-based position of this entry, captured per loop pass so each restore
                    // lambda compares its own number with the map size.
                    final int boxNumber = index + 1;
                    final Sticker sticker = entry.getValue().getSticker();
                    final ImageBoxClip imageBoxClip = (ImageBoxClip) sticker.clip;
                    Triple<MediaMetadata, VisibilityParams, VisibilityParams> saved =
                            savedBoxStates.get(imageBoxClip.index);
                    if (saved != null) {
                        // Crop is put back after the image because setting the image rebuilds the
                        // material, which would drop the crop points.
                        setBoxImage(entry.getValue(), saved.first, saved.second, saved.third, false,
                                result -> restoreBoxCrop(sticker, imageBoxClip, boxNumber, callback, result));
                    } else if (boxNumber == stickerViews.size()) {
                        callback.onResult(dirty);
                    }
                    index = boxNumber;
                }
                // Cleared right after the loop, so a second restore finds nothing; the saved
                // values were already read into the lambdas.
                savedBoxStates = null;
            }
        } else {
            callback.onResult(dirty);
        }
    }

    /**
     * Runs as the completion of a restoring setBoxImage: it puts the clip's matrix crop back on a
     * mesh material and reports the dirty flag only when this is the last box.
     */
    private void restoreBoxCrop(Sticker sticker, ImageBoxClip imageBoxClip, int boxNumber,
                                ResultCallback<Boolean> callback, Boolean result) {
        final Layer layer = sticker.layer;
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            Rectangle crop = imageBoxClip.getCropRect();
            // The crop applies only to a matrix crop on a mesh material; other crops or materials
            // are left unchanged.
            if (crop instanceof MatrixCropInfo && imageLayer.getMaterial() instanceof MeshLayer) {
                float[] values = ((MatrixCropInfo) crop).values;
                ((MeshLayer) imageLayer.getMaterial()).setCropPoints(values);
                imageLayer.refresh();
            }
        }
        if (boxNumber == stickerViews.size()) {
            callback.onResult(dirty);
        }
    }

    /**
     * Chooses the layer material from the clip's class. Color and background clips become a plain
     * color when they have no media, and otherwise an image material. A box uses a mesh material
     * when it has mesh data, or else an image material with a shadow of size 0.02. The box test
     * must come before the generic ImageClip case, since a box clip is handled as an ImageClip.
     * Color clips become a color, and any other type that is not an ImageClip throws.
     */
    private Material createMaterial(ClipBase clip) {
        if (clip instanceof ImageColorClip) {
            final ImageColorClip imageClip = (ImageColorClip) clip;
            final MediaMetadata media = imageClip.getMediaMetadata();
            return media == null ? new ColorMaterial(imageClip.getColor())
                    : new ImageMaterial(null, clampArea(imageClip.visibilityParams.area.area()), media);
        }
        if (clip instanceof ImageBgClip) {
            final ImageBgClip imageClip = (ImageBgClip) clip;
            final MediaMetadata media = imageClip.getMediaMetadata();
            return media == null ? new ColorMaterial(imageClip.getColor())
                    : new ImageMaterial(null, clampArea(imageClip.visibilityParams.area.area()), media);
        }
        if (clip instanceof ImageBoxClip) {
            final ImageClip imageClip = (ImageClip) clip;
            final MediaMetadata media = imageClip.getMediaMetadata();
            final AreaF area = imageClip.visibilityParams.area;
            if (imageClip.meshData != null) {
                return new MeshLayer(null, clampArea(area.area()), media, imageClip.meshData);
            }
            ShadowLayer shadowLayer = new ShadowLayer(null, clampArea(area.area()), media);
            shadowLayer.setShadowSize(0.02F);
            return shadowLayer;
        }
        if (clip instanceof ColorClip) {
            final ColorClip colorClip = (ColorClip) clip;
            return new ColorMaterial(colorClip.getColor());
        }
        // Reached only by clips matched by none of the tests above; an unknown type stops with a
        // RuntimeException naming its class.
        if (!(clip instanceof ImageClip)) {
            throw new RuntimeException("??? " + String.valueOf(clip.getClass()));
        }
        final ImageClip imageClip = (ImageClip) clip;
        final MediaMetadata media = imageClip.getMediaMetadata();
        final AreaF area = imageClip.visibilityParams.area;
        if (imageClip.meshData != null) {
            return new MeshLayer(null, clampArea(area.area()), media, imageClip.meshData);
        }
        // Texture area for image materials is capped by clampArea, so a large area asks for no
        // more than the template or device limit.
        return new ImageMaterial(null, clampArea(area.area()), media);
    }

    /**
     * Last step of setBoxImage. It runs after the layer params are applied and rebuilds the
     * material from the clip's new media. A box layer stays visible when it holds a real image, or
     * when it is default and its defaultVisible flag is set. A matrix crop is applied after the
     * new material exists, since the new material starts without one. The listener learns of the
     * new material through ThreadUtils.post, and the callback gets TRUE.
     */
    private void applyImageLayer(final ImageLayer imageLayer, final ImageClip clip, ResultCallback<Boolean> callback,
                                 boolean realtime, VisibilityParams params) {
        imageLayer.setMaterial(createMaterial(clip));
        if (clip instanceof ImageBoxClip) {
            imageLayer.setVisible(!clip.isDefault() || ((ImageBoxClip) clip).defaultVisible);
        }
        Rectangle crop = clip.getCropRect();
        if (crop instanceof MatrixCropInfo && imageLayer.getMaterial() instanceof MeshLayer) {
            float[] values = ((MatrixCropInfo) crop).values;
            ((MeshLayer) imageLayer.getMaterial()).setCropPoints(values);
            imageLayer.refresh();
        }
        ThreadUtils.post(listener::onMaterialUpdated);
        if (callback != null) {
            callback.onResult(Boolean.TRUE);
        }
        if (realtime) {
            notifyChanged();
        }
    }

    /**
     * Gives the view a new Sticker built from these params, shows the border only for the selected
     * non-default clip, then updates the clip and layer; the callback receives the params computed
     * from the clip.
     */
    private void applyStickerParams(StickerView stickerView, Layer layer, ImageClip clip, VisibilityParams params,
                                    ResultCallback<VisibilityParams> callback) {
        stickerView.setSticker(new Sticker(params, clip, layer));
        if (clip.isDefault()) {
            stickerView.setShowBorderAndIcon(false);
        } else {
            stickerView.setShowBorderAndIcon(stickerView == selectedStickerView);
        }
        updateLayerParams(layer, clip, params, callback);
    }

    /**
     * Completion of a screenshot: the canvas goes back to the size saved before the capture,
     * without the realtime area cap, and markDirty redraws the normal preview.
     */
    private void finishScreenshot(int width, int height, ResultCallback<Bitmap> callback, Bitmap bitmap) {
        resizeCanvas(width, height, false);
        markDirty();
        callback.onResult(bitmap);
    }

    /**
     * Runs on the render thread. It saves the current preview size before resizeCanvas overwrites
     * it, then scales the tree to the target size. For example, a 540x960 preview shot at
     * 1080x1920 scales every layer by 2, and finishScreenshot later scales it back by 0.5. The
     * realtime flag makes blend materials use the largest area clampArea allows while capturing.
     */
    private void requestScreenshot(ResultCallback<Bitmap> callback, float width, float height) {
        final int w = project.prw;
        final int h = project.prh;
        screenshotCallback = bitmap -> finishScreenshot(w, h, callback, bitmap);
        resizeCanvas(width, height, true);
    }

    /**
     * The parent is cast to ClipGroup; a clip without a parent has no parent params, and callers
     * then treat its position as absolute.
     */
    @Nullable
    private VisibilityParams getParentParams(ClipBase clip) {
        ClipBase group = (ClipGroup) clip.getParent();
        return group == null ? null : group.getVisibilityParams();
    }

    /**
     * Runs on the render thread. Children are released from the end, and the maps are replaced
     * with new ones instead of cleared. The old sticker views leave the layout on the UI thread
     * before the rebuild posts the new ones. The selected index comes from the helper, and the
     * callback runs before rebuildAll.
     */
    private void resetOnRender(ResetCallback callback) {
        ready = false;
        for (int i = rootLayer.getChildren().size() - 1; i >= 0; i--) {
            final Layer child = rootLayer.getChildAt(i);
            if (child != null) {
                child.release();
            }
        }
        colorClipPairs = new HashMap<>();
        imageClipBindings = new HashMap<>();
        stickerViews = new HashMap<>();
        ThreadUtils.post(stickersLayout::removeAllStickers);
        rootLayer.setSize(textureView.getWidth(), textureView.getHeight());
        animateTemplateLayer = null;
        tShirtLayer = null;
        if (clipHelper != null) {
            selectedIndex = clipHelper.getStartIndex(project.template.boxCount);
        }
        if (callback != null) {
            callback.call();
        }
        rebuildAll();
    }

    /**
     * Render-thread half of updateBrushByRect: a new material is built from the brush's new media,
     * syncLayer copies the new area, and the same layer is stored back on the sticker.
     */
    private void applyBrushRect(final Sticker sticker, final BrushClip clip, boolean realtime) {
        final BlendLayer blendLayer = (BlendLayer) sticker.layer;
        blendLayer.setMaterial(createMaterial(clip));
        syncLayer(blendLayer, clip);
        sticker.setLayer(blendLayer);
        if (realtime) {
            notifyChanged();
        }
    }

    /**
     * Render-thread half of updateBrushByParams; the same steps as applyBrushRect, with the
     * rotation taken from the given params.
     */
    private void applyBrushParams(final Sticker sticker, final BrushClip clip, boolean realtime) {
        final BlendLayer blendLayer = (BlendLayer) sticker.layer;
        blendLayer.setMaterial(createMaterial(clip));
        syncLayer(blendLayer, clip);
        sticker.setLayer(blendLayer);
        if (realtime) {
            notifyChanged();
        }
    }

    /**
     * Render-thread half of updateDoodleByRect: the material is rebuilt from the new doodle image
     * and the layer takes the clip's area with no rotation.
     */
    private void applyDoodleRect(final Sticker sticker, final DoodleClip clip, boolean realtime) {
        final BlendLayer blendLayer = (BlendLayer) sticker.layer;
        blendLayer.setMaterial(createMaterial(clip));
        syncLayer(blendLayer, clip);
        sticker.setLayer(blendLayer);
        if (realtime) {
            notifyChanged();
        }
    }

    /**
     * Walks the aid sticker group. Each non-null clip is counted and rescaled, and only a
     * BgAdjustClip whose index has an image binding gets a layer. That layer shows the bound
     * image's media through an AdjustMaterial filter. Each clip adds one to the shared count and
     * removes it again, so the reported value equals the work still pending: with 2 posted box
     * tasks, each report is 2. This must run after initTemplateClips, which fills the bindings.
     */
    private void initBgAdjustClips(float sx, float sy, int[] asyncCounter, ResultCallback<Integer> callback) {
        if (project == null) {
            return;
        }
        ClipGroup group = project.clipAidStickers;
        int count = group.getChildCount();
        for (int k = 0; k < count; ++k) {
            ClipBase clip = group.getChildAt(k);
            if (clip == null) {
                continue;
            }
            asyncCounter[0]++;
            clip.updateSizeParams(sx, sy);
            if (!(clip instanceof BgAdjustClip)) {
                asyncCounter[0]--;
                continue;
            }
            BgAdjustClip adjustClip = (BgAdjustClip) clip;
            Triple<ImageClip, ClipBase, ImageLayer> triple = imageClipBindings.get(adjustClip.index);
            if (triple != null && triple.first != null) {
                adjustClip.setMediaMetadata(triple.first.mediaMetadata);
                final Layer layer = addLayer(rootLayer, adjustClip);
                ImageLayer imageLayer = null;
                if (layer instanceof ImageLayer) {
                    layer.setName("adjust");
                    imageLayer = (ImageLayer) layer;
                    AdjustMaterial material = new AdjustMaterial();
                    material.setAdjust(adjustClip.adjust);
                    imageLayer.setFilter(material);
                    // On a model template the adjust layer is drawn by the T-shirt layer; if it
                    // cannot be attached, the plain layer becomes transparent and hidden, so the
                    // adjust is not drawn twice.
                    if (project.template instanceof ModelTemplate) {
                        if (tShirtLayer == null || !tShirtLayer.attachAdjustLayer(imageLayer)) {
                            imageLayer.setMaterial(new ColorMaterial(Color.TRANSPARENT));
                            imageLayer.setVisible(false);
                        }
                    }
                }
                // The binding now carries the adjust clip and its layer, so applyAdjust updates
                // this layer instead of adding another.
                imageClipBindings.put(adjustClip.index, Triple.of(triple.first, adjustClip, imageLayer));
                callback.onResult(--asyncCounter[0]);
                continue;
            }
            callback.onResult(--asyncCounter[0]);
        }
    }

    /**
     * Rebuilds the whole tree for the current view size. Every clip is scaled by the ratio of the
     * new size to the size stored in the project: a project saved at 1080x1920 shown in a 540x960
     * view gives sx = sy = 0.5. Without a background clip, a root color layer is added at index 0
     * so it draws first. It uses a model template's non-zero bg color, or white.
     */
    private void rebuildAll() {
        int w0 = project.prw;
        int h0 = project.prh;
        project.prw = textureView.getWidth();
        project.prh = textureView.getHeight();
        Logger.info(TAG, "initClip: " + project.prw + "," + project.prh);
        float sx = (float) project.prw / w0;
        float sy = (float) project.prh / h0;
        if (project.getBackgroundClip() == null) {
            Template template = project.template;
            int color = template instanceof ModelTemplate && ((ModelTemplate) template).getBgColorValue() != 0
                    ? ((ModelTemplate) project.template).getBgColorValue() : Color.WHITE;
            ImageLayer bg = new ImageLayer(glContext, new ColorMaterial(color));
            bg.setSize(project.prw, project.prh);
            bg.setName("rootBg");
            rootLayer.addChild(0, bg);
        }
        // An animated, non-model template gets one animated layer at index 1, just above the root
        // background.
        if (project.isAnimated && !(project.template instanceof ModelTemplate) && animateTemplateLayer == null) {
            animateTemplateLayer = new AnimateTemplateLayer(project, glContext);
            animateTemplateLayer.setName("animateTemplate");
            rootLayer.addChild(1, animateTemplateLayer);
        }
        // A model template gets one T-shirt layer at index 1; it uses animationCallback, so the
        // listener must be set before this point.
        if (project.template instanceof ModelTemplate && tShirtLayer == null) {
            tShirtLayer = new TShirtLayer(project, glContext, animationCallback, "edit");
            tShirtLayer.setName("TShirtTemplate");
            rootLayer.addChild(1, tShirtLayer);
        }

        int[] asyncCounter = {0};
        ResultCallback<Integer> loadingCallback = this::onLoadingProgress;

        // 清除预览相关的映射表
        bgClipPair = null;
        colorClipPairs.clear();
        imageClipBindings.clear();
        stickerViews.clear();

        // Order matters: template clips fill imageClipBindings, adjust aids read them, and the
        // sticker group is added last so it draws on top.
        initTemplateClips(sx, sy, asyncCounter, loadingCallback);
        initBgAdjustClips(sx, sy, asyncCounter, loadingCallback);
        initStickerClips(sx, sy, asyncCounter, loadingCallback);
        // A final report with the remaining count, so a build with no posted work becomes ready
        // here.
        loadingCallback.onResult(asyncCounter[0]);
    }

    private void applyDoodleParams(final Sticker sticker, final DoodleClip clip, boolean realtime) {
        final BlendLayer blendLayer = (BlendLayer) sticker.layer;
        blendLayer.setMaterial(createMaterial(clip));
        syncLayer(blendLayer, clip);
        sticker.setLayer(blendLayer);
        if (realtime) {
            notifyChanged();
        }
    }

    /**
     * Sets the sticker group to the full canvas, adds its group layer under the root, and posts
     * one sticker view per child clip. Each posted clip adds one to the shared count, and the
     * count goes down when that clip's layer is attached.
     */
    private void initStickerClips(float sx, float sy, int[] asyncCounter, ResultCallback<Integer> asyncCallback) {
        if (project == null) {
            return;
        }
        ClipGroup group = project.clipStickers;
        group.updateClipParams(0, 0, project.prw, project.prh);
        stickerLayer = (ContainerLayer) addGroupLayer(rootLayer, group);
        stickerLayer.setName("sticker");

        int count = group.getChildCount();
        for (int k = 0; k < count; ++k) {
            final ClipBase clip = group.getChildAt(k);
            if (clip != null) {
                clip.setParent(group);
                clip.updateClipParams(sx, sy);
                asyncCounter[0]++;
                ThreadUtils.post(() -> createStickerForClip(clip, asyncCallback, asyncCounter));
            }
        }
    }

    /**
     * Walks the template elements in order, skips those without a clip, and builds layers by
     * element type under a new templateLayer. Child clips of a group are read by position: slot 0
     * holds the main clip, then a mask if the element names a mask image, then the replace and
     * blend clips if it names an image. For example, a picture box with a box, a mask and an image
     * name uses slots 0 to 3 and logs 4. Picture boxes and widgets are numbered separately, and
     * those numbers key stickerViews and colorClipPairs.
     */
    private void initTemplateClips(float sx, float sy, int[] asyncCounter, ResultCallback<Integer> asyncCallback) {
        if (project == null || project.template == null) {
            return;
        }
        final Template template = project.template;
        int boxIndex = 0;
        int widgetIndex = 0;
        final int count = template.elements.size();
        // A previous template layer is released first, so a rebuild does not keep two template
        // layers.
        if (templateLayer != null) {
            templateLayer.release();
            templateLayer = null;
        }
        ClipBase templateGroup = new ClipGroup();
        templateGroup.updateClipParams(0, 0, project.prw, project.prh);
        templateLayer = (ContainerLayer) addGroupLayer(rootLayer, templateGroup);
        // Clipping is turned off on the template container, so its children can draw outside its
        // bounds.
        templateLayer.setClipEnabled(false);
        templateLayer.setName("templateLayer");
        for (int i = 0; i < count; ++i) {
            final Template.Element element = template.elements.get(i);
            ClipBase clip = project.getClipByElementId(element.elementId);
            if (clip == null) {
                continue;
            }
            clip.updateClipParams(sx, sy);
            clip.updateShowClipParams(sx, sy);

            switch (element.type) {
                case "pictureBox": {
                    final ClipGroup group = (ClipGroup) clip;
                    // Picture boxes use a frame layer, a PlainLayer, while the other element types
                    // use plain container groups.
                    LayerGroup groupLayer = addFrameLayer(templateLayer, group);
                    if (groupLayer instanceof BlendLayer && element.blendMode != null) {
                        groupLayer.setName("pictureBox");
                        ((BlendLayer) groupLayer).setFilter(new BlendModeWrapper(element.blendMode));
                    }
                    // A transparent content layer sized to the group's area; the box image and
                    // mask are added as children.
                    Layer boxLayer = new ImageLayer(glContext, new ColorMaterial(Color.TRANSPARENT));
                    AreaF groupArea = group.visibilityParams.area;
                    boxLayer.setSize(groupArea.w, groupArea.h);
                    groupLayer.setContent(boxLayer);

                    int index;
                    final ImageBoxClip boxClip = (ImageBoxClip) group.getChildAt(0);
                    if (boxClip != null) {
                        boxClip.setParent(group);
                        boxClip.updateClipParams(sx, sy);
                        // Box numbers follow element order among picture boxes, starting at 0, and
                        // key stickerViews.
                        boxClip.index = boxIndex;
                        final ImageLayer imageLayer = (ImageLayer) addLayer(groupLayer, boxClip);
                        final CGPointF positionOffset = boxClip.positionOffset;
                        if (positionOffset != null && project.templateVersion >= 44) {
                            // The offset is later added to the fitted rect in initBoxSticker and
                            // fitBoxImage, so scaling it keeps it in proportion to the canvas.
                            positionOffset.scale(sx, sy);
                        }
                        // xr and yr compare an aspect-fit rect of the reshape ratio with the
                        // element size. If fit returns 100x100 for a 200x100 element, xr is 0.5
                        // and yr is 1. Without a reshape size both are 1.
                        if (element.reshapeInfo != null) {
                            float xr = 1;
                            float yr;
                            // 有的使用了固定比例，有的没有
                            if (element.reshapeSize != null) {
                                CGPointF reshapeSize = element.reshapeSizePF();
                                float targetRatio = reshapeSize.x() / reshapeSize.y();
                                AspectFitUtils.FitRect fit = AspectFitUtils.fit(element.w, element.h, targetRatio);
                                xr = fit.width / element.w;
                                yr = fit.height / element.h;
                            } else {
                                yr = 1;
                            }

                            // Reshape points become fractions of the element box: a point (150,75)
                            // in an element at (100,50) of size 200x100 becomes (0.25,0.25). The
                            // filter is set only when there are exactly four points.
                            List<CGPointF> reshapeInfos = element.reshapeInfoPFs();
                            List<PointF> converted = new ArrayList<>(reshapeInfos.size());
                            for (CGPointF pf : reshapeInfos) {
                                float x = pf.x() - element.x;
                                float y = pf.y() - element.y;
                                converted.add(new PointF(x / element.w, y / element.h));
                            }
                            if (converted.size() == 4) {
                                imageLayer.setFilter(new ReshapeMaterial(xr, yr, converted));
                            }
                        }

                        // The count goes up before the post, and currentBoxIndex is captured,
                        // because boxIndex changes before the posted task runs.
                        asyncCounter[0]++;
                        final int currentBoxIndex = boxIndex++;
                        ThreadUtils.post(() -> initBoxSticker(boxClip, currentBoxIndex, imageLayer, positionOffset,
                                template, asyncCallback, asyncCounter, element, sx, sy));
                        index = 1;
                    } else {
                        index = 0;
                    }

                    // The mask clip takes the next free slot and its layer gets a clip-mask
                    // filter.
                    if (element.maskImageName != null) {
                        ClipBase maskClip = group.getChildAt(index);
                        if (maskClip != null) {
                            index++;
                            maskClip.setParent(group);
                            maskClip.updateClipParams(sx, sy);
                            ((ImageLayer) addLayer(groupLayer, maskClip)).setFilter(new ClipMaskMaterial());
                        }
                    }

                    // The replace clip comes first, with a mask filter and a replace filter sized
                    // to the element, then the blend clip.
                    if (element.imageName != null) {
                        ClipBase replaceClip = group.getChildAt(index);
                        if (replaceClip != null) {
                            index++;
                            replaceClip.setParent(group);
                            replaceClip.updateClipParams(sx, sy);
                            ImageLayer imageLayer = (ImageLayer) addLayer(groupLayer, replaceClip);
                            CGPointF originOffset = element.replaceOffsetPF();
                            imageLayer.setMaskFilter(new MaskMaterial());
                            imageLayer.setFilter(new ReplaceMaterial(element.w, element.h, originOffset.x(), originOffset.y()));
                        }
                        ClipBase blendClip = group.getChildAt(index);
                        if (blendClip != null) {
                            index++;
                            blendClip.setParent(group);
                            blendClip.updateClipParams(sx, sy);
                            ImageLayer imageLayer = (ImageLayer) addLayer(groupLayer, blendClip);
                            BlendMode blendMode = element.blendMode;
                            // A null or MULTIPLY blend mode uses the default material; any other
                            // mode gets an inverted blend material.
                            if (blendMode != null && blendMode != BlendMode.MULTIPLY) {
                                BlendMaterial material = new BlendMaterial(blendMode);
                                material.setInverted(true);
                                imageLayer.setFilter(material);
                            } else {
                                imageLayer.setFilter(new DefaultMaterial());
                            }
                        }
                    }
                    Logger.info(TAG, "initClip: PICTURE_BOX " + index);
                    break;
                }
                case "background": {
                    final ClipGroup group = (ClipGroup) clip;
                    LayerGroup groupLayer = addGroupLayer(templateLayer, group);
                    if (groupLayer instanceof BlendLayer && element.blendMode != null) {
                        groupLayer.setName("background");
                        ((BlendLayer) groupLayer).setFilter(new BlendModeWrapper(element.blendMode));
                    }

                    int index;
                    ImageBgClip bgClip = (ImageBgClip) group.getChildAt(0);
                    if (bgClip != null) {
                        bgClip.setParent(group);
                        bgClip.updateClipParams(sx, sy);
                        // The helper's bound background is copied in unless it is default, and its
                        // id is taken only while restoring, so saved data keeps matching this
                        // clip.
                        bgClipPair = Pair.create(bgClip, (ImageLayer) addLayer(groupLayer, bgClip));
                        if (clipHelper != null) {
                            ClipBase bind = clipHelper.getBgClip();
                            if (bind instanceof ImageBgClip) {
                                ImageBgClip bindClip = (ImageBgClip) bind;
                                if (!bindClip.isDefault()) {
                                    bgClip.setImageColor(bindClip.mediaMetadata, bindClip.color, bindClip.isNoColor());
                                }
                                if (clipHelper.isRestoring()) {
                                    bgClip.id = bind.id;
                                }
                            }
                        }
                        // Goes through postToRender like any other caller, so the background layer
                        // update is a separate render task.
                        applyBgImage(bgClip.getMediaMetadata(), bgClip.getColor(), bgClip.isNoColor(), false);
                        index = 1;
                    } else {
                        index = 0;
                    }

                    if (element.maskImageName != null) {
                        ClipBase maskClip = group.getChildAt(index);
                        if (maskClip != null) {
                            index++;
                            maskClip.setParent(group);
                            maskClip.updateClipParams(sx, sy);
                            addLayer(groupLayer, maskClip);
                        }
                    }
                    Logger.info(TAG, "initClip: BACKGROUND " + index);
                    break;
                }
                case "overlay": {
                    Layer layer = addLayer(templateLayer, clip);
                    if (layer instanceof BlendLayer && element.blendMode != null) {
                        layer.setName("overlay");
                        ((BlendLayer) layer).setFilter(new BlendModeWrapper(element.blendMode));
                    }
                    break;
                }
                // Widgets hold an optional image clip at slot 0 and a color clip after it. A mask
                // is read only after a color clip has been found.
                case "widget": {
                    final ClipGroup group = (ClipGroup) clip;
                    LayerGroup groupLayer = addGroupLayer(templateLayer, group);
                    if (groupLayer instanceof BlendLayer && element.blendMode != null) {
                        groupLayer.setName("widget");
                        ((BlendLayer) groupLayer).setFilter(new BlendModeWrapper(element.blendMode));
                    }

                    int index;
                    ImageClip imageClip = (ImageClip) group.getChildAt(0);
                    if (imageClip != null) {
                        imageClip.setParent(group);
                        imageClip.updateClipParams(sx, sy);
                        addLayer(groupLayer, imageClip);
                        index = 1;
                    } else {
                        index = 0;
                    }

                    ImageColorClip colorClip = (ImageColorClip) group.getChildAt(index);
                    if (colorClip != null) {
                        index++;
                        colorClip.setParent(group);
                        colorClip.updateClipParams(sx, sy);
                        colorClip.index = widgetIndex++;
                        ImageLayer colorLayer = (ImageLayer) addLayer(groupLayer, colorClip);
                        int key = colorClip.index;

                        if (element.maskImageName != null) {
                            ClipBase maskClip = group.getChildAt(index);
                            if (maskClip != null) {
                                index++;
                                maskClip.setParent(group);
                                maskClip.updateClipParams(sx, sy);
                                ((ImageLayer) addLayer(groupLayer, maskClip)).setFilter(new ClipMaskMaterial());
                            }
                        }

                        // When the key already has a binding, its adjust clip and layer are kept
                        // and only the image clip is replaced.
                        if (imageClip != null) {
                            Triple<ImageClip, ClipBase, ImageLayer> triple = imageClipBindings.get(key);
                            if (triple != null) {
                                triple = Triple.of(imageClip, triple.second, triple.third);
                            } else {
                                triple = Triple.of(imageClip, null, null);
                            }
                            imageClipBindings.put(key, triple);
                        }

                        // The pair is stored under the widget index before key may be replaced by
                        // the helper's current index for a single-box template.
                        colorClipPairs.put(key, Pair.create(colorClip, colorLayer));
                        ClipBase bindClip;
                        if (clipHelper != null) {
                            if (template.boxCount == 1) {
                                key = clipHelper.getCurrentIndex();
                            }
                            bindClip = clipHelper.getColorClip(key);
                            if (bindClip instanceof ImageColorClip) {
                                ImageColorClip bindColorClip = (ImageColorClip) bindClip;
                                colorClip.setImageColor(bindColorClip.mediaMetadata, bindColorClip.color,
                                        bindColorClip.isNoColor());
                                if (clipHelper.isRestoring()) {
                                    colorClip.id = bindClip.id;
                                }
                            }
                        } else {
                            bindClip = null;
                        }
                        // On a model template with submesh info, when the image cannot change or
                        // the template id is 737, and the bound clip brought media, the color clip
                        // drops the media and takes the info's fill color.
                        if (template instanceof ModelTemplate) {
                            SubmeshColorInfo info = ((ModelTemplate) template).getSubmeshColorInfo();
                            if (info != null && (!info.canChangeImage || template.templateId == 737)
                                    && bindClip instanceof ImageColorClip
                                    && ((ImageColorClip) bindClip).getMediaMetadata() != null) {
                                colorClip.setImageColor(null, info.getFillColor(), colorClip.isNoColor());
                            }
                        }
                        applyColorLayer(colorClip.getMediaMetadata(), colorClip.getColor(), colorClip.isNoColor(),
                                colorClip.index, false);
                    }

                    Logger.info(TAG, "initClip: WIDGET " + index);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void applyStickerImage(final Sticker sticker, final ImageClip clip, boolean realtime) {
        final BlendLayer blendLayer = (BlendLayer) sticker.layer;
        blendLayer.setMaterial(createMaterial(clip));
        syncLayer(blendLayer, clip);
        sticker.setLayer(blendLayer);
        if (realtime) {
            notifyChanged();
        }
    }

    /**
     * Added under stickerLayer at the clip's index in the sticker group, so the layers keep the
     * clips' order.
     */
    private void attachStickerLayer(final ClipBase clip, final Sticker sticker, int index, ResultCallback<Layer> callback) {
        final Layer newLayer = addLayerAt(stickerLayer, clip, index);
        sticker.setLayer(newLayer);
        if (callback != null) {
            callback.onResult(newLayer);
        }
    }

    /**
     * Render-thread half of updateText: the text is applied and the layout flag cleared. The
     * sticker takes a copy of the clip's params, and the view gets the sticker through
     * ThreadUtils.post.
     */
    private void applyText(final Sticker sticker, final TextClip clip, TextExtra textExtra,
                           final StickerView stickerView, boolean realtime) {
        final TextLayer textLayer = (TextLayer) sticker.layer;
        TextHelper.apply(textLayer, clip, textExtra);
        textLayer.setLayoutDirty(false);
        sticker.setLayer(textLayer);
        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        ThreadUtils.post(() -> stickerView.setSticker(sticker));
        if (realtime) {
            notifyChanged();
        }
    }

    /**
     * Records an event chosen by clip type, checking text, then doodle, then image, and always
     * passes the view to the listener's edit hook.
     */
    private void editSticker(StickerView stickerView) {
        ClipBase clip = stickerView.getSticker().clip;
        if (clip instanceof TextClip) {
            EventTracker.track("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u7f16\u8f91");
        } else if (clip instanceof DoodleClip) {
            EventTracker.track("\u7f16\u8f91\u9875\u9762", "\u6d82\u9e26_\u7f16\u8f91");
        } else if (clip instanceof ImageClip) {
            EventTracker.track("\u7f16\u8f91\u9875\u9762", "\u6dfb\u52a0\u56fe\u7247_\u66ff\u6362");
        }
        listener.onStickerEdit(stickerView);
    }

    /**
     * Clipping is turned off before the root is hidden and back on after it is shown, so the clip
     * state changes only while the root is hidden.
     */
    private void applyRootVisible(boolean visible, ResultCallback<Boolean> callback) {
        if (!visible) {
            rootLayer.setClipEnabled(visible);
        }
        rootLayer.setVisible(visible);
        if (visible) {
            rootLayer.setClipEnabled(visible);
        }
        if (callback != null) {
            callback.onResult(Boolean.TRUE);
        }
    }

    /**
     * Reports whether a background and any color widgets are bound. The box clip is given only
     * when boxes exist and a target view is known.
     */
    private void notifyBoundState(StickerView targetView) {
        listener.onBoundStateChanged(bgClipPair != null, colorClipPairs.size() != 0,
                stickerViews.size() != 0 && targetView != null ? (ImageBoxClip) targetView.getSticker().clip : null,
                project.template.boxCount);
    }

    private void notifyChanged() {
        listener.onChanged();
    }

    /**
     * Scales a layer and its children by the canvas ratio. A 200x100 layer at (10,20) scaled by 2
     * becomes 400x200 at (20,40), with its pivot at (200,100). Text layers scale their content box
     * instead and are marked for re-measuring. Groups recurse into their children. Blend materials
     * get a new area cap: the largest clampArea value when realtime is set, otherwise the scaled
     * width times height.
     */
    private void scaleLayer(Layer layer, float scaleX, float scaleY, boolean realtime) {
        if (layer == null) {
            return;
        }
        if (layer instanceof TextLayer) {
            TextLayer textLayer = (TextLayer) layer;
            float boxWidth = textLayer.getContentWidth() * scaleX;
            float boxHeight = textLayer.getContentHeight() * scaleY;
            float boxX = textLayer.getContentX() * scaleX;
            float boxY = textLayer.getContentY() * scaleY;

            textLayer.setContentSize(boxWidth, boxHeight);
            textLayer.setContentPosition(boxX, boxY);
            textLayer.setPivot(textLayer.getContentCenterX(), textLayer.getContentCenterY());
            // 重新测量
            textLayer.setLayoutDirty(true);
        } else {
            float width = layer.getWidth() * scaleX;
            float height = layer.getHeight() * scaleY;
            float x = layer.getX() * scaleX;
            float y = layer.getY() * scaleY;

            layer.setSize(width, height);
            layer.setPosition(x, y);
            layer.setPivot(width / 2, height / 2);

            if (layer instanceof LayerGroup) {
                for (Layer child : ((LayerGroup) layer).getChildren()) {
                    scaleLayer(child, scaleX, scaleY, realtime);
                }
            } else if (layer instanceof BlendLayer) {
                BlendLayer blend = (BlendLayer) layer;
                if (blend.getMaterial() != null) {
                    blend.getMaterial().setMaxArea(clampArea(realtime ? Integer.MAX_VALUE : width * height));
                }
            }
        }
    }

    /**
     * Called with the pending count after each step and each posted task; it acts on any value of
     * zero or below, so it can run more than once. It makes frames drawable, clears the
     * shared-init data and restarts playback from 0. It then reports the bound state for the
     * selected box view through ThreadUtils.post.
     */
    private void onLoadingProgress(Integer progress) {
        if (progress.intValue() <= 0) {
            ready = true;
            if (showGuides) {
                showGuides = false;
                setSelectedStickerView(null);
            }
            project.needInitFromShared = false;
            project.shareVpMap = null;
            markDirty();
            resetPlayback();
            final StickerView stickerView = stickerViews.get(selectedIndex);
            ThreadUtils.post(() -> notifyBoundState(stickerView));
        }
    }

    /**
     * Runs 1500 ms after showBoxHint; a newer hint has replaced pendingHintTime, so this stale
     * call then leaves the lines alone.
     */
    private void hideHint(long showTime) {
        if (pendingHintTime == showTime) {
            if (listener != null) {
                listener.showAssistLines(false, false, false, null);
            }
        }
    }

    /**
     * Posted from initStickerClips: the count goes down once the sticker's layer exists, and the
     * new view starts without its border.
     */
    private void createStickerForClip(ClipBase clip, ResultCallback<Integer> callback, int[] asyncCounter) {
        StickerView stickerView = addSticker(clip, layer -> callback.onResult(--asyncCounter[0]));
        if (stickerView != null) {
            stickerView.setShowBorderAndIcon(false);
        }
    }

    /**
     * Render-thread part of updateLayerParams: the layer takes the clip's params, then the
     * callback gets the params computed before the post.
     */
    private void applyLayerParams(Layer layer, ClipBase clip, @Nullable ResultCallback<VisibilityParams> callback,
                                  VisibilityParams computedParams) {
        syncLayer(layer, clip);
        if (callback != null) {
            callback.onResult(computedParams);
        }
    }

    /**
     * Caps a texture area at the smallest of the template's width times height, the device limit
     * and the request. For example, a 1000x800 template with a limit of 2,000,000 caps a 1,200,000
     * request at 800,000.
     */
    private int clampArea(float area) {
        Template template = project.template;
        return Math.round(Math.min(Math.min(template.width * template.height, DrawSize.useSize.maxArea()), area));
    }

    /**
     * Builds the overlay view for a clip and inserts it into the stickers layout at the given
     * child index. Box views hide the index button, show an edit icon when they have mesh data,
     * and align to the box center. Other views show the index button, enabled only above the
     * bottom of their group, and align to the view's center. The listeners added here turn
     * gestures into selection, order, edit and delete actions.
     */
    private StickerView createStickerView(final ClipBase clip, int index) {
        final StickerView stickerView = new StickerView(activity);
        if (clip instanceof ImageBoxClip) {
            stickerView.setShowIndex(false);
            ImageBoxClip boxClip = (ImageBoxClip) clip;
            if (boxClip.getMeshData() != null) {
                stickerView.setIndexWithIcon(true, R.drawable.edit_image_edit);
            }
            RectF rectF = getBoxRect(boxClip);
            stickerView.setTargetAlignPos(new PointF(rectF.centerX(), rectF.centerY()));
        } else {
            stickerView.setShowIndex(true);
            stickerView.setCanIndex(clip.getParent().indexOfChild(clip) > 0);
            stickerView.setTargetAlignPos(new PointF(textureView.getWidth() / 2f, textureView.getHeight() / 2f));
        }

        stickerView.setOperationListener(new StickerView.OperationAdapter() {
            // Selects the box that owns the sticker; it is posted so it runs after the current
            // touch handling.
            private void selectBoxOf(Sticker sticker) {
                selectBox(((ImageBoxClip) sticker.clip).index);
            }

            private void bringLayerToFront(Sticker sticker) {
                sticker.layer.bringToFront();
                markDirty();
            }

            // Swaps the layer with the one just below it; the index was read when the task was
            // posted.
            private void moveLayerDown(LayerGroup parent, Sticker sticker, int layerIndex) {
                if (parent.swapChildren(sticker.layer, parent.getChildAt(layerIndex - 1))) {
                    markDirty();
                }
            }

            // Hit test over the overlay views from the top child down. It returns the first view
            // that contains the point within its align area and is either force-selectable or both
            // bordered and enabled.
            @Nullable
            private StickerView findTouchedView(float x, float y) {
                for (int j = stickersLayout.getChildCount() - 1; j >= 0; j--) {
                    View childAt = stickersLayout.getChildAt(j);
                    if (childAt instanceof StickerView) {
                        StickerView view = (StickerView) childAt;
                        if (OkStickersLayout.isPointInside(view, x, y) && view.isInsideAlignArea(x, y)) {
                            if (view.isForceSelectable()) {
                                return view;
                            }
                            if (view.isShowBorderAndIcon() && view.isEnabled()) {
                                return view;
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            public void onExtra(StickerView view) {
                super.onExtra(view);
                editSticker(view);
            }

            // The listener can refuse; otherwise the sticker is deleted and the change recorded.
            @Override
            public void onDelete(StickerView view) {
                if (!listener.canDelete(view)) {
                    return;
                }
                deleteSticker(view, true);
            }

            @Override
            public void onClick(StickerView view) {
                super.onClick(view);
                editSticker(view);
            }

            // A touch on the view that is already selected hit-tests the point. The same view
            // opens the editor when it is a default box; another view, or none, takes the
            // selection. A touch on any other view selects it. For boxes, a new selection with a
            // single box opens a default box or shows the border, and with several boxes it posts
            // selectBox. Non-box stickers move to the top in the clip order, the overlay order and
            // the layer order.
            @Override
            public void onMove(StickerView view, float x, float y) {
                super.onMove(view, x, y);
                boolean selectionChanged;
                if (view == selectedStickerView) {
                    StickerView touched = findTouchedView(x, y);
                    if (touched == view) {
                        ClipBase touchedClip = view.getSticker().clip;
                        if (touchedClip instanceof ImageBoxClip && ((ImageBoxClip) touchedClip).isDefault()) {
                            EventTracker.track("\u7f16\u8f91\u9875\u9762", "Logo\u56fe\u7247");
                            editSticker(view);
                        }
                    } else {
                        listener.onStickerSwitched(touched);
                        // The touched view may be null, which clears the selection and skips the
                        // block below.
                        setSelectedStickerView(touched);
                    }
                    selectionChanged = false;
                } else {
                    setSelectedStickerView(view);
                    selectionChanged = true;
                }

                if (selectedStickerView != null) {
                    final Sticker sticker = selectedStickerView.getSticker();
                    if (sticker.clip instanceof ImageBoxClip) {
                        if (selectionChanged) {
                            if (stickerViews.size() == 1) {
                                if (((ImageBoxClip) sticker.clip).isDefault()) {
                                    EventTracker.track("\u7f16\u8f91\u9875\u9762", "Logo\u56fe\u7247");
                                    editSticker(view);
                                } else {
                                    selectedStickerView.setShowBorderAndIcon(!((ImageBoxClip) sticker.clip).isDefault());
                                }
                            } else {
                                ThreadUtils.post(() -> selectBoxOf(sticker));
                            }
                        } else {
                            selectedStickerView.setShowBorderAndIcon(!((ImageBoxClip) sticker.clip).isDefault());
                        }
                    } else {
                        selectedStickerView.setShowBorderAndIcon(true);
                        sticker.clip.bringToFront();
                        selectedStickerView.bringToFront();
                        if (sticker.clip.getParent() != null) {
                            selectedStickerView.setCanIndex(sticker.clip.getParent().indexOfChild(sticker.clip) > 0);
                        }
                        postToRender(() -> bringLayerToFront(sticker));
                    }
                }
            }

            // Moves a sticker one step down. A non-default image with mesh data opens mesh editing
            // instead. The clip swaps with the one below it, and the change is recorded as type 2
            // with the lower clip first. The layer moves down on the render thread, and the
            // overlay views swap. At the bottom a toast is shown and the clips stay in place.
            @Override
            public void onIndex(StickerView view) {
                super.onIndex(view);
                final Sticker sticker = view.getSticker();
                EventTracker.track("\u7f16\u8f91\u9875\u9762", "\u591a\u56fe\u5c42\u6309\u94ae_\u70b9\u51fb");
                ClipBase stickerClip = sticker.clip;
                if (stickerClip instanceof ImageClip) {
                    ImageClip imageClip = (ImageClip) stickerClip;
                    if (imageClip.getMeshData() != null && !imageClip.isDefault()) {
                        listener.onMeshEdit(view);
                        return;
                    }
                }
                IClipParent clipParent = sticker.clip.getParent();
                ClipBase below = null;
                int childIndex = clipParent.indexOfChild(sticker.clip);
                if (childIndex > 0) {
                    below = clipParent.getChildAt(childIndex - 1);
                    if (clipParent.swapChildren(sticker.clip, below)) {
                        view.setCanIndex(--childIndex > 0);
                        if (below != null) {
                            listener.recordChange(below, clip, 2);
                        }
                    }
                } else {
                    EventTracker.track("\u7f16\u8f91\u9875\u9762",
                            "\u591a\u56fe\u5c42\u6309\u94ae_\u70b9\u51fb_\u6700\u5e95\u5c42");
                    ToastUtils.show(R.string.layer_already_at_bottom);
                }

                // The layer order is checked apart from the clip order, so the layer moves down
                // whenever it is not the first child.
                final LayerGroup parentLayer = sticker.layer.getParent();
                final int layerIndex = parentLayer.indexOfChild(sticker.layer);
                if (layerIndex > 0) {
                    postToRender(() -> moveLayerDown(parentLayer, sticker, layerIndex));
                }

                if (below != null) {
                    stickersLayout.swapStickerViews(view, findStickerView(below.id));
                }
            }
        });

        stickerView.setTouchCallback(new StickerView.TouchCallback() {
            private ClipBase downClip;
            private boolean downTouched;

            // Caps a blend material's area at clampArea of the layer's current width times height
            // after a scale gesture.
            private void updateMaxArea(Layer layer) {
                BlendLayer blend = (BlendLayer) layer;
                if (blend.getMaterial() != null) {
                    blend.getMaterial().setMaxArea(clampArea(layer.getWidth() * layer.getHeight()));
                }
            }

            // Applies the moved sticker's params to its clip and layer and hides the guide lines.
            @Override
            public void onStickerMoved(Sticker sticker) {
                updateLayerParams(sticker.layer, sticker.clip, sticker.params, null);
                if (listener != null) {
                    listener.showAssistLines(false, false, false, null);
                }
                stickerView.refreshLayout();
            }

            // A snapshot at touch down is compared with one at touch up, so each gesture records
            // at most one change, with type 0, and a tap that moves nothing records none.
            @Override
            public void onActionDown(Sticker sticker) {
                downTouched = true;
                downClip = sticker.clip.clone();
            }

            @Override
            public void onActionUp(Sticker sticker) {
                final ClipBase newClip = sticker.clip.clone();
                if (downClip != null && newClip != null
                        && !downClip.visibilityParams.area.equals(newClip.visibilityParams.area)
                        && listener.recordChange(downClip, newClip, 0)) {
                    notifyChanged();
                }
                if (listener != null) {
                    listener.showAssistLines(false, false, false, null);
                }
                stickerView.refreshLayout();
            }

            // Only blend layers get a new area cap; the guide lines are hidden either way.
            @Override
            public void onScaleTouched(Sticker sticker) {
                final Layer layer = sticker.layer;
                if (layer instanceof BlendLayer) {
                    postToRender(() -> updateMaxArea(layer));
                    markDirty();
                }
                if (listener != null) {
                    listener.showAssistLines(false, false, false, null);
                }
                stickerView.refreshLayout();
            }

            // The first transform after a touch down clears the down flag and records an event
            // only when dragCount is 3. Guides target the whole view for free stickers and the box
            // frame for boxes. Only boxes turn on the show flag when aligned or centered. Text
            // layers are marked for re-measuring, and the params are applied on every transform.
            @Override
            public void onTransform(Sticker sticker, boolean alignedH, boolean alignedV, boolean centered, int dragCount) {
                if (downTouched) {
                    if (dragCount == 3) {
                        EventTracker.track("\u7f16\u8f91\u9875\u9762", "\u56fe\u7247_\u7f16\u8f91/\u7f29\u653e");
                    }
                    downTouched = false;
                }
                if (listener != null) {
                    LineAssistView.AlignTarget guideTarget = new LineAssistView.AlignTarget(
                            new RectF(0, 0, textureView.getWidth(), textureView.getHeight()), 0);
                    boolean assistChanged;
                    if (sticker.clip instanceof ImageBoxClip) {
                        guideTarget = getGuideFor(sticker);
                        assistChanged = centered || alignedH || alignedV;
                    } else {
                        assistChanged = false;
                    }
                    listener.showAssistLines(centered || alignedH, centered || alignedV, assistChanged, guideTarget);
                }

                postToRender(() -> {
                    if (sticker.clip instanceof TextClip) {
                        Layer layer = sticker.layer;
                        if (layer instanceof TextLayer) {
                            ((TextLayer) layer).setLayoutDirty(true);
                        }
                    }
                });

                updateLayerParams(sticker.layer, sticker.clip, sticker.params, null);
            }
        });
        stickersLayout.addView(stickerView, index);
        return stickerView;
    }

    /**
     * Puts a bound image into a default box. While restoring, with params saved under the bound
     * clip's id, the saved params are reused; otherwise the image is fitted again. The shared
     * count goes down when the image is applied. Callers must have a clipHelper.
     */
    private void bindBoxImage(ImageBoxClip bindClip, StickerView stickerView, MediaMetadata bindMetadata,
                              ResultCallback<Integer> callback, int[] asyncCounter) {
        Pair<VisibilityParams, VisibilityParams> pair = clipHelper.getBoxParams(bindClip.id);
        if (clipHelper.isRestoring() && pair != null) {
            setBoxImage(stickerView, bindMetadata,
                    new VisibilityParams(pair.first),
                    new VisibilityParams(pair.second),
                    false, result -> callback.onResult(--asyncCounter[0]));
        } else {
            fitBoxImage(stickerView, bindMetadata, false, result -> callback.onResult(--asyncCounter[0]));
        }
        if (listener != null) {
            listener.onBoundImage(bindMetadata.filePath);
        }
    }

    /**
     * Scales the tree from the stored preview size to the target and stores the target as the new
     * size, cut to whole pixels. For example, going from 540x960 to 1080x1920 scales every layer
     * by 2.
     */
    private void resizeCanvas(float targetWidth, float targetHeight, boolean realtime) {
        if (project == null) {
            return;
        }

        float scaleX = targetWidth / project.prw;
        float scaleY = targetHeight / project.prh;

        project.prw = (int) targetWidth;
        project.prh = (int) targetHeight;

        scaleLayer(rootLayer, scaleX, scaleY, realtime);
    }

    /**
     * The fitted params are recorded as this box's defaults before any bound image replaces them.
     * With a single-box template, the helper lookup uses the helper's current index instead of the
     * box index. A restoring helper hands on the bound clip's id and crop. A bound design is
     * duplicated for this clip, and its image is copied to the new
     * design's path unless the paths already match. The box then loads that copy. A default bound
     * box, a non-box binding or a missing helper only finishes the count.
     */
    private void onDefaultBoxLoaded(ImageBoxClip clip, StickerView stickerView, Sticker sticker, Template template,
                                    ResultCallback<Integer> callback, int[] asyncCounter, Boolean result) {
        clip.initBox(new VisibilityParams(clip.getVisibilityParams()),
                new VisibilityParams(stickerView.getSticker().params));
        stickerView.setTargetAlignRotation(clip.defaultVisibilityParams.area.r);
        stickerView.setDefaultData(getGuideFor(sticker));
        if (clipHelper != null) {
            ClipBase bind = clipHelper.getBoxClip(template.boxCount == 1 ? clipHelper.getCurrentIndex() : clip.index);
            if (bind instanceof ImageBoxClip) {
                final ImageBoxClip bindClip = (ImageBoxClip) bind;
                if (clipHelper.isRestoring()) {
                    clip.id = bindClip.id;
                    clip.setCropRect(bindClip.getCropRect() == null ? null : bindClip.getCropRect().clone());
                }
                if (!bindClip.isDefault()) {
                    MediaMetadata mediaMetadata = bindClip.mediaMetadata;
                    ClipDesign clipDesign = bindClip.clipDesign;
                    ClipDesign design;
                    final MediaMetadata bindMetadata;
                    if (clipDesign != null && (design = clipDesign.duplicateDesign()) != null) {
                        design.clipId = clip.id;
                        String copyPath = design.getImagePath();
                        if (!copyPath.equals(mediaMetadata.filePath)) {
                            FileUtils.copyFile(mediaMetadata.filePath, copyPath);
                        }
                        design.saveDesignInfo();
                        clip.setClipDesign(design);
                        bindMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, copyPath);
                    } else {
                        bindMetadata = mediaMetadata;
                    }
                    ThreadUtils.post(() -> bindBoxImage(bindClip, stickerView, bindMetadata, callback, asyncCounter));
                } else {
                    callback.onResult(--asyncCounter[0]);
                }
            } else {
                callback.onResult(--asyncCounter[0]);
            }
        } else {
            callback.onResult(--asyncCounter[0]);
        }
    }

    /**
     * Appends the clip's layer as the parent's last child, so it draws above its siblings.
     */
    private Layer addLayer(LayerGroup parent, ClipBase clip) {
        return addLayerAt(parent, clip, parent.getChildCount());
    }

    /**
     * Posted from initTemplateClips. It creates and registers the box's view, selects it when its
     * number matches selectedIndex and attaches a sticker bound to the box layer. With shared init
     * pending, the placeholder is fitted into the group by fill mode: fill, scale to the whole
     * group, or fit by the mesh or image ratio. It is then scaled by placeHolderScale around its
     * center and shifted by the offset, and the result becomes the box default. If fit gives
     * 300x300 at (50,0) and the scale is 0.8, the rect becomes 240x240 at (80,30) plus the offset.
     */
    private void initBoxSticker(final ImageBoxClip clip, int boxIndex, ImageLayer imageLayer, CGPointF positionOffset,
                                final Template template, final ResultCallback<Integer> callback,
                                final int[] asyncCounter, Template.Element element, float sx, float sy) {
        final StickerView stickerView = createStickerView(clip, boxIndex);
        stickerViews.put(clip.index, stickerView);
        stickerView.setShowBorderAndIcon(false);

        if (clip.index == selectedIndex) {
            setSelectedStickerView(stickerView);
        }

        VisibilityParams finalParams = new VisibilityParams(clip.visibilityParams);
        final Sticker sticker = new Sticker(finalParams, clip, imageLayer);
        if (project.needInitFromShared) {
            // ImageBox 矩形等比缩放，并移动到中央
            AreaF groupArea = ((ClipGroup) clip.getParent()).visibilityParams.area;
            final MeshData meshData = clip.getMeshData();
            final MediaMetadata mediaMetadata = clip.defaultMediaMetadata;
            final BitmapFactory.Options options = BitmapUtils.decodeBounds(mediaMetadata.filePath, mediaMetadata.fileFrom);
            String fillMode = clip.fillMode;
            AspectFitUtils.FitRect fitRect;
            if (!fillMode.equals("fill")) {
                if (!fillMode.equals("scale")) {
                    if (meshData != null) {
                        fitRect = AspectFitUtils.fit(groupArea.w, groupArea.h, (float) meshData.originWidth / meshData.originHeight);
                    } else {
                        fitRect = AspectFitUtils.fit(groupArea.w, groupArea.h, (float) options.outWidth / options.outHeight);
                    }
                } else {
                    fitRect = new AspectFitUtils.FitRect(0, 0, groupArea.w, groupArea.h);
                }
            } else if (meshData != null) {
                fitRect = AspectFitUtils.fill(groupArea.w, groupArea.h, (float) meshData.originWidth / meshData.originHeight);
            } else {
                fitRect = AspectFitUtils.fill(groupArea.w, groupArea.h, (float) options.outWidth / options.outHeight);
            }

            float scale = clip.placeHolderScale;
            final float width = fitRect.width;
            final float newW = width * scale;
            final float newH = fitRect.height * scale;

            fitRect.x += (width - newW) / 2 + (positionOffset == null ? 0 : positionOffset.x());
            fitRect.y += (fitRect.height - newH) / 2 + (positionOffset == null ? 0 : positionOffset.y());

            fitRect.width = newW;
            fitRect.height = newH;

            VisibilityParams showParams = clip.getVisibilityParams();
            showParams.area.setSize(fitRect.width, fitRect.height);
            showParams.area.setPos(fitRect.x, fitRect.y);

            // Sticker coordinates are absolute, so the group's position is added to the rect,
            // which is relative to the group.
            AreaF stickerArea = sticker.params.area;
            stickerArea.x = groupArea.x + fitRect.x;
            stickerArea.y = groupArea.y + fitRect.y;
            stickerArea.setSize(fitRect.width, fitRect.height);
            clip.defaultVisibilityParams = new VisibilityParams(clip.getVisibilityParams());
            clip.defaultSticker = sticker.params;
        }

        // A default box with a non-zero default angle on a mesh material gets a rotation about the
        // mesh center as its crop matrix before the image is fitted.
        if (clip.isDefault()) {
            stickerView.setSticker(sticker);
            if (sticker.layer instanceof ImageLayer && !FloatUtil.isEqual(clip.defaultAngle, 0)) {
                Material material = ((ImageLayer) sticker.layer).getMaterial();
                if (material instanceof MeshLayer) {
                    MeshLayer meshLayer = (MeshLayer) material;
                    Matrix tempMatrix = new Matrix();
                    tempMatrix.setRotate(clip.defaultAngle, meshLayer.getWidth() / 2f, meshLayer.getHeight() / 2f);
                    float[] matrix = new float[9];
                    tempMatrix.getValues(matrix);
                    clip.setCropRect(new MatrixCropInfo(matrix));
                }
            }
            fitBoxImage(stickerView, clip.getMediaMetadata(), false,
                    result -> onDefaultBoxLoaded(clip, stickerView, sticker, template, callback, asyncCounter, result));
        } else {
            // A box that already has an image takes the params shared under its element id,
            // rescales them, and shifts them by minus the group origin so they become relative to
            // the group.
            if (project.needInitFromShared) {
                clip.visibilityParams.copyValue(project.shareVpMap.get(element.elementId));
                clip.updateClipParams(sx, sy);
                clip.visibilityParams.area.move(-((ClipGroup) clip.getParent()).visibilityParams.area.x,
                        -((ClipGroup) clip.getParent()).visibilityParams.area.y);
                finalParams = new VisibilityParams(clip.visibilityParams);
                sticker.setParams(finalParams);
            }

            // 设置图片与box的层级关系(box->image)的修正
            AreaF groupArea = ((ClipGroup) clip.getParent()).visibilityParams.area;
            VisibilityParams showParams = clip.getVisibilityParams();

            // The absolute sticker area is the group position plus the clip's position, with the
            // clip's size.
            AreaF stickerArea = finalParams.area;
            stickerArea.x = groupArea.x + showParams.area.x;
            stickerArea.y = groupArea.y + showParams.area.y;
            stickerArea.setSize(showParams.area.w, showParams.area.h);

            stickerView.setSticker(sticker);
            stickerView.setTargetAlignRotation(clip.defaultVisibilityParams.area.r);
            stickerView.setDefaultData(getGuideFor(sticker));

            // After the image is applied, only box 0 shows its border, and the count goes down.
            setBoxImage(stickerView, clip.getMediaMetadata(), showParams, finalParams, false, result -> {
                ThreadUtils.post(() -> stickerView.setShowBorderAndIcon(clip.index == 0));
                callback.onResult(--asyncCounter[0]);
            });
        }
    }

    /**
     * computeParams writes the new params into the clip on the caller's thread, so the clip is
     * current at once. The layer is synced later on the render thread, and the callback then gets
     * the params computed here.
     */
    private void updateLayerParams(Layer layer, ClipBase clip, VisibilityParams params,
                                   @Nullable ResultCallback<VisibilityParams> callback) {
        final VisibilityParams computedParams = computeParams(clip, params);
        postToRender(() -> applyLayerParams(layer, clip, callback, computedParams));
        markDirty();
    }

    /**
     * Group and text clips get container layers; any other clip gets an image layer with a
     * material from its class. Either way the layer is named and registered by clip id.
     */
    private Layer addLayerAt(LayerGroup parent, ClipBase clip, int index) {
        if (clip instanceof ClipGroup || clip instanceof TextClip) {
            return createGroupLayer(parent, clip, index, false);
        }
        final Layer newLayer = new ImageLayer(glContext, createMaterial(clip));
        syncLayer(newLayer, clip);
        newLayer.setName("" + clip.id);
        parent.addChild(index, newLayer);
        layerById.put(clip.id, newLayer);
        return newLayer;
    }

    private LayerGroup addGroupLayer(LayerGroup parent, ClipBase clip) {
        return createGroupLayer(parent, clip, parent.getChildCount(), false);
    }

    /**
     * Copies flip, opacity and rotation from a copy of the clip's params. Text layers are placed
     * through their content box with the pivot at its center. Other layers take position and size
     * with a centered pivot, so a 200x100 layer pivots at (100,50). Nothing happens without a
     * layer, clip or area.
     */
    private void syncLayer(final Layer layer, final ClipBase clip) {
        if (layer == null || clip == null) {
            return;
        }
        VisibilityParams visibilityParams = new VisibilityParams(clip.getVisibilityParams());
        AreaF showArea = visibilityParams.area;
        if (showArea == null) {
            return;
        }
        layer.setHFlip(visibilityParams.hFlip);
        layer.setVFlip(visibilityParams.vFlip);
        layer.setOpacity(visibilityParams.opacity);
        layer.setRotation(showArea.r());
        if (clip instanceof TextClip && layer instanceof TextLayer) {
            TextLayer textLayer = (TextLayer) layer;
            textLayer.setContentSize(showArea.w(), showArea.h());
            textLayer.setContentPosition(showArea.x(), showArea.y());
            textLayer.setPivot(textLayer.getContentCenterX(), textLayer.getContentCenterY());
        } else {
            layer.setPosition(showArea.x(), showArea.y());
            layer.setSize(showArea.w(), showArea.h());
            layer.setPivot(showArea.w() / 2f, showArea.h() / 2f);
        }
    }

    /**
     * Text clips get a text layer filled from a copy of their text data, frame groups get a
     * PlainLayer, and other groups a ContainerLayer. The layer is synced to the clip and
     * registered under its id.
     */
    private LayerGroup createGroupLayer(LayerGroup parent, ClipBase clip, int index, boolean clipFrame) {
        final ContainerLayer newLayer;
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            TextLayer textLayer = new TextLayer(glContext);
            newLayer = textLayer;
            TextHelper.apply(textLayer, textClip, new TextExtra(textClip.textExtra));
        } else if (clipFrame) {
            newLayer = new PlainLayer(glContext);
        } else {
            newLayer = new ContainerLayer(glContext);
        }
        syncLayer(newLayer, clip);
        newLayer.setName("" + clip.id);
        parent.addChild(index, newLayer);
        layerById.put(clip.id, newLayer);
        return newLayer;
    }

    /**
     * Render-thread half of applyBgImage. It updates the background clip and resizes it to fill
     * the group at the image's ratio, or to the full group when there is no image; only the size
     * changes, not the position. It then syncs the layer and builds a new material. Layers of
     * elements marked as back shadow are hidden while the background color is transparent. Without
     * a background pair nothing happens.
     */
    private void updateBgLayer(MediaMetadata clipImage, int bgColor, boolean noColor, boolean realtime) {
        final Pair<ImageBgClip, ImageLayer> pair = bgClipPair;
        if (pair == null) {
            return;
        }
        final ImageBgClip bgClip = pair.first;
        final ImageLayer imageLayer = pair.second;
        bgClip.setImageColor(clipImage, bgColor, noColor);
        AreaF clipArea = bgClip.visibilityParams.area;
        AreaF groupArea = ((ClipBase) bgClip.getParent()).visibilityParams.area;
        AspectFitUtils.FitRect fitRect;
        if (clipImage != null) {
            final BitmapFactory.Options options = BitmapUtils.decodeBounds(clipImage.filePath, clipImage.fileFrom);
            fitRect = AspectFitUtils.fill(groupArea.w, groupArea.h, (float) options.outWidth / options.outHeight);
        } else {
            fitRect = new AspectFitUtils.FitRect(0, 0, groupArea.w, groupArea.h);
        }
        clipArea.setSize(fitRect.width, fitRect.height);
        syncLayer(imageLayer, bgClip);
        imageLayer.setMaterial(createMaterial(bgClip));

        boolean transparent = bgClip.isTransparentColor();
        int count = project.template.elements.size();
        for (int j = 0; j < count; ++j) {
            Template.Element element = project.template.elements.get(j);
            if (element.isBackShadow) {
                ClipBase clipById = project.getClipByElementId(element.elementId);
                if (clipById != null) {
                    Layer layer = getLayer(clipById.id);
                    if (layer != null) {
                        layer.setVisible(!transparent);
                    }
                }
            }
        }

        ThreadUtils.post(listener::onMaterialUpdated);
        if (realtime) {
            notifyChanged();
        }
    }

    /**
     * Render-thread half of applyColorLayer for the widget at this index. A noColor request hides
     * the widget group and clears the filter. Otherwise the group is shown with the clip's blend
     * mode, or a no-color material when it has none. Sizing works as for the background. The
     * T-shirt layer then gets the updated clip.
     */
    private void updateColorLayer(int index, MediaMetadata clipImage, int bgColor, boolean noColor, boolean realtime) {
        if (colorClipPairs == null) {
            return;
        }
        Pair<ImageColorClip, ImageLayer> pair = colorClipPairs.get(index);
        if (pair == null) {
            return;
        }
        final ImageColorClip colorClip = pair.first;
        final ImageLayer imageLayer = pair.second;
        colorClip.setImageColor(clipImage, bgColor, noColor);
        LayerGroup parentLayer = imageLayer.getParent();
        parentLayer.setClipEnabled(false);
        if (noColor) {
            parentLayer.setVisible(false);
            imageLayer.setFilter(null);
        } else {
            parentLayer.setVisible(true);
            if (colorClip.getBlendMode() != null) {
                imageLayer.setFilter(new BlendModeWrapper(colorClip.getBlendMode()));
            } else {
                imageLayer.setFilter(new NoColorMaterial());
            }
        }

        AreaF clipArea = colorClip.visibilityParams.area;
        AreaF groupArea = ((ClipBase) colorClip.getParent()).visibilityParams.area;
        AspectFitUtils.FitRect fitRect;
        if (clipImage != null) {
            final BitmapFactory.Options options = BitmapUtils.decodeBounds(clipImage.filePath, clipImage.fileFrom);
            fitRect = AspectFitUtils.fill(groupArea.w, groupArea.h, (float) options.outWidth / options.outHeight);
        } else {
            fitRect = new AspectFitUtils.FitRect(0, 0, groupArea.w, groupArea.h);
        }
        clipArea.setSize(fitRect.width, fitRect.height);
        syncLayer(imageLayer, colorClip);
        imageLayer.setMaterial(createMaterial(colorClip));

        ThreadUtils.post(listener::onMaterialUpdated);
        if (realtime) {
            notifyChanged();
        }

        if (tShirtLayer != null) {
            tShirtLayer.updateColorClip(colorClip);
        }
    }

    private LayerGroup addFrameLayer(LayerGroup parent, ClipBase clip) {
        return createGroupLayer(parent, clip, parent.getChildCount(), true);
    }

    /**
     * Render-thread half of setAdjust; a null adjust becomes a default Adjust. When a binding
     * already has an adjust clip and layer they are reused. Otherwise the project creates an
     * adjust aid over the whole canvas, and its layer goes at stickerLayer's index, just below the
     * stickers. That new binding is stored under selectedIndex. The adjust goes to both the clip
     * and an AdjustMaterial filter, and the callback gets the layer, which may be null.
     */
    private void applyAdjust(final Triple<ImageClip, ClipBase, ImageLayer> triple, Adjust adjust,
                             @Nullable ResultCallback<Layer> callback, boolean realtime) {
        ImageClip imageClip = triple.first;
        if (adjust == null) {
            adjust = new Adjust();
        }
        ClipBase clip;
        ImageLayer content;
        if (triple.second != null && triple.third != null) {
            clip = triple.second;
            content = triple.third;
            if (content.getFilter() == null) {
                content.setFilter(new AdjustMaterial());
            }
        } else {
            MediaMetadata clipImage = new MediaMetadata(MediaType.STATIC_IMAGE, imageClip.getMediaMetadata().filePath);
            clip = project.createBgAdjustAid(clipImage, selectedIndex, adjust);
            clip.updateClipParams(0, 0, project.prw, project.prh);
            int addIndex = rootLayer.indexOfChild(stickerLayer);
            final Layer addLayer = addLayerAt(rootLayer, clip, addIndex);
            if (addLayer instanceof ImageLayer) {
                content = (ImageLayer) addLayer;
                content.setFilter(new AdjustMaterial());
                if (project.template instanceof ModelTemplate) {
                    if (tShirtLayer == null || !tShirtLayer.attachAdjustLayer(content)) {
                        content.setMaterial(new ColorMaterial(Color.TRANSPARENT));
                        content.setVisible(false);
                    }
                }
            } else {
                content = null;
            }
            imageClipBindings.put(selectedIndex, Triple.of(imageClip, clip, content));
        }
        clip.setAdjust(adjust);
        if (content != null && content.getFilter() != null && content.getFilter() instanceof AdjustMaterial) {
            ((AdjustMaterial) content.getFilter()).setAdjust(adjust);
        }

        if (callback != null) {
            callback.onResult(content);
        }

        if (realtime) {
            notifyChanged();
        }
    }

    /**
     * Showing the original saves a non-default background and resets it to its default mask;
     * restoring reapplies the saved state once and clears it.
     */
    private void toggleBgOriginal(boolean original) {
        final Pair<ImageBgClip, ImageLayer> pairBg = bgClipPair;
        if (pairBg != null) {
            final ImageBgClip bgClip = pairBg.first;
            if (original) {
                if (bgClip.isDefault()) {
                    return;
                }
                savedBgState = Triple.of(bgClip.getMediaMetadata(), bgClip.getColor(), bgClip.isNoColor());
                setBgDefault(true, false);
            } else {
                Triple<MediaMetadata, Integer, Boolean> saved = savedBgState;
                if (saved == null) {
                    return;
                }
                applyBgImage(saved.first, saved.second.intValue(), savedBgState.third.booleanValue(), false);
                savedBgState = null;
            }
        }
    }

    /**
     * Showing the original saves each non-default widget color and resets it; restoring reapplies
     * every saved entry by widget index and clears the map.
     */
    private void toggleColorOriginal(boolean original) {
        if (colorClipPairs != null) {
            if (original) {
                savedColorStates = new HashMap<>();
                for (Map.Entry<Integer, Pair<ImageColorClip, ImageLayer>> entry : colorClipPairs.entrySet()) {
                    final ImageColorClip colorClip = entry.getValue().first;
                    if (colorClip.isDefault()) {
                        continue;
                    }
                    savedColorStates.put(entry.getKey(), Triple.of(colorClip.getMediaMetadata(),
                            colorClip.getColor(), Boolean.FALSE));
                    setColorDefaultAt(true, false, colorClip.index);
                }
            } else {
                Map<Integer, Triple<MediaMetadata, Integer, Boolean>> saved = savedColorStates;
                if (saved == null) {
                    return;
                }
                for (Map.Entry<Integer, Triple<MediaMetadata, Integer, Boolean>> entry : saved.entrySet()) {
                    Triple<MediaMetadata, Integer, Boolean> value = entry.getValue();
                    if (value != null) {
                        applyColorLayer(value.first, value.second, value.third, entry.getKey().intValue(), false);
                    }
                }
                savedColorStates = null;
            }
        }
    }

    /**
     * Sizes the new text clip by measuring the text and fitting that size inside the canvas, then
     * adds and selects its sticker; the result is null without a render thread.
     */
    @Nullable
    public StickerView addTextSticker(TextExtra textExtra, @Nullable ResultCallback<Layer> callback) {
        // 调整框大小
        SizeF[] size = TextHelper.measure(textExtra);
        ClipBase clip = project.createTextSticker(textExtra);
        final AspectFitUtils.FitRect fit = AspectFitUtils.fitInside(project.prw, project.prh,
                size[0].getWidth(), size[0].getHeight());
        clip.updateClipParams(fit.x, fit.y, fit.width, fit.height);
        final StickerView stickerView = addSticker(clip, callback);
        setSelectedStickerView(stickerView);
        return stickerView;
    }

    /**
     * Box stickers are never removed. They lose their design and crop, return to their default
     * media and params, and record type 1 with the clone's params and media set to the defaults.
     * Other stickers leave the layout and the sticker group, their layer is removed on the render
     * thread, and the deletion is recorded as the old clone paired with null. A deleted selection
     * is cleared.
     */
    public void deleteSticker(StickerView stickerView, boolean record) {
        final Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        final Layer layer = sticker.layer;
        if (clip instanceof TextClip) {
            EventTracker.track("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u5220\u9664");
        } else if (clip instanceof DoodleClip) {
            EventTracker.track("\u7f16\u8f91\u9875\u9762", "\u6d82\u9e26_\u5220\u9664");
        } else if (clip instanceof ImageClip) {
            EventTracker.track("\u7f16\u8f91\u9875\u9762", "\u6dfb\u52a0\u56fe\u7247_\u5220\u9664");
        }
        if (clip instanceof ImageBoxClip) {
            ImageBoxClip boxClip = (ImageBoxClip) sticker.clip;
            ImageBoxClip oldClip = boxClip.clone();
            boxClip.setClipDesign(null);
            boxClip.setCropRect(null);
            applyBoxImage(stickerView, boxClip.defaultMediaMetadata,
                    boxClip.defaultVisibilityParams, boxClip.defaultSticker, true);
            if (record) {
                ImageBoxClip newClip = boxClip.clone();
                if (oldClip != null && newClip != null) {
                    newClip.visibilityParams = newClip.defaultVisibilityParams;
                    newClip.mediaMetadata = newClip.defaultMediaMetadata;
                    listener.recordChange(oldClip, newClip, 1);
                }
            }
            stickerView.setShowBorderAndIcon(false);
        } else {
            if (record) {
                listener.recordChange(sticker.clip.clone(), null, 1);
            }
            stickersLayout.removeView(stickerView);
            project.clipStickers.removeChild(sticker.clip);
            postToRender(() -> {
                if (layer != null) {
                    layer.removeFromParent(true);
                }
            });
        }
        if (stickerView == selectedStickerView) {
            setSelectedStickerView(null);
        }
        markDirty();
        listener.onStickerDeleted(stickerView);
    }

    public void applyBoxImage(final StickerView stickerView, MediaMetadata mediaMetadata, VisibilityParams vp,
                              VisibilityParams sp, boolean realtime) {
        setBoxImage(stickerView, mediaMetadata, vp, sp, realtime, null);
    }

    public Triple<ImageClip, ClipBase, ImageLayer> getCurrentAdjustBinding() {
        return getAdjustBinding(selectedIndex);
    }

    /**
     * The caller's params are copied, so the caller's objects are not shared with the clip. The
     * clip takes vp as its own params and new media, the sticker takes sp, and applyStickerParams
     * then updates the layer and rebuilds the material. A null view does nothing, and the callback
     * is not called.
     */
    public void setBoxImage(final StickerView stickerView, MediaMetadata mediaMetadata, VisibilityParams vp,
                            VisibilityParams sp, boolean realtime, @Nullable ResultCallback<Boolean> callback) {
        if (stickerView == null) {
            return;
        }
        final Sticker sticker = stickerView.getSticker();
        VisibilityParams visibilityParams = new VisibilityParams(vp);
        VisibilityParams customParams = new VisibilityParams(sp);
        computeParams(sticker.clip, customParams);

        final ImageClip imageClip = (ImageClip) sticker.clip;
        imageClip.setMediaMetadata(mediaMetadata);
        imageClip.visibilityParams = visibilityParams;
        final ImageLayer imageLayer = (ImageLayer) sticker.layer;
        applyStickerParams(stickerView, imageLayer, imageClip, customParams,
                realParams -> applyImageLayer(imageLayer, imageClip, callback, realtime, realParams));
    }

    public Triple<ImageClip, ClipBase, ImageLayer> getAdjustBinding(int index) {
        return imageClipBindings.get(index);
    }

    /**
     * Fits media into a box or sticker and then calls setBoxImage. A default box is fitted like
     * initBoxSticker's placeholder. A non-default box, or a plain image sticker, fits into the
     * group area or the clip's own area. Mesh media is fitted with no scale; other media is fitted
     * on model templates and filled elsewhere, and boxes then grow 4% about the center. A 100x50
     * result becomes 104x52 with x moved by -2 and y by -1. Only the clip's size is written, and
     * the sticker area is the area origin plus the fitted rect.
     */
    public void fitBoxImage(StickerView stickerView, MediaMetadata mediaMetadata, boolean realtime,
                            @Nullable ResultCallback<Boolean> callback) {
        Sticker sticker = stickerView.getSticker();
        ImageClip clip = (ImageClip) sticker.clip;
        boolean isBox = clip instanceof ImageBoxClip;
        clip.setMediaMetadata(mediaMetadata);
        final BitmapFactory.Options options = BitmapUtils.decodeBounds(mediaMetadata.filePath, mediaMetadata.fileFrom);
        AreaF area = ((ClipGroup) clip.getParent()).visibilityParams.area;
        AspectFitUtils.FitRect fitRect;
        if (isBox && clip.isDefault()) {
            ImageBoxClip boxClip = (ImageBoxClip) clip;
            MeshData meshData = clip.getMeshData();
            String fillMode = boxClip.fillMode;
            if (!fillMode.equals("fill")) {
                if (!fillMode.equals("scale")) {
                    if (meshData != null) {
                        fitRect = AspectFitUtils.fit(area.w, area.h, (float) meshData.originWidth / meshData.originHeight);
                    } else {
                        fitRect = AspectFitUtils.fit(area.w, area.h, (float) options.outWidth / options.outHeight);
                    }
                } else {
                    fitRect = new AspectFitUtils.FitRect(0, 0, area.w, area.h);
                }
            } else if (meshData != null) {
                fitRect = AspectFitUtils.fill(area.w, area.h, (float) meshData.originWidth / meshData.originHeight);
            } else {
                fitRect = AspectFitUtils.fill(area.w, area.h, (float) options.outWidth / options.outHeight);
            }
            float scale = boxClip.placeHolderScale;
            float width = fitRect.width;
            float newW = width * scale;
            float newH = fitRect.height * scale;
            CGPointF positionOffset = boxClip.positionOffset;
            fitRect.x += (width - newW) / 2 + (positionOffset == null ? 0 : positionOffset.x());
            fitRect.y += (fitRect.height - newH) / 2 + (positionOffset != null ? positionOffset.y() : 0);
            fitRect.width = newW;
            fitRect.height = newH;
        } else {
            if (!isBox) {
                area = clip.visibilityParams.area;
            }
            MeshData meshData = clip.getMeshData();
            if (meshData != null) {
                fitRect = AspectFitUtils.fit(area.w, area.h, (float) meshData.originWidth / meshData.originHeight);
                float width = fitRect.width;
                float newW = width * 1.0F;
                float height = fitRect.height;
                float newH = 1.0F * height;
                fitRect.x += (width - newW) / 2;
                fitRect.y += (height - newH) / 2;
                fitRect.width = newW;
                fitRect.height = newH;
            } else {
                if (project.template instanceof ModelTemplate) {
                    fitRect = AspectFitUtils.fit(area.w, area.h, (float) options.outWidth / options.outHeight);
                } else {
                    fitRect = AspectFitUtils.fill(area.w, area.h, (float) options.outWidth / options.outHeight);
                }
                if (isBox) {
                    float width = fitRect.width;
                    float newW = width * 1.04F;
                    float height = fitRect.height;
                    float newH = 1.04F * height;
                    fitRect.x += (width - newW) / 2;
                    fitRect.y += (height - newH) / 2;
                    fitRect.width = newW;
                    fitRect.height = newH;
                }
            }
        }
        VisibilityParams visibilityParams = clip.getVisibilityParams();
        visibilityParams.area.setSize(fitRect.width, fitRect.height);
        AreaF stickerArea = sticker.params.area;
        stickerArea.x = area.x + fitRect.x;
        stickerArea.y = area.y + fitRect.y;
        stickerArea.setSize(fitRect.width, fitRect.height);
        setBoxImage(stickerView, mediaMetadata, visibilityParams, sticker.params, realtime, callback);
    }

    public void replaceImage(StickerView stickerView, String path, int from, boolean realtime) {
        replaceBoxImage(stickerView, path, from, realtime, null);
    }

    @Nullable
    public StickerView getSelectedStickerView() {
        return selectedStickerView;
    }

    /**
     * A path that is no file is refused; the replacement is recorded as a clip change.
     */
    public void replaceBoxImage(StickerView stickerView, String path, int from, boolean realtime,
                                ResultCallback<Boolean> callback) {
        // The image is checked on disk before anything changes, so a missing file leaves the box
        // and the history as they were.
        if (path == null || !new File(path).exists()) {
            ToastUtils.show(R.string.Image_not_found);
            return;
        }
        // The clone taken before fitting and the one taken after make up the recorded replace of
        // type 1.
        ClipBase oldClip = stickerView.getSticker().clip.clone();
        fitBoxImage(stickerView, new MediaMetadata(MediaType.STATIC_IMAGE, path, from), realtime, callback);
        listener.recordChange(oldClip, stickerView.getSticker().clip.clone(), 1);
        setSelectedStickerView(stickerView);
        stickerView.setShowBorderAndIcon(true);
    }

    /**
     * Multiplies the template duration by one million: a duration of 5 gives 5,000,000 µs.
     */
    public long getDurationUs() {
        return project.template.duration * 1000000L;
    }

    @Nullable
    public ImageBgClip getBgClip() {
        return bgClipPair == null ? null : bgClipPair.first;
    }

    /**
     * Hides or shows every sticker overlay except boxes, with the matching layers changed on the
     * render thread.
     */
    public void setStickersVisible(boolean visible) {
        int childCount = stickersLayout.getChildCount();
        for (int j = 0; j < childCount; j++) {
            final View childAt = stickersLayout.getChildAt(j);
            if (childAt instanceof StickerView) {
                StickerView stickerView = (StickerView) childAt;
                final Sticker sticker = stickerView.getSticker();
                if (!(sticker.clip instanceof ImageBoxClip)) {
                    stickerView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    postToRender(() -> sticker.layer.setVisible(visible));
                    markDirty();
                }
            }
        }
    }

    /**
     * Returns the color clip for the selected index, or null when that widget does not exist.
     */
    @Nullable
    public ImageColorClip getColorClip() {
        return colorClipPairs != null && colorClipPairs.get(selectedIndex) != null
                ? colorClipPairs.get(selectedIndex).first : null;
    }

    /**
     * The capture runs on the render thread, and the callback gets the bitmap, or null, only after
     * the canvas is back at its old size.
     */
    public void takeScreenshot(float width, float height, ResultCallback<Bitmap> callback) {
        postToRender(() -> requestScreenshot(callback, width, height));
        markDirty();
    }

    @Nullable
    public Layer getLayer(int id) {
        return layerById.get(id);
    }

    /**
     * A new surface replaces the old one and gets a new controller; any old surface is released
     * first.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        Logger.info(TAG, "onSurfaceTextureAvailable: " + width + "," + height);
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(texture);
        this.renderThread = new PreviewController(this, null);
        this.renderThread.setPreviewSurface(this.surface, width, height);
    }

    /**
     * Detaches the listener, clears the preview surface and releases the controller; returning
     * true lets the TextureView release the SurfaceTexture itself.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        Logger.info(TAG, "onSurfaceTextureDestroyed: ");
        if (this.surface != null) {
            this.surface.release();
        }
        if (renderThread != null) {
            renderThread.removeListener(playbackListener);
            renderThread.setPreviewSurface(null, 0, 0);
            renderThread.release();
        }
        renderThread = null;
        return true;
    }

    /**
     * The guide target of the selected box, or null when no box view has the selected index.
     */
    public LineAssistView.AlignTarget getSelectedAlignTarget() {
        StickerView stickerView = getCurrentBoxView();
        if (stickerView != null) {
            return getGuideFor(stickerView.getSticker());
        }
        return null;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        Logger.info(TAG, "onSurfaceTextureSizeChanged: " + width + "," + height);
        if (renderThread != null) {
            renderThread.setPreviewSurface(surface, width, height);
        }
    }

    /**
     * The target area is the box group's outer rect, taken from its shown params when those exist;
     * if the parent is not a group the target keeps its default area.
     */
    public LineAssistView.AlignTarget getBoxAlignTarget(ImageBoxClip clip) {
        LineAssistView.AlignTarget target = new LineAssistView.AlignTarget();
        if (clip.getParent() instanceof ClipGroup) {
            ClipBase group = (ClipGroup) clip.getParent();
            AreaF area;
            if (group.getShowVisibilityParams() != null) {
                area = group.getShowVisibilityParams().area;
            } else {
                area = group.getVisibilityParams().area;
            }
            target.area = new RectF(area.outX, area.outY, area.outX + area.outW, area.outY + area.outH);
        }
        return target;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public LineAssistView.AlignTarget getGuideFor(Sticker sticker) {
        if (sticker.clip instanceof ImageBoxClip) {
            return getBoxAlignTarget((ImageBoxClip) sticker.clip);
        }
        return null;
    }

    /**
     * Returns the playhead time in µs after pausing, or 0 for a static template or when there is
     * no controller.
     */
    public long pausePlayback() {
        if (!project.isAnimated) {
            return 0L;
        }
        if (renderThread != null) {
            renderThread.pause();
            return renderThread.getCurrentTime();
        }
        return 0L;
    }

    /**
     * The box group's rect in canvas coordinates, or null when the box has no group parent.
     */
    public RectF getBoxRect(ImageBoxClip clip) {
        RectF rect = null;
        if (clip.getParent() instanceof ClipGroup) {
            AreaF area = ((ClipGroup) clip.getParent()).getVisibilityParams().area;
            rect = new RectF(area.x, area.y, area.x + area.w, area.y + area.h);
        }
        return rect;
    }

    /**
     * Plays from startUs to the full duration in µs, and only when the template is animated and
     * the renderer is ready.
     */
    public void startPlayback(long startUs) {
        if (!project.isAnimated) {
            return;
        }
        if (renderThread != null && renderThread.isRendererReady()) {
            renderThread.startPlayback(startUs, 1000000L * project.template.duration, 50, 0L, 0L, false);
        }
    }

    @Nullable
    public StickerView getCurrentBoxView() {
        return stickerViews.get(selectedIndex);
    }

    /**
     * The reset and rebuild run on the render thread; the callback runs there before the rebuild.
     */
    public void reset(ResetCallback callback) {
        if (rootLayer == null) {
            return;
        }
        postToRender(() -> resetOnRender(callback));
    }

    /**
     * Returns a copy of the clip's params moved into canvas coordinates: a clip at (10,20) in a
     * group at (100,200) gives (110,220).
     */
    public VisibilityParams getAbsoluteParams(ClipBase clip) {
        VisibilityParams groupParams = getParentParams(clip);
        VisibilityParams vParams = new VisibilityParams(clip.visibilityParams);
        if (groupParams != null) {
            AreaF groupArea = groupParams.area;
            vParams.area.setPos(clip.visibilityParams.area.x() + groupArea.x(),
                    clip.visibilityParams.area.y() + groupArea.y());
        } else {
            vParams.area.setPos(clip.visibilityParams.area.x(), clip.visibilityParams.area.y());
        }
        return vParams;
    }

    /**
     * Called after each edit; it also asks the controller, when there is one, to reseek so the
     * frame is drawn again.
     */
    public void markDirty() {
        dirty = true;
        if (renderThread != null) {
            renderThread.reseek();
        }
    }

    /**
     * Linear scan of the layout's children by clip id; null when no overlay matches.
     */
    @Nullable
    public StickerView findStickerView(int id) {
        int childCount = stickersLayout.getChildCount();
        for (int j = 0; j < childCount; j++) {
            final View childAt = stickersLayout.getChildAt(j);
            if (childAt instanceof StickerView) {
                StickerView stickerView = (StickerView) childAt;
                if (stickerView.getSticker().clip.id == id) {
                    return stickerView;
                }
            }
        }
        return null;
    }

    /**
     * Ignores non-brush clips. It applies the area and rotation to the clip, points it at the new
     * image, refreshes the sticker and view, and posts the layer update.
     */
    public void updateBrushByParams(String path, VisibilityParams params, StickerView stickerView, boolean realtime) {
        Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        if (!(clip instanceof BrushClip)) {
            return;
        }
        BrushClip brushClip = (BrushClip) clip;
        AreaF area = params.area;
        brushClip.updateClipParams(area.x, area.y, area.w, area.h, area.r);
        brushClip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));
        sticker.setParams(new VisibilityParams(brushClip.visibilityParams));
        stickerView.setSticker(sticker);
        postToRender(() -> applyBrushParams(sticker, brushClip, realtime));
        markDirty();
    }

    /**
     * Tasks are dropped, not queued, while there is no controller or its renderer is not ready.
     */
    public void postToRender(Runnable runnable) {
        if (renderThread != null && renderThread.isRendererReady()) {
            renderThread.postGlTask(runnable);
        }
    }

    /**
     * Like updateBrushByParams, but the rect sets the area with a rotation of 0.
     */
    public void updateBrushByRect(String path, final AspectFitUtils.FitRect rect, StickerView stickerView,
                                  boolean realtime) {
        Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        if (!(clip instanceof BrushClip)) {
            return;
        }
        BrushClip brushClip = (BrushClip) clip;
        brushClip.updateClipParams(rect.x, rect.y, rect.width, rect.height, 0);
        brushClip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));
        sticker.setParams(new VisibilityParams(brushClip.visibilityParams));
        stickerView.setSticker(sticker);
        postToRender(() -> applyBrushRect(sticker, brushClip, realtime));
        markDirty();
    }

    /**
     * The clip keeps its own copy of the crop. The layer's crop points change on the render thread
     * only for a mesh material, and a null crop clears them.
     */
    public void setCrop(MediaClip img, ImageLayer layer, @Nullable MatrixCropInfo crop, boolean realtime) {
        img.setCropRect(crop == null ? null : crop.clone());
        postToRender(() -> {
            if (layer.getMaterial() instanceof MeshLayer) {
                ((MeshLayer) layer.getMaterial()).setCropPoints(crop == null ? null : crop.values);
                layer.refresh();
            }
        });
        markDirty();
    }

    /**
     * Applies the crop only when the view's layer is an image layer and its clip is a media clip.
     */
    public void setStickerCrop(StickerView stickerView, @Nullable MatrixCropInfo crop) {
        if (stickerView != null) {
            Sticker sticker = stickerView.getSticker();
            Layer layer = sticker.layer;
            if (layer instanceof ImageLayer) {
                ClipBase clip = sticker.clip;
                if (clip instanceof MediaClip) {
                    setCrop((MediaClip) clip, (ImageLayer) layer, crop, false);
                }
            }
        }
    }

    /**
     * Updates the doodle clip with the area, rotation and new image, then posts the layer update;
     * the clip is assumed to be a doodle.
     */
    public void updateDoodleByParams(String path, VisibilityParams params, StickerView stickerView, boolean realtime) {
        Sticker sticker = stickerView.getSticker();
        DoodleClip clip = (DoodleClip) sticker.clip;
        AreaF area = params.area;
        clip.updateClipParams(area.x, area.y, area.w, area.h, area.r);
        clip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));
        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);
        postToRender(() -> applyDoodleParams(sticker, clip, realtime));
        markDirty();
    }

    /**
     * Same as updateDoodleByParams, but the rect sets the area with a rotation of 0.
     */
    public void updateDoodleByRect(String path, final AspectFitUtils.FitRect rect, StickerView stickerView,
                                   boolean realtime) {
        Sticker sticker = stickerView.getSticker();
        DoodleClip clip = (DoodleClip) sticker.clip;
        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height, 0);
        clip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));
        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);
        postToRender(() -> applyDoodleRect(sticker, clip, realtime));
        markDirty();
    }

    public boolean isPlayerReady() {
        return renderThread != null && renderThread.isRendererReady();
    }

    /**
     * Fits the new image's ratio into half the canvas and keeps the center: a 200x100 area at
     * (50,50) that becomes 100x100 moves to (100,50), so its center stays at (150,100).
     */
    public void replaceStickerImage(String path, StickerView stickerView, boolean realtime) {
        MediaMetadata newImage = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        AspectFitUtils.FitRect fit = AspectFitUtils.fit(project.prw / 2f, project.prh / 2f,
                (float) newImage.fixedW() / newImage.fixedH());
        Sticker sticker = stickerView.getSticker();
        ImageClip clip = (ImageClip) sticker.clip;
        // 重设宽高，中心点不变
        AreaF area = clip.visibilityParams.area;
        area.x += (area.w - fit.width) / 2;
        area.y += (area.h - fit.height) / 2;
        area.setSize(fit.width, fit.height);
        clip.setMediaMetadata(newImage);
        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);
        postToRender(() -> applyStickerImage(sticker, clip, realtime));
        markDirty();
    }

    public boolean isPlaying() {
        if (project.isAnimated) {
            if (renderThread != null) {
                return renderThread.isPlaying();
            }
        }
        return false;
    }

    /**
     * Does nothing when the view's clip is null; the text itself is applied on the render thread.
     */
    public void updateText(TextExtra extra, StickerView stickerView, boolean realtime) {
        final Sticker sticker = stickerView.getSticker();
        final TextClip textClip = (TextClip) sticker.clip;
        if (textClip == null) {
            return;
        }
        postToRender(() -> applyText(sticker, textClip, extra, stickerView, realtime));
        markDirty();
    }

    /**
     * Receives the frame cache, creates the root at the view's size, and builds the whole tree.
     */
    @Override
    public void init(EglCore eglCore, FrameCache cache) {
        glContext = cache;
        rootLayer = new ContainerLayer(cache);
        rootLayer.setSize(textureView.getWidth(), textureView.getHeight());
        rootLayer.setName("Root");
        rebuildAll();
    }

    /**
     * Seeks to 0 and starts playback from there when the template is animated.
     */
    public void resetPlayback() {
        if (renderThread != null) {
            renderThread.seekTo(0L);
        }
        startPlayback(0L);
    }

    /**
     * True once init has created the root and until release drops it.
     */
    @Override
    public boolean isReady() {
        return rootLayer != null;
    }

    /**
     * Copies the current background, color clips and box clips to the helper. A map with a single
     * entry is saved under the helper's current index, a larger one under its own keys. Box params
     * are saved by clip id, and the selected index only when there is not exactly one box.
     */
    public void saveToHelper() {
        if (clipHelper == null) {
            return;
        }
        if (bgClipPair != null) {
            clipHelper.setBgClip(bgClipPair.first);
        }
        if (colorClipPairs != null) {
            for (Map.Entry<Integer, Pair<ImageColorClip, ImageLayer>> item : colorClipPairs.entrySet()) {
                Pair<ImageColorClip, ImageLayer> value = item.getValue();
                if (colorClipPairs.size() == 1) {
                    clipHelper.setColorClip(clipHelper.getCurrentIndex(), value.first);
                } else {
                    clipHelper.setColorClip(item.getKey().intValue(), value.first);
                }
            }
        }
        if (stickerViews != null) {
            for (Map.Entry<Integer, StickerView> item : stickerViews.entrySet()) {
                Sticker sticker = item.getValue().getSticker();
                ClipBase clip = sticker.clip;
                if (stickerViews.size() == 1) {
                    clipHelper.setBoxClip(clipHelper.getCurrentIndex(), clip);
                } else {
                    clipHelper.setBoxClip(item.getKey().intValue(), clip);
                }
                clipHelper.setBoxParams(clip.id, new VisibilityParams(clip.visibilityParams),
                        new VisibilityParams(sticker.params));
            }
        }
        if (stickerViews != null && stickerViews.size() != 1) {
            clipHelper.setCurrentIndex(selectedIndex);
        }
    }

    /**
     * Releases the layer tree; frames stop drawing, and the overlays are removed on the layout's
     * thread.
     */
    @Override
    public void release(EglCore eglCore, FrameCache cache) {
        if (rootLayer != null) {
            rootLayer.release();
            rootLayer = null;
        }
        ready = false;
        stickersLayout.post(stickersLayout::removeAllStickers);
    }

    @Override
    public void onPlay(long presentationTimeUs) {
    }

    @Override
    public void renderFrame(EglCore eglCore, FrameCache cache, RenderState renderState, long timeUs, boolean isPlaying) {
        // Before loading ends, nothing is drawn.
        if (!ready) {
            return;
        }

        // A pending screenshot replaces the on-screen draw for this frame. The tree is rendered
        // into one offscreen buffer, then copied through a ScreenshotRenderer into a second buffer, and the
        // bitmap is read back from that one. Any failure leaves screenshot null. The callback
        // still runs exactly once and is then cleared, so a caller always gets an answer, which
        // may be null.
        if (screenshotCallback != null) {
            final int w = project.prw;
            final int h = project.prh;
            Bitmap screenshot = null;
            try {
                final RenderFrame framebuffer = cache.acquire(1, w, h);
                if (framebuffer == null) {
                    throw new NullPointerException("acquire FrameBuffer fb null");
                }
                framebuffer.bind();
                GlUtils.clearColor(Color.TRANSPARENT);
                framebuffer.clear();
                rootLayer.render(framebuffer);
                final RenderFrame framebufferSave = cache.acquire(1, w, h);
                if (framebufferSave == null) {
                    throw new NullPointerException("acquire FrameBuffer fbRet null");
                }
                framebufferSave.bind();
                GlUtils.clearColor(Color.TRANSPARENT);
                framebufferSave.clear();
                ScreenshotRenderer drawer = new ScreenshotRenderer();
                drawer.init();
                drawer.setViewport(0, 0, w, h);
                drawer.begin();
                drawer.draw(drawer.getInputSlot(), framebuffer.textureId());
                drawer.getTarget().bind().draw();
                drawer.setOutput(framebufferSave);
                screenshot = framebufferSave.toBitmap();
                cache.recycle(framebuffer);
                cache.recycle(framebufferSave);
                drawer.end();
                drawer.destroy();
            } catch (Throwable e) {
                Log.e(TAG, "render screenShot: ", e);
            }
            screenshotCallback.onResult(screenshot);
            screenshotCallback = null;
            return;
        }

        if (project.isAnimated) {
            // 用于处理动效相关逻辑
            if (animateTemplateLayer != null) {
                // The animated layer is drawn only during playback or when a seek is pending;
                // any other frame falls back to the static templateLayer. When the
                // animated path is taken, templateLayer is hidden but still passed to renderFrame
                // as the source. It is invalidated first so that source is redrawn.
                if (!isPlaying && !seekPending) {
                    templateLayer.setVisible(true);
                    animateTemplateLayer.setVisible(false);
                } else {
                    seekPending = false;
                    templateLayer.setVisible(false);
                    templateLayer.invalidate();
                    animateTemplateLayer.setVisible(true);
                    animateTemplateLayer.renderFrame(templateLayer, timeUs);
                }
            } else if (tShirtLayer != null) {
                templateLayer.setVisible(false);
                templateLayer.invalidate();
                tShirtLayer.setVisible(true);
                tShirtLayer.renderFrame(templateLayer, timeUs);
            }
        }

        // The normal frame draws the whole tree into the render state, then renderCallback is
        // told.
        rootLayer.render(renderState);
        if (renderCallback != null) {
            renderCallback.onResult(Boolean.TRUE);
        }
    }

    /**
     * Pauses, seeks, and flags the next animated frame to be drawn even while paused; static
     * templates ignore it.
     */
    public void seekTo(long seekTime) {
        if (!project.isAnimated) {
            return;
        }
        seekPending = true;
        if (renderThread != null) {
            renderThread.pause();
            renderThread.seekTo(seekTime);
        }
    }

    public void setRootVisible(boolean visible, ResultCallback<Boolean> callback) {
        postToRender(() -> applyRootVisible(visible, callback));
        markDirty();
    }

    /**
     * The old selection loses its border; the new view's border is not changed here.
     */
    public void setSelectedStickerView(StickerView stickerView) {
        if (stickerView == selectedStickerView) {
            return;
        }
        if (selectedStickerView != null) {
            selectedStickerView.setShowBorderAndIcon(false);
        }
        selectedStickerView = stickerView;
    }

    public void selectBox(int index) {
        switchBox(index, false);
    }

    /**
     * Ignores indexes outside 0 to the box count minus 1. The selection and listener change only
     * when the index differs or force is set. A default box then shows the hint when there are
     * several boxes, or loses its border when there is one; a non-default box shows its border.
     */
    public void switchBox(int index, boolean force) {
        if (index < 0 || index >= stickerViews.size()) {
            return;
        }
        StickerView stickerView = stickerViews.get(index);
        if (listener != null) {
            listener.showAssistLines(false, false, false, null);
        }
        if (selectedIndex != index || force) {
            selectedIndex = index;
            setSelectedStickerView(stickerView);
            if (listener != null) {
                listener.onBoxSelected(stickerView);
            }
        }
        if (stickerView == null) {
            return;
        }
        final ClipBase clip = stickerView.getSticker().clip;
        if (clip instanceof ImageBoxClip) {
            if (((ImageBoxClip) clip).isDefault()) {
                if (project.template.boxCount > 1) {
                    showBoxHint();
                } else {
                    stickerView.setShowBorderAndIcon(false);
                }
            } else {
                stickerView.setShowBorderAndIcon(true);
            }
        }
    }

    public void setLayerVisible(boolean visible, Layer layer) {
        postToRender(() -> layer.setVisible(visible));
        markDirty();
    }

    public void setAnimationListener(AnimationLayerHost.AnimationListener animationListener) {
        animationCallback = animationListener;
    }

    /**
     * Hides or shows each adjust layer that exists, on the render thread.
     */
    public void setAdjustLayersVisible(boolean visible) {
        for (Map.Entry<Integer, Triple<ImageClip, ClipBase, ImageLayer>> entry : imageClipBindings.entrySet()) {
            final Triple<ImageClip, ClipBase, ImageLayer> triple = entry.getValue();
            if (triple != null && triple.third != null) {
                postToRender(() -> triple.third.setVisible(visible));
                markDirty();
            }
        }
    }

    /**
     * A plain color background: no image, not the noColor mask.
     */
    public void setBgColor(int bgColor, boolean realtime) {
        applyBgImage(null, bgColor, false, realtime);
    }

    public void setRenderCallback(ResultCallback<Boolean> callback) {
        renderCallback = callback;
    }

    /**
     * Posts the background change to the render thread and marks the preview dirty.
     */
    public void applyBgImage(@Nullable MediaMetadata metadata, int bgColor, boolean noColor, boolean realtime) {
        postToRender(() -> updateBgLayer(metadata, bgColor, noColor, realtime));
        markDirty();
    }

    public void setClipHelper(@Nullable TemplateHelper helper) {
        clipHelper = helper;
    }

    /**
     * The clip takes the brush rect as its area; the sticker is added and selected, and null comes
     * back without a render thread.
     */
    @Nullable
    public StickerView addBrushSticker(String path, final AspectFitUtils.FitRect rect,
                                       @Nullable ResultCallback<Layer> callback) {
        MediaMetadata newImage = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        final ClipBase clip = project.createBrushSticker(newImage);
        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height);
        final StickerView stickerView = addSticker(clip, callback);
        setSelectedStickerView(stickerView);
        return stickerView;
    }

    /**
     * A null path clears the image; the color is passed as 0.
     */
    public void setBgImage(String clipImage, boolean realtime) {
        applyBgImage(clipImage == null ? null : new MediaMetadata(MediaType.STATIC_IMAGE, clipImage),
                0, false, realtime);
    }

    /**
     * Shows the selected box's guides and hides them 1500 ms later unless a newer hint has
     * started.
     */
    public void showBoxHint() {
        final LineAssistView.AlignTarget target = getSelectedAlignTarget();
        if (listener != null && target != null) {
            final long time = pendingHintTime = System.currentTimeMillis();
            listener.showAssistLines(false, false, true, target);
            ThreadUtils.postDelayed(() -> hideHint(time), 1500L);
        }
    }

    /**
     * Builds an image clip from a copy of the design and fits it into half the canvas, centered.
     * With a 1000x800 canvas and a fit of 400x400 at (50,0), the clip is placed at (300,200),
     * centered on (500,400). The image path is null when the design copy fails.
     */
    @WorkerThread
    public ImageClip createDesignClip(Design design) {
        ImageClip clip = project.createImageSticker(new MediaMetadata());
        ClipDesign clipDesign = design.copyToClipDesign(project.id, clip.id, System.nanoTime());
        clip.setClipDesign(clipDesign);
        MediaMetadata newImage = new MediaMetadata(MediaType.STATIC_IMAGE,
                clipDesign == null ? null : clipDesign.getImagePath());
        clip.setMediaMetadata(newImage);

        final float w = project.prw / 2f;
        final float h = project.prh / 2f;
        final AspectFitUtils.FitRect fit = AspectFitUtils.fit(w, h, (float) newImage.fixedW() / newImage.fixedH());
        clip.updateClipParams(w / 2 + fit.x, h / 2 + fit.y, fit.width, fit.height);
        return clip;
    }

    /**
     * Resets the background to no image and color 0, with the given mask flag.
     */
    public void setBgDefault(boolean isDefaultMask, boolean realtime) {
        applyBgImage(null, 0, isDefaultMask, realtime);
    }

    /**
     * Swaps two stickers in clip order, then in layer order on the render thread, then in overlay
     * order. The index button stays enabled unless the clip is now first. Missing clips or views
     * do nothing.
     */
    public void swapStickers(ClipBase target, ClipBase clip) {
        if (target == null || clip == null) {
            return;
        }
        StickerView stickerView = findStickerView(clip.id);
        if (stickerView == null) {
            return;
        }
        final Sticker item = stickerView.getSticker();
        StickerView targetView = findStickerView(target.id);
        if (targetView == null) {
            return;
        }
        final Sticker compareItem = targetView.getSticker();
        if (item.clip.getParent().swapChildren(item.clip, target)) {
            stickerView.setCanIndex(project.clipStickers.getChildren().indexOf(clip) != 0);
        }
        final LayerGroup parent = item.layer.getParent();
        postToRender(() -> parent.swapChildren(item.layer, compareItem.layer));
        markDirty();
        stickersLayout.swapStickerViews(stickerView, targetView);
    }

    /**
     * Copies the logo's image into a new clip design, saves it, and places the clip like
     * createDesignClip.
     */
    @WorkerThread
    public ImageClip createLogoClip(Logo logo) {
        ImageClip clip = project.createImageSticker(new MediaMetadata());
        ClipDesign clipDesign = new ClipDesign(logo, project.id, clip.id, System.nanoTime());
        FileUtils.copyFile(logo.logoSources.getImagePath(logo.isCutoutTemplate), clipDesign.getImagePath());
        clipDesign.saveDesignInfo();
        clip.setClipDesign(clipDesign);
        MediaMetadata newImage = new MediaMetadata(MediaType.STATIC_IMAGE, clipDesign.getImagePath());
        clip.setMediaMetadata(newImage);

        final float w = project.prw / 2f;
        final float h = project.prh / 2f;
        final AspectFitUtils.FitRect fit = AspectFitUtils.fit(w, h, (float) newImage.fixedW() / newImage.fixedH());
        clip.updateClipParams(w / 2 + fit.x, h / 2 + fit.y, fit.width, fit.height);
        return clip;
    }

    public void setColor(int defaultColor, boolean realtime) {
        applyColorClip(null, defaultColor, false, realtime);
    }

    /**
     * Moves the rotation onto the clip and stores vp's position relative to the parent group, with
     * vp's size. A vp at (150,250) in a group at (100,200) gives the clip (50,50). vp keeps its
     * rotation, and the result is a copy of the clip's params.
     */
    public VisibilityParams computeParams(ClipBase clip, VisibilityParams vp) {
        // 旋转只保留在clip上，vp的位置转为相对父容器的坐标
        AreaF area = clip.visibilityParams.area;
        area.r(vp.area.r());
        vp.area.r(0);

        VisibilityParams groupParams = getParentParams(clip);
        if (groupParams != null) {
            AreaF gp = groupParams.area;
            area.setPos(vp.area.x() - gp.x(), vp.area.y() - gp.y());
        } else {
            area.setPos(vp.area.x(), vp.area.y());
        }
        area.setSize(vp.area.w(), vp.area.h());

        vp.area.r(area.r());
        return new VisibilityParams(clip.getVisibilityParams());
    }

    /**
     * Posts the color change for widget index to the render thread and marks the preview dirty.
     */
    public void applyColorLayer(@Nullable MediaMetadata metadata, int bgColor, boolean noColor, int index,
                                boolean realtime) {
        postToRender(() -> updateColorLayer(index, metadata, bgColor, noColor, realtime));
        markDirty();
    }

    /**
     * Applies to the widget at selectedIndex.
     */
    public void applyColorClip(@Nullable MediaMetadata metadata, int bgColor, boolean noColor, boolean realtime) {
        applyColorLayer(metadata, bgColor, noColor, selectedIndex, realtime);
    }

    /**
     * Re-applies a sticker's current params to its clip and layer.
     */
    public void syncSticker(Sticker sticker) {
        updateLayerParams(sticker.layer, sticker.clip, sticker.params, null);
    }

    public void setColorImage(String clipImage, boolean realtime) {
        applyColorClip(clipImage == null ? null : new MediaMetadata(MediaType.STATIC_IMAGE, clipImage),
                0, false, realtime);
    }

    public void setColorDefault(boolean isDefaultMask, boolean realtime) {
        applyColorClip(null, 0, isDefaultMask, realtime);
    }

    @Nullable
    public StickerView addDoodleSticker(String path, final AspectFitUtils.FitRect rect,
                                        @Nullable ResultCallback<Layer> callback) {
        MediaMetadata newImage = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        final ClipBase clip = project.createDoodleSticker(newImage);
        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height);
        final StickerView stickerView = addSticker(clip, callback);
        setSelectedStickerView(stickerView);
        return stickerView;
    }

    public void setColorDefaultAt(boolean isDefaultMask, boolean realtime, int index) {
        applyColorLayer(null, 0, isDefaultMask, index, realtime);
    }

    @Nullable
    public StickerView addImageSticker(String path, @Nullable ResultCallback<Layer> callback) {
        MediaMetadata newImage = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        final ClipBase clip = project.createImageSticker(newImage);

        final float w = project.prw / 2f;
        final float h = project.prh / 2f;
        final AspectFitUtils.FitRect fit = AspectFitUtils.fit(w, h, (float) newImage.fixedW() / newImage.fixedH());
        clip.updateClipParams(w / 2 + fit.x, h / 2 + fit.y, fit.width, fit.height);
        final StickerView stickerView = addSticker(clip, callback);
        setSelectedStickerView(stickerView);
        return stickerView;
    }

    /**
     * Does nothing when the selected index has no image binding, or when its adjust clip already
     * holds an equal adjust.
     */
    public void setAdjust(Adjust adjust, boolean realtime, @Nullable ResultCallback<Layer> callback) {
        final Triple<ImageClip, ClipBase, ImageLayer> triple = imageClipBindings.get(selectedIndex);
        if (triple == null || triple.first == null) {
            return;
        }
        if (triple.second instanceof BgAdjustClip && Objects.equals(adjust, triple.second.getAdjust())) {
            return;
        }
        postToRender(() -> applyAdjust(triple, adjust, callback, realtime));
        markDirty();
    }

    /**
     * Shows the unedited template or brings the edits back. Showing pauses playback, hides adjust
     * layers and free stickers, and swaps the background, colors and boxes for their defaults.
     * Restoring reverses each step and marks the preview dirty. The callback comes from the box
     * step.
     */
    public void showOriginal(boolean original, ResultCallback<Boolean> callback) {
        if (original) {
            pausePlayback();
        }
        this.dirty = false;
        this.wasPlaying = original;
        setAdjustLayersVisible(!original);
        setStickersVisible(!original);
        toggleBgOriginal(original);
        toggleColorOriginal(original);
        toggleBoxOriginal(original, callback);
        if (!original) {
            markDirty();
        }
    }

    /**
     * The listener is added now when a controller exists, and kept so it can be removed on
     * destroy.
     */
    public void setPlaybackListener(PreviewController.PlaybackListener playbackListener) {
        if (renderThread != null) {
            renderThread.addListener(playbackListener);
        }
        this.playbackListener = playbackListener;
    }

    /**
     * Returns null when there is no render thread. The view and clip are set up now, but the layer
     * is created on the render thread, so sticker.layer stays unset until the callback receives
     * it. The clip is already in the sticker group; its view goes under the view of the clip above
     * it, or on top of the stickers layout when that has none.
     */
    @Nullable
    public StickerView addSticker(ClipBase clip, @Nullable ResultCallback<Layer> callback) {
        if (renderThread == null) {
            return null;
        }
        final int index = project.clipStickers.indexOfChild(clip);
        ClipBase above = project.clipStickers.getChildAt(index + 1);
        StickerView aboveView = above == null ? null : findStickerView(above.id);
        final StickerView stickerView = createStickerView(clip,
                aboveView == null ? stickersLayout.getChildCount() : stickersLayout.indexOfChild(aboveView));
        final VisibilityParams params = new VisibilityParams(clip.visibilityParams);
        final Sticker sticker = new Sticker(params, clip);
        stickerView.setSticker(sticker);
        postToRender(() -> attachStickerLayer(clip, sticker, index, callback));
        markDirty();
        return stickerView;
    }

    /**
     * Callbacks from the preview to its host. recordChange receives a type: 0 for a gesture move,
     * 1 for a replace or delete, 2 for a step down in order.
     */
    public interface PreviewListener {
        void onChanged();

        void onBoundStateChanged(boolean bgHasBound, boolean colorHasBound, @Nullable ImageBoxClip clip,
                                 int boxCount);

        boolean recordChange(ClipBase oldClip, ClipBase newClip, int type);

        boolean canDelete(StickerView stickerView);

        void onStickerDeleted(StickerView stickerView);

        void showAssistLines(boolean alignH, boolean alignV, boolean show, LineAssistView.AlignTarget guideTarget);

        void onStickerEdit(StickerView stickerView);

        void onStickerSwitched(StickerView stickerView);

        void onMaterialUpdated();

        void onMeshEdit(StickerView stickerView);

        void onBoxSelected(StickerView stickerView);

        void onBoundImage(String bindImagePath);
    }
}
