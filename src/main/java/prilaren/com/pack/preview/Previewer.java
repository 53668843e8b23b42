/*
 * Builds a composition layer tree for a template project and draws it on a TextureView through a
 * PreviewController that this class creates whenever the surface appears. The controller's call to
 * init builds a root ContainerLayer sized to the view. It then passes scale ratios to every clip
 * and adds a group layer for each overlay or picture-box element, recording each clip's layer in
 * layerById by clip id. Public edit methods send GL work through runOnRenderThread. That method
 * holds tasks in pendingTasks until onLoadedCount marks the previewer ready and replays them.
 * renderFrame draws nothing before that point; afterwards it renders the tree on every frame.
 */
package prilaren.com.pack.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.media.composition.filter.BlendModeWrapper;
import com.media.composition.layer.BlendLayer;
import com.media.composition.layer.ContainerLayer;
import com.media.composition.layer.ImageLayer;
import com.media.composition.layer.TextLayer;
import com.media.composition.layer.effect.Effect;
import com.media.composition.layer.effect.OpacityEffect;
import com.media.composition.node.Layer;
import com.media.composition.node.LayerGroup;
import com.media.composition.gl.EglCore;
import com.media.composition.gl.GlUtils;
import com.media.composition.gl.frame.RenderFrame;
import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.program.ScreenshotRenderer;
import com.media.composition.layer.material.ColorMaterial;
import com.media.composition.layer.material.ImageMaterial;
import com.media.composition.layer.material.Material;
import com.weltetec.blend.BlendMode;

import com.prilaren.utils.Logger;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.CGPointF;
import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ColorClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.callback.ResetCallback;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.helper.TextHelper;
import prilaren.com.pack.utils.AspectFitUtils;
import preview.PreviewController;

public class Previewer implements PreviewController.FrameRenderer, TextureView.SurfaceTextureListener {

    private final Activity activity;
    private Surface surface;
    /**
     * Edits waiting for the renderer. The list also serves as the lock shared by runOnRenderThread
     * and onLoadedCount.
     */
    private List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Set by onLoadedCount once the tree is built and cleared by release; renderFrame draws only
     * while it is true. It differs from isReady(), which reports only that init created the root.
     */
    private volatile boolean isReady = false;

    private FrameCache frameContext;
    /**
     * The group layer of the last picture box built; applyReplaceOffset changes its transform.
     */
    private ContainerLayer lastElementLayer;
    /**
     * The image layer of the last picture box built. It carries the eraser effect and is what
     * getEraserGroup returns.
     */
    private ImageLayer maskGroup;
    private ResultCallback<Boolean> readyCallback;

    private final Project project;

    private final TextureView textureView;
    private ContainerLayer rootLayer;

    @Nullable
    private PreviewController renderThread;

    /**
     * Maps a clip id to the layer made for it, filled while the tree is built in init.
     */
    private final SparseArray<Layer> layerById = new SparseArray<>();

    public Previewer(Activity activity, Project project, TextureView textureView) {
        this.activity = activity;
        this.project = project;
        this.textureView = textureView;
    }

    public void setReadyCallback(ResultCallback<Boolean> readyCallback) {
        this.readyCallback = readyCallback;
    }

    // 渲染生命周期
    @Override
    public void init(EglCore eglCore, FrameCache context) {
        this.frameContext = context;
        rootLayer = new ContainerLayer(frameContext);
        // The root takes the TextureView's current pixel size.
        rootLayer.setSize(textureView.getWidth(), textureView.getHeight());
        rootLayer.setName("Root");

        initClips();
    }

    @Override
    public boolean isReady() {
        return rootLayer != null;
    }

    @Override
    public void release(EglCore eglCore, FrameCache context) {
        if (rootLayer != null) {
            rootLayer.release();
            rootLayer = null;
        }

        // Clearing the flag stops renderFrame from using the released tree until a later init
        // completes.
        isReady = false;
    }

    private ResultCallback<Bitmap> screenshotCallback;

    @Override
    public void onPlay(long timestampUs) {

    }

