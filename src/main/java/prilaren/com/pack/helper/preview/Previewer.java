/*
 * Builds an off-screen layer-tree preview of a template project and hands rendered frames back as
 * bitmaps. loadTemplate posts loadProject to the PreviewController, which resets the project,
 * frees the old root children and calls initClips; initElements then turns each template element
 * into layers under rootLayer, registers them by clip id in layerById and records the background,
 * color and sticker entries in the maps. Box stickers are finished later on the UI thread, and a
 * shared one-slot counter tracks how many are still pending. When that counter reaches zero,
 * onLoadComplete sets finished and resumes the scheduler; render draws nothing until then and
 * passes each frame to the one-shot bitmap callback. Most changes go through postTask followed by
 * requestRender.
 */
package prilaren.com.pack.helper.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.media.composition.layer.BlendLayer;
import com.media.composition.layer.ContainerLayer;
import com.media.composition.layer.ImageLayer;
import com.media.composition.layer.TextLayer;
import com.media.composition.layer.material.ColorMaterial;
import com.media.composition.layer.material.ImageMaterial;
import com.media.composition.layer.material.Material;
import com.media.composition.node.Layer;
import com.media.composition.node.LayerGroup;
import com.media.composition.gl.EglCore;
import com.media.composition.gl.frame.RenderFrame;
import com.media.composition.gl.cache.FrameCache;
import com.media.composition.filter.BlendModeWrapper;

import com.prilaren.utils.Logger;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.MatrixCropInfo;
import com.prilaren.vavcomposition.utils.entity.Rectangle;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.CGPointF;
import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ColorClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.helper.TemplateHelper;
import prilaren.com.pack.helper.TextHelper;
import prilaren.com.pack.preview.ClipMaskMaterial;
import prilaren.com.pack.preview.DefaultMaterial;
import prilaren.com.pack.preview.MaskMaterial;
import prilaren.com.pack.preview.MeshLayer;
import prilaren.com.pack.preview.NoColorMaterial;
import prilaren.com.pack.preview.ReplaceMaterial;
import prilaren.com.pack.preview.ReshapeMaterial;
import prilaren.com.pack.preview.ShadowLayer;
import prilaren.com.pack.utils.AspectFitUtils;
import prilaren.com.pack.utils.BitmapUtils;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.utils.Triple;

/**
 * Acts as the RenderHost through which PreviewController creates, draws and frees the layer tree;
 * layers can only be built between initRenderer and releaseRenderer, because both the FrameCache
 * and rootLayer come from there.
 */
public class Previewer implements PreviewController.RenderHost{
    /**
     * Sets the 100dp box that the template's aspect ratio is fitted into. It is also the size
     * returned while no template is loaded.
     */
    private static final int defaultWidth = DensityUtils.dp(100.0F);
    private static final int defaultHeight = DensityUtils.dp(100.0F);
    private final PreviewHost host;
    /**
     * Set to null by release; every use reads it with a null check, so posts and render requests
     * after release do nothing.
     */
    @Nullable
    private PreviewController scheduler;
    /**
     * Set by initRenderer; every ImageLayer, TextLayer and ContainerLayer is constructed with it.
     */
    private FrameCache context;
    private Project project;
    private TemplateHelper sourceHelper;
    /**
     * Keyed by the ImageColorClip.index handed out in widget order by initElements; applyColorClip
     * finds the clip and its layer here.
     */
    private Map<Integer, Pair<ImageColorClip, ImageLayer>> colorLayers;
    /**
     * Uses the same color index as colorLayers; first holds the widget's ImageClip, while second
     * and third are carried over from an existing entry or left null.
     */
    private Map<Integer, Triple<ImageClip, ClipBase, ImageLayer>> clipLayers;
    private ContainerLayer rootLayer;
    private ResultCallback<Bitmap> bitmapCallback;
    /**
     * Cached fit of the template aspect inside the default box, computed lazily by getPreviewWidth
     * or getPreviewHeight; loadProject clears it so a new template gets a new size.
     */
    private AspectFitUtils.FitRect previewSize;
    /**
     * Set only when a background element has a first child; until then applyBackground returns
     * without doing anything.
     */
    private Pair<ImageBgClip, ImageLayer> backgroundPair;
    /**
     * Keyed by the box index that initElements assigns to each picture box clip.
     */
    private Map<Integer, Sticker> stickers;
    private int startIndex;
    /**
     * Volatile because posted tasks and callbacks write it while render reads it; render draws
     * nothing while it is false.
     */
    private volatile boolean finished = false;
    /**
     * Maps a clip id to the layer built for it by createLayer or createGroupLayer; a second layer
     * with the same id replaces the earlier entry.
     */
    private final SparseArray<Layer> layerById = new SparseArray<>();

    public Previewer(PreviewHost host){
        this.host = host;
        colorLayers = new HashMap<>();
        clipLayers = new HashMap<>();
        stickers = new HashMap<>();
        // The controller gets this object as its render host, and it is created before any
        // template is loaded.
        scheduler = new PreviewController(this, null);
    }

    /**
     * Registers a sticker for one picture box and places it; runs on the UI thread as posted by
     * initElements. Default boxes are fitted to their media and then initBox decrements the load
     * counter. Other boxes get an absolute area and decrement the counter once the sticker is
     * applied.
     */
    private void setupBoxSticker(ImageBoxClip clip, ImageLayer layer, Template template, ResultCallback callback, int[] loadCount){
        VisibilityParams params = new VisibilityParams(clip.visibilityParams);
        Sticker sticker = new Sticker(params, clip, layer);
        stickers.put(clip.index, sticker);
        if(clip.isDefault()){
            fitStickerToMedia(sticker, clip.getMediaMetadata(), false, (done)-> initBox(clip, sticker, template, callback, loadCount, done));
        } else{
            ClipGroup parent = (ClipGroup) clip.getParent();
            AreaF parentArea = parent.visibilityParams.area;
            VisibilityParams clipParams = clip.getVisibilityParams();
            AreaF clipArea = clipParams.area;
            AreaF area = params.area;
            // Turns the clip's offset inside its group into root coordinates: a parent at (10,20)
            // and a clip at (5,5) give a sticker area at (15,25).
            area.x = parentArea.x + clipArea.x;
            area.y = parentArea.y + clipArea.y;
            area.setSize(clipArea.w, clipArea.h);
            applyStickerParams(sticker, clip.getMediaMetadata(), clipParams, params,false,(done) -> {
                Rectangle cropRect = clip.getCropRect();
                // Crop points are applied only when the crop is a MatrixCropInfo and the material
                // is a MeshLayer; refresh makes the layer pick up the new points.
                if (cropRect instanceof MatrixCropInfo && layer.getMaterial() instanceof MeshLayer) {
                    float[] p = ((MatrixCropInfo) cropRect).values;
                    ((MeshLayer)layer.getMaterial()).setCropPoints(p);
                    layer.refresh();
                }
                // The decrement happens before the call, so the callback receives the number of
                // boxes still pending, and zero means this was the last one.
                callback.onResult(--loadCount[0]);
            });
        }
    }

    /**
     * Puts an image or a color on the background clip. Its area is resized to AspectFitUtils.fill
     * of the parent for the image's aspect, or to the full parent size for a plain color. The
     * material is then rebuilt, and the back-shadow layers are shown or hidden to match.
     */
    private void applyBackground(MediaMetadata metadata, int color, boolean fit){
        if(backgroundPair == null){
            return;
        }
        ImageBgClip clip = backgroundPair.first;
        ImageLayer layer = backgroundPair.second;
        clip.setImageColor(metadata, color, fit);
        AreaF area = clip.visibilityParams.area;
        ClipBase parent = (ClipBase) clip.getParent();
        AreaF parentArea = parent.visibilityParams.area;
        AspectFitUtils.FitRect fitRect;
        if(metadata != null){
            // Only the bounds fields outWidth and outHeight of the decoded options are used here,
            // to get the image's aspect ratio.
            BitmapFactory.Options options = BitmapUtils.decodeBounds(metadata.filePath, metadata.fileFrom);
            fitRect = AspectFitUtils.fill(parentArea.w, parentArea.h, (float) options.outWidth / options.outHeight);
        } else{
            fitRect = new AspectFitUtils.FitRect(0, 0, parentArea.w, parentArea.h);
        }
        area.setSize(fitRect.width, fitRect.height);
        applyClipTransform(layer, clip);
        // The material is created after the resize because createRenderSource caps the image by
        // maxAreaFor of the current area.
        layer.setMaterial(createRenderSource(clip));
        // back shadows are only shown when the background is not transparent
        boolean showShadow = !clip.isTransparentColor();
        List<Template.Element> els = project.template.elements;
        for (int i = 0, n = els.size(); i < n; i++) {
            Template.Element e = els.get(i);
            // Template elements flagged isBackShadow are matched to their layers through the clip
            // id; an element whose clip or layer cannot be found is skipped.
            if (e.isBackShadow) {
                ClipBase c = project.getClipByElementId(e.elementId);
                if (c != null) {
                    Layer l = getLayer(c.id);
                    if (l != null) {
                        l.setVisible(showShadow);
                    }
                }
            }
        }
    }

    /**
     * Applies media or a color to the widget's color clip chosen by index, and returns early if no
     * pair is registered for it. With fit true the whole widget group is hidden and the filter is
     * removed. Otherwise the group is shown, with a blend-mode filter or a NoColorMaterial.
     */
    private void applyColorClip(int index, MediaMetadata metadata, int color, boolean fit){
        if(colorLayers == null){
            return;
        }
        Pair<ImageColorClip, ImageLayer> pair = colorLayers.get(index);
        if(pair == null){
            return;
        }
        ImageColorClip clip = pair.first;
        ImageLayer layer = pair.second;
        clip.setImageColor(metadata, color, fit);
        LayerGroup widget = layer.getParent();
        // Clipping is switched off on the parent group in both branches.
        widget.setClipEnabled(false);
        if(fit){
            widget.setVisible(false);
            layer.setFilter(null);
        } else{
            widget.setVisible(true);
            if(clip.getBlendMode() != null){
                layer.setFilter(new BlendModeWrapper(clip.getBlendMode()));
            } else{
                layer.setFilter(new NoColorMaterial());
            }
        }
        // Sizes the area the same way as applyBackground: a fill of the parent for the image's
        // aspect, or the parent's size when there is no media.
        AreaF area = clip.visibilityParams.area;
        ClipBase parent = (ClipBase) clip.getParent();
        AreaF parentArea = parent.visibilityParams.area;
        AspectFitUtils.FitRect fitRect;
        if(metadata != null){
            BitmapFactory.Options options = BitmapUtils.decodeBounds(metadata.filePath, metadata.fileFrom);
            fitRect = AspectFitUtils.fill(parentArea.w, parentArea.h, (float) options.outWidth / options.outHeight);
        } else{
            fitRect = new AspectFitUtils.FitRect(0, 0, parentArea.w, parentArea.h);
        }
        area.setSize(fitRect.width, fitRect.height);
        applyClipTransform(layer, clip);
        layer.setMaterial(createRenderSource(clip));
    }