    @Override
    public void renderFrame(EglCore eglCore, FrameCache context, RenderState renderState, long timeUs, boolean isPlaying) {
        if (!isReady) return;

        if (screenshotCallback != null) {
            Bitmap bitmap = null;
            int prw = project.prw;
            int prh = project.prh;
            try {
                RenderFrame fb = context.acquire(1, prw, prh);
                if (fb == null) {
                    throw new NullPointerException("acquire FrameBuffer fb null");
                }
                fb.bind();
                GlUtils.clearColor(Color.TRANSPARENT);
                fb.unbind();
                rootLayer.render(fb);

                RenderFrame fbRet = context.acquire(1, prw, prh);
                if (fbRet == null) {
                    throw new NullPointerException("acquire FrameBuffer fbRet null");
                }
                fbRet.bind();
                GlUtils.clearColor(Color.TRANSPARENT);
                fbRet.unbind();

                //渲染到fbRet
                ScreenshotRenderer renderer = new ScreenshotRenderer();
                renderer.init();
                renderer.setViewport(0, 0, prw, prh);
                renderer.begin();
                renderer.draw(renderer.getInputSlot(), fb.textureId());
                renderer.getTarget().bind().draw();
                renderer.setOutput(fbRet);

                bitmap = fbRet.toBitmap();

                context.recycle(fb);
                context.recycle(fbRet);
                renderer.end();
                renderer.destroy();
            } catch (Throwable e) {
                Log.e("Previewer", "render screenShot: ", e);
            }
            screenshotCallback.onResult(bitmap);
            screenshotCallback = null;
            return;
        }

        rootLayer.render(renderState);
        
        // readyCallback receives true after every normal frame, not only the first.
        if (readyCallback != null) {
            readyCallback.onResult(true);
        }
    }

    // ============================================================================================== //
    // 底层管理器
    // ============================================================================================== //

    @Nullable
    public Layer getLayer(int id) {
        // Returns null for an id with no layer built.
        return layerById.get(id);
    }

    /**
     * 重新创建Material, 更新参数
     */
    public void refreshClip(ClipBase clip, boolean init) {
        // The update runs through the controller or waits in pendingTasks; requestRender then asks
        // for a redraw.
        runOnRenderThread(() -> updateClip(clip));
        requestRender();
    }