    /**
     * Last step of applyStickerParams, run from the posted layer update. It rebuilds the material
     * for the newly synced area, and the callback gets true on the UI thread.
     */
    private void finishSticker(ImageLayer layer, ImageClip clip, ResultCallback callback, VisibilityParams params){
        layer.setMaterial(createRenderSource(clip));
        if(clip instanceof ImageBoxClip){
            // A default box is shown only when its defaultVisible flag is set, while a non-default
            // box is always shown.
            boolean visible = !clip.isDefault() || ((ImageBoxClip) clip).defaultVisible;
            layer.setVisible(visible);
        }
        if(callback != null){
            ThreadUtils.runOnUiThread(() -> callback.onResult(true));
        }
    }

    /**
     * Runs inside the posted task. The transform is taken from the clip's own current params, and
     * the params argument is only forwarded to the callback.
     */
    private void applyLayerParams(Layer layer, ClipBase clip, ResultCallback<VisibilityParams> callback, VisibilityParams params){
        applyClipTransform(layer, clip);
        if(callback != null){
            callback.onResult(params);
        }
    }

    /**
     * Caps an image's pixel area at the smallest of the template's pixel area,
     * DrawSize.useSize.maxArea() and the requested area, then rounds it. For example, a 1080x1920
     * template (2073600) asked for 50000 gets 50000 if maxArea is larger.
     */
    private int maxAreaFor(float area) {
        Template template = project.template;
        return Math.round(Math.min(Math.min(template.width * template.height, DrawSize.useSize.maxArea()), area));
    }

    private void updateImageClipLayer(Layer layer, ImageClip clip, VisibilityParams params,
                                      ResultCallback<VisibilityParams> callback){
        updateClipLayer(layer, clip, params, callback);
    }

    /**
     * The clip area is synced right away on the calling thread. Only the layer transform and the
     * callback are deferred to the scheduler, and they use the snapshot ret.
     */
    private void updateClipLayer(Layer layer, ClipBase clip, VisibilityParams params,
                                 @Nullable ResultCallback<VisibilityParams> callback){
        VisibilityParams ret = syncClipArea(clip, params);
        postTask(() -> applyLayerParams(layer, clip, callback, ret));
        requestRender();
    }

    /**
     * Copies the clip's params and returns early when the layer, the clip or the area is null.
     */
    private void applyClipTransform(Layer layer, ClipBase clip) {
        if (layer == null || clip== null) {
            return;
        }
        VisibilityParams params = new VisibilityParams(clip.getVisibilityParams());
        AreaF area = params.area;
        if (area == null) {
            return;
        }
        layer.setRotation(area.r());
        layer.setHFlip(params.hFlip);
        layer.setVFlip(params.vFlip);
        layer.setOpacity(params.opacity);

        // A TextLayer is placed through its content rect and pivots on the content center. Other
        // layers pivot on the middle of their own size, so a 200x100 layer pivots at (100,50).
        if (clip instanceof TextClip && layer instanceof TextLayer) {
            TextLayer tl = (TextLayer) layer;
            tl.setContentSize(area.w(), area.h());
            tl.setContentPosition(area.x(), area.y());
            tl.setPivot(tl.getContentCenterX(), tl.getContentCenterY());
        } else {
            layer.setPosition(area.x(), area.y());
            layer.setSize(area.w(), area.h());
            layer.setPivot(area.w() / 2f, area.h() / 2f);
        }
    }

    /**
     * Group clips are sent to createGroupLayer. Any other clip becomes an ImageLayer with a
     * material from createRenderSource, named by its id, added to the widget and registered in
     * layerById.
     */
    private Layer createLayer(LayerGroup widget, ClipBase clip){
        if (clip instanceof ClipGroup) {
            return createGroupLayer(widget, clip);
        }
        Layer ret = new ImageLayer(context, createRenderSource(clip));
        applyClipTransform(ret, clip);
        ret.setName(clip.id + "");
        widget.addChild(ret);
        layerById.put(clip.id, ret);
        return ret;
    }

    /**
     * A TextClip becomes a TextLayer set up by TextHelper with its own TextExtra; any other group
     * becomes a plain ContainerLayer. Either way it gets the clip's transform and is registered by
     * id.
     */
    private LayerGroup createGroupLayer(LayerGroup widget, ClipBase clip){
        LayerGroup ret;
        if(clip instanceof TextClip){
            TextClip t = (TextClip) clip;
            ret = new TextLayer(context);
            TextHelper.apply((TextLayer) ret, t, new TextExtra(t.textExtra));
        } else{
            ret = new ContainerLayer(context);
        }
        applyClipTransform(ret, clip);
        ret.setName(clip.id + "");
        widget.addChild(ret);
        layerById.put(clip.id, ret);
        return ret;
    }

    /**
     * The instanceof checks run in this order, so a clip matching more than one type takes the
     * first branch that matches. Color and background clips with no media get a solid
     * ColorMaterial. Clips with mesh data get a MeshLayer. A box without mesh data gets a
     * ShadowLayer.
     */
    private Material createRenderSource(ClipBase clip){
        if(clip instanceof ImageColorClip){
            ImageColorClip c = (ImageColorClip) clip;
            MediaMetadata metadata = c.getMediaMetadata();
            if(metadata == null){
                return new ColorMaterial(c.getColor());
            } else{
                return new ImageMaterial(null, maxAreaFor((c.visibilityParams).area.area()), metadata);
            }
        } else if(clip instanceof ImageBgClip){
            ImageBgClip c = (ImageBgClip) clip;
            MediaMetadata metadata = c.getMediaMetadata();
            if(metadata == null){
                return new ColorMaterial(c.getColor());
            } else{
                return new ImageMaterial(null, maxAreaFor((c.visibilityParams).area.area()), metadata);
            }
        } else if(clip instanceof ImageBoxClip){
            ImageClip c = (ImageClip) clip;
            MediaMetadata metadata = c.getMediaMetadata();
            AreaF area = c.visibilityParams.area;
            if(c.meshData != null){
                return new MeshLayer(null, maxAreaFor(area.area()), metadata, c.meshData);
            }
            ShadowLayer source = new ShadowLayer(null, maxAreaFor(area.area()), metadata);
            source.setShadowSize(0.02f);
            return source;
        } else if(clip instanceof ColorClip){
            ColorClip c = (ColorClip) clip;
            return new ColorMaterial(c.getColor());
        } else if(clip instanceof ImageClip){
            ImageClip c = (ImageClip) clip;
            MediaMetadata metadata = c.getMediaMetadata();
            AreaF area = c.visibilityParams.area;
            if(c.meshData != null){
                return new MeshLayer(null, maxAreaFor(area.area()), metadata, c.meshData);
            }
            return new ImageMaterial(null, maxAreaFor(area.area()), metadata);
        } else{
            // Any other clip type ends the call with a RuntimeException that names the class.
            throw new RuntimeException("??? " + clip.getClass());
        }
    }

    @Nullable
    private VisibilityParams getParentParams(ClipBase sourceClip){
        ClipGroup parent = (ClipGroup) sourceClip.getParent();
        if(parent == null){
            return null;
        }
        return parent.getVisibilityParams();
    }

    /**
     * Uses the cached previewSize when there is one. Otherwise it fits the template's aspect ratio
     * into the default box and caches the result, which getPreviewWidth shares. With no template
     * it returns defaultHeight without caching anything.
     */
    private int getPreviewHeight(){
        if(previewSize != null){
            return previewSize.hInt();
        }
        if(project != null && project.template != null){
            Template template = project.template;
            previewSize = AspectFitUtils.fit(defaultWidth, defaultHeight,
                    (template.width * 1f) / template.height);
            return previewSize.hInt();
        }
        return defaultHeight;
    }

    private int getPreviewWidth(){
        if(previewSize != null){
            return previewSize.wInt();
        }
        if(project != null && project.template != null){
            Template template = project.template;
            previewSize = AspectFitUtils.fit(defaultWidth, defaultHeight,
                    (template.width * 1f) / template.height);
            return previewSize.wInt();
        }
        return defaultWidth;
    }

    /**
     * Rebuilds all clip layers for the current preview size. It returns early when previewSize or
     * the project is missing, which is the case in initRenderer before any template is loaded.
     */
    private void initClips(){
        if(previewSize == null){
            return;
        }
        if(project == null){
            return;
        }
        int prev_pw = project.prw, prev_ph = project.prh;
        project.prw = previewSize.wInt();
        project.prh = previewSize.hInt();
        Logger.log("Previewer", "initClip: " + project.prw + "," + project.prh);
        // Stored clip params are scaled by the ratio of new to previous preview size. For example,
        // a previous width of 300 and a new width of 150 give w_ratio 0.5.
        float w_ratio = project.prw / (float) prev_pw;
        float h_ratio = project.prh / (float) prev_ph;
        // When there is no background clip, a white layer the size of the preview is inserted at
        // child index 0 of the root.
        if(project.getBackgroundClip() == null){
            ColorMaterial source = new ColorMaterial(Color.WHITE);
            ImageLayer layer = new ImageLayer(context, source);
            layer.setSize(project.prw, project.prh);
            rootLayer.addChild(0, layer);
        }
        // counts the box stickers still loading; rendering starts when it reaches zero
        int[] loadCount = {0};
        ResultCallback<Integer> callback = (integer) -> onLoadComplete(integer);
        // The per-load registries are emptied before initElements fills them again.
        this.backgroundPair = null;
        this.colorLayers.clear();
        this.clipLayers.clear();
        this.stickers.clear();
        this.initElements(w_ratio, h_ratio, loadCount, callback);
        // Reports the count once every element is queued. With no picture boxes it is zero and
        // onLoadComplete marks the preview finished now; otherwise a later box callback brings it
        // to zero.
        callback.onResult(loadCount[0]);
    }