    public void replaceImage(String imagePath, ClipBase clip, boolean init) {
        // Fits the new image's aspect ratio into the clip's current area and centres the result in
        // it. For example, if fit returns 400x200 for a 400x300 area, y moves down by (300 - 200)
        // / 2 = 50. The clip must be an ImageClip.
        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, imagePath);
        AreaF area = clip.visibilityParams.area;
        AspectFitUtils.FitRect fitRect = AspectFitUtils.fit(
                area.w,
                area.h,
                mediaMetadata.fixedW() / (float) mediaMetadata.fixedH()
        );
        ImageClip imageClip = (ImageClip) clip;
        // This is the same AreaF object as area above. It is changed on the calling thread before
        // the refresh is queued.
        AreaF areaF = imageClip.visibilityParams.area;
        areaF.x = areaF.x + (areaF.w - fitRect.width) / 2;
        areaF.y = areaF.y + (areaF.h - fitRect.height) / 2;
        areaF.setSize(fitRect.width, fitRect.height);
        imageClip.setMediaMetadata(mediaMetadata);
        refreshClip(clip, init);
    }


    /**
     * 更换画面填充区域的mesh顶点时调用
     */
    public void updateMeshData(Template.Element element, boolean init, @Nullable ResetCallback callback) {
        // Returns silently when the element or its mesh is missing, no picture-box layer exists,
        // or the element has no clip.
        if (null == element || null == element.meshData)
            return;

        ImageLayer imageLayer = maskGroup;
        ImageClip imageClip = (ImageClip) project.getClipByElementId(element.elementId);
        if (null == imageLayer || null == imageClip)
            return;

        // The mesh is stored on the clip before the task is queued, so createRenderable in
        // updateMesh sees it and builds a mesh material.
        imageClip.setMeshData(element.meshData);
        // With init true no outer mesh is passed. Otherwise the result of the element mesh's
        // getPerspectiveOuterMeshData is used.
        MeshData outMeshData = init ? null : element.meshData.getPerspectiveOuterMeshData();
        // maskGroup is read now, so the task works on the layer current at call time even if the
        // field changes before the task runs.
        runOnRenderThread(() -> updateMesh(imageLayer, element, outMeshData, imageClip, callback));
        requestRender();
    }

    public void updateElement(Template.Element e) {
        runOnRenderThread(() -> applyReplaceOffset(e));
        requestRender();
    }

    public void setEraser(EraserParams params, boolean enabled, ResultCallback<BitmapProviderModule> callback) {
        runOnRenderThread(() -> updateEraser(params, enabled, callback));
        requestRender();
    }

    public void setLayerVisible(boolean visible, Layer layer) {
        runOnRenderThread(() -> layer.setVisible(visible));
        requestRender();
    }

    /**
     * 渲染线程未就绪时将任务暂存
     */
    public void runOnRenderThread(Runnable task) {
        // Queued tasks run in order from onLoadedCount, inside init on the render thread.
        // The check and the add share the lock with the replay, so no task is added after it.
        synchronized (pendingTasks) {
            if (renderThread == null || !renderThread.isRendererReady()) {
                pendingTasks.add(task);
                return;
            }
        }
        // Once the renderer is ready, tasks bypass the list and go straight to the controller
        // through postGlTask.
        renderThread.postGlTask(task);
    }

    public void requestRender() {
        if (renderThread != null)
            renderThread.reseek();
    }

    private void updateMesh(ImageLayer imageLayer, Template.Element element, MeshData outMeshData, ImageClip imageClip, ResetCallback callback) {
        Material material = imageLayer.getMaterial();
        // An existing mesh material is updated in place; otherwise a new one is built from the
        // clip and set on the layer. The callback runs afterwards, inside the same task.
        if (material instanceof MeshLayer) {
            MeshLayer meshLayer = (MeshLayer) material;
            meshLayer.setColor(0xFF5ECAB2);
            meshLayer.setMeshData(element.meshData, outMeshData);
        } else {
            // The cast holds for an ImageBoxClip or plain ImageClip, because createRenderable
            // returns a MeshLayer for those when meshData is set.
            MeshLayer meshMaterial = (MeshLayer) createRenderable(imageClip);
            meshMaterial.setColor(0xFF5ECAB2);
            meshMaterial.setMeshData(element.meshData, outMeshData);
            imageLayer.setMaterial(meshMaterial);
        }
        if (null != callback)
            callback.call();
    }

    private void applyReplaceOffset(Template.Element element) {
        // Uses the overload with true, unlike applyPictureBox, which uses the no-argument form.
        // Only the last picture box's group is changed.
        CGPointF p = element.replaceOffsetPF(true);
        ElementTransform transform = new ElementTransform(
                element.w,
                element.h,
                p.x(),
                p.y(),
                element.blendMode
        );
        lastElementLayer.setFilter(transform);
    }

    // 部分实体所必须的参数
    private void applyClipParams(Layer layer, ClipBase clip) {
        if (layer == null || clip == null) {
            return;
        }

        // Works on a copy of the clip's visibility params, so the clip itself stays unchanged. A
        // clip without an area gets nothing applied.
        VisibilityParams vp = new VisibilityParams(clip.getVisibilityParams());
        AreaF area = vp.area;
        if (area == null) return;

        // draw control
        layer.setRotation(area.r());
        layer.setHFlip(vp.hFlip);
        layer.setVFlip(vp.vFlip);
        layer.setOpacity(vp.opacity);

        // Text layers take their size and position as content inside the layer and pivot on the
        // content centre. Other layers pivot on their middle, so a 200x100 layer pivots at (100,
        // 50).
        if (clip instanceof TextClip && layer instanceof TextLayer) {
            TextLayer textLayer = (TextLayer) layer;
            textLayer.setContentSize(area.w(), area.h());
            textLayer.setContentPosition(area.x(), area.y());
            textLayer.setPivot(textLayer.getContentCenterX(), textLayer.getContentCenterY());
        } else {
            layer.setPosition(area.x(), area.y());
            layer.setSize(area.w(), area.h());
            layer.setPivot(area.w() / 2, area.h() / 2);
        }
    }

    // Clip / Group Factory
    // ---------------------------------------------------------------------------------------------- //

    private Layer addClip(LayerGroup parent, ClipBase clip) {
        // New layers go after all existing children.
        return addClipAt(parent, clip, parent.getChildCount());
    }

    private Layer addClipAt(LayerGroup parent, ClipBase clip, int index) {
        // Group clips are appended at the end through addClipGroup, so index applies only to other
        // clips.
        if (clip instanceof ClipGroup) {
            return addClipGroup(parent, clip);
        }

        ImageLayer newLayer = new ImageLayer(frameContext, createRenderable(clip));
        applyClipParams(newLayer, clip);
        // The name is the clip id as text, and the id is registered so getLayer and updateClip can
        // find this layer.
        newLayer.setName(clip.id + "");
        parent.addChild(index, newLayer);
        layerById.put(clip.id, newLayer);
        return newLayer;
    }

    private LayerGroup addClipGroup(LayerGroup parent, ClipBase clip) {
        return addClipGroupAt(parent, clip, parent.getChildCount());
    }

    // 创建实体组
    private LayerGroup addClipGroupAt(LayerGroup parent, ClipBase clip, int index) {
        ContainerLayer group;
        // A TextClip becomes a TextLayer filled by TextHelper from a copy of its text extra.
        // Anything else becomes a plain container.
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;

            TextLayer textLayer = new TextLayer(frameContext);
            group = textLayer;
            TextExtra textExtra = new TextExtra(textClip.textExtra);
            TextHelper.apply(textLayer, textClip, textExtra);
        } else {
            group = new ContainerLayer(frameContext);
        }

        applyClipParams(group, clip);
        group.setName(clip.id + "");
        parent.addChild(index, group);
        layerById.put(clip.id, group);
        return group;
    }

    private void addEffect(ImageLayer imageLayer, Effect effect) {
        insertEffect(imageLayer, effect, true);
    }

    /**
     * 安插特效到列表合适位置
     */
    private void insertEffect(ImageLayer imageLayer, Effect effect, boolean override) {
        // The one-element array is an out parameter that receives the insertion index.
        int[] indexRet = new int[1];
        boolean exists = findInsertIndex(imageLayer.getEffects(), effect, indexRet);
        if (exists) {
            if (override) {
                // Removing by that index relies on the list already being in findInsertIndex's
                // order, with at most one effect of each kind.
                imageLayer.removeEffect(imageLayer.getEffects().get(indexRet[0]));
            } else return;
        }
        imageLayer.insertEffect(indexRet[0], effect);
    }

    private boolean findInsertIndex(List<Effect> effects, Effect effectBase, int[] indexRet) {
        if (effects.isEmpty()) {
            indexRet[0] = 0;
            return false;
        }

        // Keeps effects in the order blur, glow, shadow, bitmap provider, opacity, and returns
        // whether the new effect's kind is already present. The index is the number of kinds
        // present that come earlier in that order. For example, with Blur and Opacity present, a
        // ShadowEffect counts only Blur and goes at index 1.
        boolean[] present = new boolean[5];
        for (Effect e : effects) {
            if (e instanceof BlurEffect) {
                present[0] = true;
            } else if (e instanceof GlowEffect) {
                present[1] = true;
            } else if (e instanceof ShadowEffect) {
                present[2] = true;
            } else if (e instanceof BitmapProviderModule) {
                present[3] = true;
            } else if (e instanceof OpacityEffect) {
                present[4] = true;
            }
        }

        boolean duplicated = false;
        int stop = 0;
        // An effect of none of these kinds leaves stop at 0, so it goes at the front. Effects of
        // other kinds already in the list are never counted.
        if (effectBase instanceof BlurEffect) {
            duplicated = present[0];
            stop = 0;
        } else if (effectBase instanceof GlowEffect) {
            duplicated = present[1];
            stop = 1;
        } else if (effectBase instanceof ShadowEffect) {
            duplicated = present[2];
            stop = 2;
        } else if (effectBase instanceof BitmapProviderModule) {
            duplicated = present[3];
            stop = 3;
        } else if (effectBase instanceof OpacityEffect) {
            duplicated = present[4];
            stop = 4;
        }

        int count = 0;
        for (int i = 0; i < stop; ++i) {
            if (present[i]) ++count;
        }

        indexRet[0] = count;
        return duplicated;
    }

    private Material createRenderable(ClipBase clip) {
        // Branches are tested in this order, so a clip matching several types takes the first.
        // Background image clips without media fall back to a solid colour material.
        if (clip instanceof ImageColorClip) {
            ImageColorClip bgImageClip = (ImageColorClip) clip;
            MediaMetadata mediaMetadata = bgImageClip.getMediaMetadata();
            if (mediaMetadata == null) {
                return new ColorMaterial(bgImageClip.getColor());
            } else {
                return new ImageMaterial(
                        null,
                        limitArea(bgImageClip.visibilityParams.area.area()),
                        mediaMetadata
                );
            }
        } else if (clip instanceof ImageBgClip) {
            ImageBgClip bgImageClip = (ImageBgClip) clip;
            MediaMetadata mediaMetadata = bgImageClip.getMediaMetadata();
            if (mediaMetadata == null) {
                return new ColorMaterial(bgImageClip.getColor());
            } else {
                return new ImageMaterial(
                        null,
                        limitArea(bgImageClip.visibilityParams.area.area()),
                        mediaMetadata
                );
            }
        } else if (clip instanceof ImageBoxClip) {
            ImageClip imageClip = (ImageClip) clip;
            MediaMetadata mediaMetadata = imageClip.getMediaMetadata();
            AreaF area = imageClip.visibilityParams.area;
            // This cast requires an ImageBoxClip to be an ImageClip. With a mesh the clip gets a
            // MeshLayer; otherwise it gets a ShadowLayer with shadow size 0.02.
            if (imageClip.meshData != null) {
                return new MeshLayer(
                        null,
                        limitArea(area.area()),
                        mediaMetadata,
                        imageClip.meshData
                );
            }
            ShadowLayer imageMaterial =  new ShadowLayer(
                    null,
                    limitArea(area.area()),
                    mediaMetadata
            );
            imageMaterial.setShadowSize(0.02f);
            return imageMaterial;
        } else if (clip instanceof ColorClip) {
            ColorClip colorClip = (ColorClip) clip;
            return new ColorMaterial(colorClip.getColor());
        } else if (clip instanceof ImageClip) {
            ImageClip imageClip = (ImageClip) clip;
            MediaMetadata mediaMetadata = imageClip.getMediaMetadata();
            AreaF area = imageClip.visibilityParams.area;
            if (imageClip.meshData != null) {
                return new MeshLayer(
                        null,
                        limitArea(area.area()),
                        mediaMetadata,
                        imageClip.meshData
                );
            }
            return new ImageMaterial(
                    null,
                    limitArea(area.area()),
                    mediaMetadata
            );
        } else {
            // Any other clip type throws, which also aborts the task or build that asked for it.
            throw new RuntimeException("??? " + clip.getClass());
        }
    }

    // 按模板尺寸和设备上限限制纹理面积
    private int limitArea(float area) {
        // The texture area is the smallest of the template's pixel area, the device limit and the
        // clip's own area, rounded. For example, a 1000x1000 template caps a clip area of
        // 1,500,000 at 1,000,000.
        return Math.round(Math.min(Math.min(
                project.template.width * project.template.height,
                DrawSize.useSize.maxArea()
        ), area));
    }

    private void initClips() {
        int prw = project.prw;
        int prh = project.prh;
        // prw and prh held the size the clips were laid out for; they now take the view size, and
        // the ratios rescale the clips. Going from 540x960 to 1080x1920 gives 2 on both axes. A
        // stored width or height of 0 gives an infinite float ratio, not an exception.
        project.prw = textureView.getWidth();
        project.prh = textureView.getHeight();
        Logger.log("Previewer", "initClip: " + project.prw + "," + project.prh);
        float deltaX = (float) project.prw / prw;
        float deltaY = (float) project.prh / prh;

        // With no background clip, a transparent layer covering the view goes at index 0. It is
        // not recorded in layerById.
        if (project.getBackgroundClip() == null) {
            Layer defaultBg = new ImageLayer(frameContext, new ColorMaterial(Color.TRANSPARENT)); // default
            defaultBg.setSize(project.prw, project.prh);
            rootLayer.addChild(0, defaultBg);
        }

        int[] countRes = new int[] { 0 };
        ResultCallback<Integer> loadedFun = this::onLoadedCount;
        applyTemplateElements(deltaX, deltaY, countRes, loadedFun);
        // applyTemplateElements leaves countRes[0] at 0, so onLoadedCount marks the previewer
        // ready within this init call.
        loadedFun.onResult(countRes[0]);
    }

    private void applyTemplateElements(float deltaX, float deltaY, int[] countRes, ResultCallback<Integer> loadedFun) {
        if (project == null || project.template == null)
            return;
        Template template = project.template;
        int size = template.elements.size();
        for (int i = 0; i < size; ++i) {
            Template.Element element = template.elements.get(i);
            ClipBase clip = project.getClipByElementId(element.elementId);
            if (clip == null)
                continue;

            // Every element with a clip is rescaled, but only the overlay and pictureBox types get
            // layers.
            clip.updateClipParams(deltaX, deltaY);
            clip.updateShowClipParams(deltaX, deltaY);
            switch (element.type) {
                case "overlay": {
                    applyOverlay(clip, element);
                    break;
                }
                case "pictureBox": {
                    applyPictureBox(clip, element);
                    break;
                }
            }
        }
    }

    private void onLoadedCount(Integer count) {
        if (count <= 0) {
            isReady = true;
            requestRender();
            List<Runnable> tasks;
            synchronized (pendingTasks) {
                // The copy lets tasks run outside the lock, so a task that queues more work does
                // not change the list being iterated.
                tasks = new ArrayList<>(pendingTasks);
                // A surface made again later starts from the edits as they are now, not replays them.
                pendingTasks.clear();
            }
            for (Runnable task: tasks) {
                task.run();
            }
        }
    }

    private void updateClip(ClipBase clip) {
        // Replaces the material with a fresh one and reapplies the params. The clip must already
        // have a layer, and that layer must be a BlendLayer.
        BlendLayer layer = (BlendLayer) getLayer(clip.id);
        layer.setMaterial(createRenderable(clip));
        applyClipParams(layer, clip);
    }

    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        Logger.log("Previewer", "onSurfaceTextureAvailable: " + width + "," + height);
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(st);

        // A new controller is made per surface; its init call rebuilds the tree from the project.
        renderThread = new PreviewController(this, null);
        renderThread.setPreviewSurface(surface, width, height);
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.log("Previewer", "onSurfaceTextureDestroyed: ");
        if (surface != null) {
            surface.release();
        }
        if (renderThread != null) {
            renderThread.setPreviewSurface(null, 0, 0);
            renderThread.release();
        }
        renderThread = null;
        // Returning true lets TextureView release the SurfaceTexture, which nothing here keeps.
        return true;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.log("Previewer", "onSurfaceTextureSizeChanged: " + width + "," + height);
        if (renderThread != null) {
            renderThread.setPreviewSurface(surface, width, height);
        }
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Logger.log("Previewer", "onSurfaceTextureUpdated: ");
    }

    private void updateEraser(EraserParams params, boolean backup, ResultCallback<BitmapProviderModule> callback) {
        BitmapProviderModule frameEffect = null;
        ImageLayer eraserGroup = getEraserGroup();
        List<Effect> effects = eraserGroup.getEffects();
        // Finds the first bitmap provider on the picture-box layer. With null params it is removed
        // and the callback gets null. The break right after the removal stops the loop from going
        // on over the changed list.
        for (Effect effect: effects) {
            // 更新Bitmap
            if (effect instanceof BitmapProviderModule) {
                frameEffect = (BitmapProviderModule) effect;
                if (null == params) {
                    eraserGroup.removeEffect(effect);
                    frameEffect = null;
                }
                break;
            }
        }
        if (null != params) {
            if (frameEffect == null) {
                frameEffect = new BitmapProviderModule();
                // addEffect puts the new effect in its ordered slot, replacing any existing effect
                // of the same kind.
                addEffect(eraserGroup, frameEffect);
            }
            // The box is the layer's bounds as fractions of the preview size. For example, x 108
            // and width 540 in a 1080-wide preview give 0.1 to 0.6.
            frameEffect.setBox(eraserGroup.getX() / project.prw, eraserGroup.getY() / project.prh,
                    (eraserGroup.getX() + eraserGroup.getWidth()) / project.prw,
                    (eraserGroup.getY() + eraserGroup.getHeight()) / project.prh);
            frameEffect.setParams(params);
        }
        // When this flag is true (setEraser passes its enabled argument), the effect is
        // initialised with the frame cache.
        if (backup && frameEffect != null) {
            frameEffect.init(frameContext);
        }
        if (callback != null) {
            callback.onResult(frameEffect);
        }
    }

    public ImageLayer getEraserGroup() {
        return maskGroup;
    }

    public void applyOverlay(ClipBase clip, Template.Element element) {
        ClipBase group = new ClipGroup();
        group.visibilityParams = new VisibilityParams(clip.visibilityParams);
        // The clip gets its own group layer, built from a copy of its visibility params, and the
        // clip's layer goes inside that group. The element's blend mode, if any, becomes a filter
        // on the clip's layer.
        Layer layer = addClipGroup(rootLayer, group);
        layer = addClip((LayerGroup) layer, clip);
        if (layer instanceof BlendLayer) {
            BlendLayer blendLayer = (BlendLayer) layer;
            BlendMode mode =  element.blendMode;
            if (mode != null) {
                blendLayer.setFilter(new BlendModeWrapper(mode));
            }
        }
    }

    public void applyPictureBox(ClipBase clip, Template.Element element) {
        ClipBase group = new ClipGroup();
        group.visibilityParams = new VisibilityParams(clip.visibilityParams);
        ContainerLayer layerGroup = (ContainerLayer) addClipGroup(rootLayer, group);
        Layer childLayer = addClip(layerGroup, clip);
        ImageLayer imageLayer = null;
        if (childLayer instanceof ImageLayer) {
            imageLayer = (ImageLayer) childLayer;
            BitmapProviderModule eraser = null;
            // The eraser effect moves from the previous picture-box layer to this one, so only the
            // last image layer built carries it. A new eraser starts with EraserParams(1) and, for
            // image clips, the element's placeholder image.
            if (null != maskGroup) {
                eraser = findClip(maskGroup, BitmapProviderModule.class);
                if (eraser != null) {
                    maskGroup.removeEffect(eraser);
                }
            }
            if (eraser == null) {
                eraser = new BitmapProviderModule();
                eraser.setParams(new EraserParams(1));
                if (clip instanceof ImageClip) {
                    eraser.setImagePath(project.template.getImagePath(element.placeHolderImage));
                }
            }
            // This is the layer's own addEffect, not the ordered addEffect of this class.
            imageLayer.addEffect(eraser);
            imageLayer.addEffect(new OpacityEffect(1f));
            maskGroup = imageLayer;
        }

        // The element's size, replace offset and blend mode become a transform filter on the
        // group.
        CGPointF offset = element.replaceOffsetPF();
        ElementTransform transform = new ElementTransform(
                element.w,
                element.h,
                offset.x(),
                offset.y(),
                element.blendMode
        );
        layerGroup.setFilter(transform);
        lastElementLayer = layerGroup;
    }

    @Nullable
    public <T extends Effect> T findClip(BlendLayer blendLayer, Class<T> clazz) {
        // Returns the first effect that is an instance of clazz, or null if there is none.
        for (int i = 0;i < blendLayer.getEffects().size();i++) {
            Effect effect = blendLayer.getEffects().get(i);
            if (clazz.isInstance(effect))
                return clazz.cast(effect);
        }
        return null;
    }
}