    /**
     * Walks the template elements in order and builds layers for the types pictureBox, background,
     * overlay and widget; any other type is ignored. The children of each group clip are taken by
     * position, and index moves past each child that is used, so the order of children must match
     * the flags checked here.
     */
    private void initElements(float w_ratio, float h_ratio, int[] loadCount,
                               ResultCallback<Integer> callback){
        if(project == null){
            return;
        }
        Template template = project.template;
        if(template == null){
            return;
        }
        int boxIndex = 0, colorIndex = 0;
        for(int i = 0, n = template.elements.size(); i < n; i++){
            Template.Element e = template.elements.get(i);
            ClipBase clip = project.getClipByElementId(e.elementId);
            if(clip == null){
                continue;
            }
            // Rescales the element's clip from the previous preview size; each child is rescaled
            // again below once it is attached to its parent.
            clip.updateClipParams(w_ratio, h_ratio);
            clip.updateShowClipParams(w_ratio, h_ratio);
            switch (e.type){
                case "pictureBox":
                    ClipGroup picture = (ClipGroup) clip;
                    LayerGroup pictureLayer = createGroupLayer(rootLayer, picture);
                    ImageBoxClip boxClip = null;
                    ImageLayer box = null;
                    if(pictureLayer instanceof BlendLayer && e.blendMode != null){
                        ((BlendLayer) pictureLayer).setFilter(new BlendModeWrapper(e.blendMode));
                    }
                    // A transparent layer the size of the picture area is added to the group
                    // before any clip layers.
                    Layer frameLayer = new ImageLayer(context, new ColorMaterial(Color.TRANSPARENT));
                    AreaF rect = picture.visibilityParams.area;
                    frameLayer.setSize(rect.w, rect.h);

                    pictureLayer.addChild(frameLayer);
                    int index = 0;
                    // The first child is expected to be the ImageBoxClip, and the cast fails for
                    // any other type.
                    if((boxClip = (ImageBoxClip) picture.getChildAt(index)) != null){
                        index++;
                        boxClip.setParent(picture);
                        boxClip.updateClipParams(w_ratio, h_ratio);
                        boxClip.index = boxIndex;
                        box = (ImageLayer) this.createLayer(pictureLayer, boxClip);

                        if(e.reshapeInfo != null){
                            // sX and sY compare the fit of the reshape size's aspect inside the
                            // element box with the box itself. If a 200x100 element fits to
                            // 100x100, then sX=0.5 and sY=1.
                            float sX = 1, sY = 1;
                            if(e.reshapeSize != null){
                                CGPointF size = e.reshapeSizePF();
                                float ratio = size.x() / size.y();
                                AspectFitUtils.FitRect fitRect = AspectFitUtils.fit(e.w, e.h, ratio);
                                sX = fitRect.width / e.w;
                                sY = fitRect.height / e.h;
                            }
                            // reshape corners relative to the element's box
                            List<CGPointF> info = e.reshapeInfoPFs();
                            List<PointF> pointFS = new ArrayList<>(info.size());
                            for(CGPointF point : info){
                                // Corner points are normalized to the element box: a point at
                                // (150,60) in a box at (100,50) with size 200x100 becomes
                                // (0.25,0.1).
                                float mX = point.x() - e.x;
                                float mY = point.y() - e.y;
                                PointF pointF = new PointF(mX / e.w, mY / e.h);
                                pointFS.add(pointF);
                            }
                            // A ReshapeMaterial is applied only when there are exactly four corner
                            // points.
                            if(pointFS.size() == 4){
                                ReshapeMaterial material = new ReshapeMaterial(sX, sY, pointFS);
                                box.setFilter(material);
                            }
                        }
                        // The box is counted before setupBoxSticker is posted, so the count
                        // already includes it when its callback decrements.
                        loadCount[0] ++;
                        boxIndex++;
                        ImageBoxClip finalBoxClip = boxClip;
                        ImageLayer finalBox = box;
                        ThreadUtils.runOnUiThread(() -> setupBoxSticker(finalBoxClip, finalBox, template, callback, loadCount));
                    }

                    // The mask child is taken only when the element names a mask image, and it is
                    // drawn with a ClipMaskMaterial filter.
                    if(e.maskImageName != null){
                        ClipBase clipBase = picture.getChildAt(index);
                        if(clipBase != null){
                            index++;
                            clipBase.setParent(picture);
                            clipBase.updateClipParams(w_ratio, h_ratio);
                            ImageLayer maskLayer = (ImageLayer) this.createLayer(pictureLayer, clipBase);
                            ClipMaskMaterial material = new ClipMaskMaterial();
                            maskLayer.setFilter(material);
                        }
                    }
                    // With a replace image, the next child gets a MaskMaterial mask and a
                    // ReplaceMaterial built from the element size and replace offset, and the
                    // child after it gets a DefaultMaterial filter.
                    if(e.imageName != null){
                        ClipBase clipBase = picture.getChildAt(index);
                        if(clipBase != null){
                            index++;
                            clipBase.setParent(picture);
                            clipBase.updateClipParams(w_ratio, h_ratio);
                            ImageLayer mask = (ImageLayer) this.createLayer(pictureLayer, clipBase);

                            CGPointF offset = e.replaceOffsetPF();
                            mask.setMaskFilter(new MaskMaterial());
                            mask.setFilter(new ReplaceMaterial(e.w, e.h, offset.x(), offset.y()));
                        }
                        clipBase = picture.getChildAt(index);
                        if(clipBase != null){
                            index++;
                            clipBase.setParent(picture);
                            clipBase.updateClipParams(w_ratio, h_ratio);
                            ImageLayer replaceSource = (ImageLayer) this.createLayer(pictureLayer, clipBase);
                            DefaultMaterial replaceContent = new DefaultMaterial();
                            replaceSource.setFilter(replaceContent);
                        }
                    }
                    Logger.log("Previewer", "initClip: PICTURE_BOX " + index);
                    break;
                case "background":
                    ClipGroup bg = (ClipGroup) clip;
                    LayerGroup bgLayer = createGroupLayer(rootLayer, bg);
                    ImageBgClip backgroundClip = null;
                    // Reuses the index variable declared in the pictureBox case; the switch shares
                    // one scope, so it has to be assigned again here.
                    index = 0;
                    if(bgLayer instanceof BlendLayer && e.blendMode != null){
                        ((BlendLayer) bgLayer).setFilter(new BlendModeWrapper(e.blendMode));
                    }
                    if(((backgroundClip = (ImageBgClip) bg.getChildAt(index)) != null)){
                        index++;
                        backgroundClip.setParent(bg);
                        backgroundClip.updateClipParams(w_ratio, h_ratio);
                        ImageLayer bgImageLayer = (ImageLayer) this.createLayer(bgLayer, backgroundClip);
                        this.backgroundPair = Pair.create(backgroundClip, bgImageLayer);
                        // A background kept by the source helper passes its media, color and
                        // no-color flag to the new clip. When restoring, the clip also takes over
                        // the old id.
                        if(sourceHelper != null){
                            ClipBase old_clip =  sourceHelper.getBgClip();
                            if(old_clip instanceof ImageBgClip){
                                backgroundClip.setImageColor(
                                        ((ImageBgClip) old_clip).mediaMetadata,
                                        ((ImageBgClip) old_clip).color,
                                        ((ImageBgClip) old_clip).isNoColor());
                                if(sourceHelper.isRestoring()){
                                    backgroundClip.id = old_clip.id;
                                }
                            }
                        }
                        // Only posts applyBackground, so the media is applied in a later scheduler
                        // task, after this loop.
                        setBackgroundImage(backgroundClip.getMediaMetadata(),
                                backgroundClip.getColor(), backgroundClip.isNoColor(), false);
                    }

                    if(e.maskImageName != null){
                        ClipBase maskClip = bg.getChildAt(index);
                        if(maskClip != null){
                            index++;
                            maskClip.setParent(bg);
                            maskClip.updateClipParams(w_ratio, h_ratio);
                            ImageLayer maskLayer = (ImageLayer) this.createLayer(bgLayer, maskClip);
                        }
                    }
                    Logger.log("Previewer", "initClip: BACKGROUND " + index);
                    break;
                case "overlay":
                    // An overlay is a single layer placed straight under the root; a group clip
                    // here still goes through createGroupLayer.
                    Layer overlay = this.createLayer(rootLayer, clip);
                    if(overlay instanceof BlendLayer && e.blendMode != null){
                        ((BlendLayer) overlay).setFilter(new BlendModeWrapper(e.blendMode));
                    }
                    break;
                case "widget":
                    ClipGroup g = (ClipGroup) clip;
                    LayerGroup wLayer = createGroupLayer(rootLayer, g);
                    if(wLayer instanceof BlendLayer && e.blendMode != null){
                        ((BlendLayer) wLayer).setFilter(new BlendModeWrapper(e.blendMode));
                    }
                    ImageClip wClip = null;
                    ImageColorClip imageClip = null;
                    index = 0;
                    // A widget's children are taken as an optional ImageClip, then an
                    // ImageColorClip, then an optional mask.
                    if((wClip = (ImageClip) g.getChildAt(index)) != null){
                        index++;
                        wClip.setParent(g);
                        wClip.updateClipParams(w_ratio, h_ratio);
                        this.createLayer(wLayer, wClip);
                    }

                    if((imageClip = (ImageColorClip) g.getChildAt(index)) != null){
                        index ++;
                        imageClip.setParent(g);
                        imageClip.updateClipParams(w_ratio, h_ratio);
                        // colorIndex goes up once for each widget that has a color clip, and that
                        // value keys both colorLayers and clipLayers.
                        imageClip.index = colorIndex++;
                        ImageLayer layer = (ImageLayer) this.createLayer(wLayer, imageClip);
                        int layerIndex = imageClip.index;
                        if(e.maskImageName != null){
                            ClipBase clipBase = g.getChildAt(index);
                            if(clipBase != null){
                                index++;
                                clipBase.setParent(g);
                                clipBase.updateClipParams(w_ratio, h_ratio);
                                ImageLayer mask = (ImageLayer) this.createLayer(wLayer, clipBase);
                                ClipMaskMaterial material = new ClipMaskMaterial();
                                mask.setFilter(material);
                            }
                        }
                        if(wClip != null){
                            Triple<ImageClip, ClipBase, ImageLayer> triple = clipLayers.get(layerIndex);
                            if(triple != null){
                                triple = Triple.of(wClip, triple.second, triple.third);
                            } else{
                                triple = Triple.of(wClip, null, null);
                            }
                            clipLayers.put(layerIndex, triple);
                            ImageClip finalWClip = wClip;
                            // Runs off the caller's thread and removes the clipLayers entry when
                            // the widget image file is reported invalid.
                            ThreadUtils.runBackground(() -> clearCachedClip(finalWClip, layerIndex));
                        }
                        this.colorLayers.put(layerIndex, Pair.create(imageClip, layer));
                        if(sourceHelper != null){
                            int clipIndex = layerIndex;
                            // A single-box template reads the old color clip at the helper's
                            // current index instead of this widget's index.
                            if(template.boxCount == 1){
                                clipIndex = sourceHelper.getCurrentIndex();
                            }
                            ClipBase old_clip = sourceHelper.getColorClip(clipIndex);
                            if(old_clip instanceof ImageColorClip){
                                imageClip.setImageColor(
                                        ((ImageColorClip) old_clip).mediaMetadata,
                                        ((ImageColorClip) old_clip).color,
                                        ((ImageColorClip) old_clip).isNoColor());
                                if(sourceHelper.isRestoring()){
                                    imageClip.id = old_clip.id;
                                }
                            }
                        }
                        // Posts applyColorClip with the clip's final media, color and no-color
                        // flag.
                        setColorLayer(imageClip.getMediaMetadata(),
                                imageClip.getColor(), imageClip.isNoColor(), imageClip.index,
                                false);
                    }
                    Logger.log("Previewer", "initClip: WIDGET " + index);
                default: break;
            }
        }
    }

    /**
     * Passes the rendered frame on and then clears the callback, so each load delivers exactly one
     * bitmap.
     */
    private void onBitmapReady(ResultCallback callback, Bitmap bitmap) {
        if(callback != null){
            callback.onResult(bitmap);
        }
        setBitmapCallback(null);
    }

    /**
     * Runs as a posted task. The project is updated even when rootLayer is missing; initRenderer
     * then builds the clips. previewSize is cleared before the frame and the root are resized so
     * the size comes from the new template.
     */
    private void loadProject(TemplateProject templateProject, ResultCallback callback) {
        // The first load creates the project; later loads reset the existing project's template
        // instead.
        if(project == null){
            project = new Project(templateProject);
        } else{
            project.resetTemplate(templateProject);
        }
        if(rootLayer == null){
            // Stores the one-shot bitmap callback before returning, so the first frame after
            // loading still reaches the caller.
            this.setBitmapCallback((bitmap) -> onBitmapReady(callback, bitmap));
            return;
        }
        if(scheduler == null){
            return;
        }
        previewSize = null;
        scheduler.resize(getPreviewWidth(), getPreviewHeight());
        finished = false;
        // Frees the old root children from last to first before the maps are replaced.
        for (int i = rootLayer.getChildren().size() - 1; i >= 0; i--) {
            Layer child = rootLayer.getChildAt(i);
            if (child != null) {
                child.release();
            }
        }
        colorLayers = new HashMap<>();
        clipLayers = new HashMap<>();
        stickers = new HashMap<>();
        // getPreviewWidth and getPreviewHeight recompute previewSize here, since it was cleared
        // above.
        this.rootLayer.setSize(getPreviewWidth(), getPreviewHeight());
        if(sourceHelper != null){
            this.startIndex = sourceHelper.getStartIndex(project.template.boxCount);
        }
        // The callback is installed before initClips, so the render triggered when loading
        // completes delivers to it.
        this.setBitmapCallback((bitmap) -> onBitmapReady(callback, bitmap));
        this.initClips();
    }

    /**
     * Only a count of zero or less marks the preview finished and resumes rendering; earlier
     * counts do nothing.
     */
    private void onLoadComplete(Integer loadCount){
        if(loadCount <= 0){
            finished = true;
            requestRender();
        }
    }

    /**
     * The id argument is the color index used as the clipLayers key.
     */
    private void clearCachedClip(ImageClip clip, int id){
        if(BitmapUtils.isFileInvalid(clip.getMediaMetadata().filePath)){
            clipLayers.remove(id);
        }
    }

    /**
     * Passes the clip and sticker params to the box clip. If the source helper holds a non-default
     * box at the same index (or at its current index for a one-box template), the sticker is
     * refitted to that media before counting down. Every path decrements the load counter exactly
     * once.
     */
    private void initBox(ImageBoxClip boxClip, Sticker sticker, Template template,
                         ResultCallback callback, int[] loadCount, Boolean b){
        VisibilityParams clipParams = boxClip.getVisibilityParams();
        VisibilityParams layerParams = sticker.params;
        boxClip.initBox(new VisibilityParams(clipParams), new VisibilityParams(layerParams));
        if(sourceHelper != null){
            int boxClipIndex = boxClip.index;
            if(template.boxCount == 1){
                boxClipIndex = sourceHelper.getCurrentIndex();
            }
            ClipBase old_clip = sourceHelper.getBoxClip(boxClipIndex);
            if(old_clip instanceof ImageBoxClip){
                if(!((ImageBoxClip) old_clip).isDefault()){
                    fitStickerToMedia(sticker, ((ImageBoxClip) old_clip).mediaMetadata, false,
                            (fit)->callback.onResult(--loadCount[0]));
                } else{
                    callback.onResult(--loadCount[0]);
                }
            } else{
                callback.onResult(--loadCount[0]);
            }
        } else{
            callback.onResult(--loadCount[0]);
        }
    }

    /**
     * Posts the change and then wakes the scheduler; the async flag is not read.
     */
    public void setBackgroundImage(@Nullable MediaMetadata metadata, int color, boolean fit,
                                   boolean async){
        postTask(() -> applyBackground(metadata, color, fit));
        requestRender();
    }

    /**
     * Posts the color-layer change for the given color index and then wakes the scheduler.
     */
    public void setColorLayer(@Nullable MediaMetadata metadata, int color, boolean fit, int index,
                               boolean async){
        postTask(() -> applyColorClip(index, metadata, color, fit));
        requestRender();
    }

    /**
     * Copies both param sets and syncs the clip area from the layer params. The clip then takes
     * the copied clip params, and updateImageClipLayer syncs against them before posting the layer
     * update. Once that update runs, finishSticker rebuilds the material. A null sticker is
     * ignored.
     */
    public void applyStickerParams(Sticker sticker, MediaMetadata metadata,
                                   VisibilityParams clipP, VisibilityParams layerP, boolean async,
                                   @Nullable ResultCallback<Boolean> callback){
        if(sticker == null){
            return;
        }
        VisibilityParams clipParams = new VisibilityParams(clipP);
        VisibilityParams layerParams = new VisibilityParams(layerP);
        syncClipArea(sticker.clip, layerParams);
        ImageClip imageClip = (ImageClip) sticker.clip;
        imageClip.setMediaMetadata(metadata);
        imageClip.visibilityParams = clipParams;
        ImageLayer imageLayer = (ImageLayer) sticker.layer;
        updateImageClipLayer(
                imageLayer, imageClip, layerParams,
                (params)->finishSticker(imageLayer, imageClip, callback, params)
        );
    }

    /**
     * Sizes the sticker from the aspect of its media or mesh data and then calls
     * applyStickerParams. A default box is aspect-fitted inside its parent, scaled by
     * placeHolderScale around the center and moved by positionOffset. A scale of 0.8 on a 100x100
     * fit gives 80x80 and adds 10 to x.
     */
    public void fitStickerToMedia(Sticker sticker, MediaMetadata metadata,
                                  boolean async, @Nullable ResultCallback<Boolean> callback){
        ImageClip clip = (ImageClip) sticker.clip;
        clip.setMediaMetadata(metadata);
        BitmapFactory.Options options = BitmapUtils.decodeBounds(metadata.filePath, metadata.fileFrom);
        ClipGroup parent = (ClipGroup) clip.getParent();
        AreaF parentArea = parent.visibilityParams.area;
        AspectFitUtils.FitRect fit;
        if(clip instanceof ImageBoxClip && clip.isDefault()){
            ImageBoxClip boxClip = (ImageBoxClip) clip;
            MeshData meshData = clip.getMeshData();
            if(meshData != null){
                fit = AspectFitUtils.fit(parentArea.w, parentArea.h,
                        (float) meshData.originWidth / meshData.originHeight);
            } else{
                fit = AspectFitUtils.fit(parentArea.w, parentArea.h,
                        (float) options.outWidth / options.outHeight);
            }
            float scale = boxClip.placeHolderScale;
            float dw = fit.width * scale;
            float dh = fit.height * scale;
            CGPointF offset = boxClip.positionOffset;
            // the placeholder offset is given in on-screen editor coordinates
            AspectFitUtils.FitRect screenFit = AspectFitUtils.fit(DensityUtils.getScreenWidth() - DensityUtils.dp(20.0F),
                    DensityUtils.getScreenHeight() - DensityUtils.dp(237.0F), (float) project.prw / project.prh);
            fit.x += (fit.width - dw) / 2 + (offset == null ? 0 : offset.x() * (getPreviewWidth() / screenFit.width));
            fit.y += (fit.height - dh) / 2 + (offset == null ? 0 : offset.y() * (getPreviewHeight() / screenFit.height));
            fit.width = dw;
            fit.height = dh;
        } else{
            // Clips that are not boxes are fitted inside their own area instead of the parent's.
            if(!(clip instanceof ImageBoxClip)){
                parentArea = clip.visibilityParams.area;
            }
            MeshData meshData = clip.getMeshData();
            if(meshData != null){
                fit = AspectFitUtils.fit(parentArea.w, parentArea.h,
                        (float) meshData.originWidth / meshData.originHeight);
                // A scale of 1 leaves the mesh fit unchanged.
                float scale = 1f;
                float dw = fit.width * scale;
                float dh = fit.height * scale;
                fit.x += (fit.width - dw) / 2;
                fit.y += (fit.height - dh) / 2;
                fit.width = dw;
                fit.height = dh;
            } else{
                fit = AspectFitUtils.fill(parentArea.w, parentArea.h,
                        (float) options.outWidth / options.outHeight);
                if(clip instanceof ImageBoxClip){
                    // A box is enlarged by 4% around its center, so a 100-wide fill becomes 104
                    // wide and x moves by -2.
                    float scale = 1.04f;
                    float dw = fit.width * scale;
                    float dh = fit.height * scale;
                    fit.x += (fit.width - dw) / 2;
                    fit.y += (fit.height - dh) / 2;
                    fit.width = dw;
                    fit.height = dh;
                }
            }
        }
        VisibilityParams clipParams = clip.getVisibilityParams();
        clipParams.area.setSize(fit.width, fit.height);
        VisibilityParams layerParams = sticker.params;
        AreaF area = layerParams.area;
        // The sticker area is absolute: the parent position plus the fit offset. The clip keeps
        // only the fitted size.
        area.x = parentArea.x + fit.x;
        area.y = parentArea.y + fit.y;
        area.setSize(fit.width, fit.height);
        applyStickerParams(sticker, metadata, clipParams, layerParams, async, callback);
    }

    /**
     * Only resumes the scheduler. Nothing is drawn until finished is true.
     */
    public void requestRender(){
        PreviewController s = scheduler;
        if(s != null){
            s.resume();
        }
    }

    /**
     * Always returns false, and after the scheduler is cleared every later post and render request
     * does nothing.
     */
    public boolean release(){
        PreviewController s = this.scheduler;
        if(s != null){
            s.release();
        }
        this.scheduler = null;
        return false;
    }

    public void setBitmapCallback(ResultCallback<Bitmap> bitmapCallback) {
        this.bitmapCallback = bitmapCallback;
    }

    public void setSourceHelper(TemplateHelper sourceHelper) {
        this.sourceHelper = sourceHelper;
    }

    /**
     * Copies the rotation, position and size of params into the clip, with the position made
     * relative to the parent group when there is one. For example, params at (120,80) with a
     * parent at (100,50) give the clip (20,30). The rotation of params is zeroed during the copy
     * and then set back to the clip's value. Returns a snapshot of the clip's params.
     */
    public VisibilityParams syncClipArea(ClipBase clip, VisibilityParams params) {
        AreaF area = clip.visibilityParams.area;
        area.r(params.area.r());
        params.area.r(0);
        VisibilityParams parent = getParentParams(clip);
        if(parent != null){
            AreaF pArea = parent.area;
            area.setPos(params.area.x() - pArea.x(), params.area.y() - pArea.y());
        } else{
            area.setPos(params.area.x(), params.area.y());
        }
        area.setSize(params.area.w(), params.area.h());
        params.area.r(area.r());
        return new VisibilityParams(clip.getVisibilityParams());
    }

    @Override
    public void initRenderer(EglCore core, FrameCache context){
        this.context = context;
        this.rootLayer = new ContainerLayer(this.context);
        this.rootLayer.setSize(getPreviewWidth(), getPreviewHeight());
        this.rootLayer.setName("Root");

        this.initClips();
    }

    @Override
    public boolean isReady() {
        // True only between initRenderer and releaseRenderer, since only those two set rootLayer.
        return this.rootLayer != null;
    }

    @Override
    public void releaseRenderer(EglCore core, FrameCache context) {
        if(this.rootLayer != null){
            this.rootLayer.release();
            this.rootLayer = null;
        }
        this.finished = false;
    }

    @Override
    public void render(EglCore core, FrameCache cache, RenderFrame frame, long timeUs, boolean singleFrame) {
        if(!finished){
            return;
        }
        this.rootLayer.render(frame);
        if(this.bitmapCallback != null){
            this.bitmapCallback.onResult(frame.toBitmap());
        }
    }

    public void loadTemplate(TemplateProject templateProject, ResultCallback<Bitmap> callback){
        // A null project or template is ignored; otherwise the load runs later as a scheduler
        // task.
        if(templateProject == null || templateProject.getTemplate() == null){
            return;
        }
        this.postTask(() -> this.loadProject(templateProject, callback));
    }

    @Nullable
    public Layer getLayer(int clipId){
        return layerById.get(clipId);
    }

    /**
     * Tasks run through runAfterPause only when the scheduler exists and reports itself available;
     * in any other case the task is never run.
     */
    public void postTask(Runnable r){
        if(scheduler != null){
            if(scheduler.isAvailable()){
                scheduler.runAfterPause(r);
            }
        }
    }

    /**
     * Declares no methods; the constructor keeps the given host in a final field.
     */
    public interface PreviewHost{
    }
}
