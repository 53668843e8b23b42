/*
 * Drives an animated template preview on a TextureView by forwarding the PreviewController's init,
 * renderFrame and release calls to one AnimationRenderer built from the project. Each time the
 * surface appears it stores the view size, creates a new controller on that surface and attaches
 * any stored playback listener. The size is stored before the controller exists, so init can pass
 * it to the renderer. Seek, scrub, pause and time queries go to the current controller. They do
 * nothing while no controller exists, and most also do nothing when the project is not animated.
 */
package prilaren.com.pack.preview;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.media.composition.gl.EglCore;
import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.cache.FrameCache;
import preview.PreviewController;

import prilaren.com.pack.bean.Project;

public class AnimationPreviewer implements PreviewController.FrameRenderer, TextureView.SurfaceTextureListener {

    private final Project project;

    private volatile @Nullable PreviewController renderThread;
    private final AnimationRenderer renderer;
    /**
     * Runs once inside renderFrame, after a frame is drawn while the renderer is ready, and is
     * then cleared.
     */
    public Runnable pendingAction;

    private Surface surface;
    public long timestamp;
    private int viewWidth, viewHeight;
    private PreviewController.PlaybackListener renderListener;

    public AnimationPreviewer(Project project) {
        this.project = project;
        renderer = new AnimationRenderer(project);
    }

    /**
     * 绑定上下文
     */
    @Override
    public void init(EglCore eglCore, FrameCache frameContext) {
        // viewWidth and viewHeight are already set, because onSurfaceTextureAvailable stores them
        // before it creates the controller.
        renderer.init(frameContext, viewWidth, viewHeight);
    }

    @Override
    public boolean isReady() {
        return renderer.isReady();
    }

    /**
     * GL环境释放时机
     */
    @Override
    public void release(EglCore eglCore, FrameCache frameContext) {
        renderer.release();
    }

    private void seekToStart() {
        seekTo(0);
    }

    @Override
    public void onPlay(long timestampUs) {

    }

    @Override
    public void renderFrame(EglCore eglCore, FrameCache frameContext, RenderState renderState, long frameTimeUs, boolean isPlaying) {
        if (renderer.isReady()) {
            renderer.renderFrame(renderState, frameTimeUs);

            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        }
    }

    public long getDurationUs() {
        // Multiplies the template duration by 1,000,000 to get microseconds, so 5 becomes
        // 5,000,000. The long literal makes the product a long.
        return project.template.duration * 1_000_000l;
    }

    public AnimationRenderer getRenderer() {
        return renderer;
    }

    public boolean isAnimationReady() {
        // True only for an animated project whose controller exists and reports that it is
        // playing.
        return project.isAnimated && renderThread != null && renderThread.isPlaying();
    }

    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        if (surface != null) {
            surface.release();
        }
        viewWidth = width;
        viewHeight = height;

        surface = new Surface(st);
        renderThread = new PreviewController(this, null);
        renderThread.setPreviewSurface(surface, width, height);
        // A listener given earlier through setListener is attached to every controller made here.
        if (renderListener != null) {
            renderThread.addListener(renderListener);
        }
        // Registered once the controller is set, which the seek needs: the controller may have
        // run init, which makes the renderer ready, before it was set.
        renderer.runOnReady(this::seekToStart);
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
        }
        // Detaches the listener and the surface before the controller is released. Nulling the
        // field afterwards turns later playback calls into no-ops.
        if (renderThread != null) {
            renderThread.removeListener(renderListener);
            renderThread.setPreviewSurface(null, 0, 0);
            renderThread.release();
        }
        renderThread = null;
        return true;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (renderThread != null) {
            renderThread.setPreviewSurface(surface, width, height);
        }
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * 暂停并读取当前帧时间
     */
    public long getCurrentTimeUs() {
        // Pauses playback as a side effect. Returns 0 when the project is not animated or no
        // controller exists.
        if (!project.isAnimated)
            return 0;

        if (renderThread != null) {
            renderThread.pause();
            return renderThread.getCurrentTime();
        } else {
            return 0;
        }
    }

    /**
     * 绑定播放进度回调
     */
    public void setListener(PreviewController.PlaybackListener renderListener) {
        // Attaches the listener to the live controller and keeps it, so onSurfaceTextureAvailable
        // can attach it to later controllers.
        if (renderThread != null) {
            renderThread.addListener(renderListener);
        }
        this.renderListener = renderListener;
    }

    public void updatePlayback(long progress) {
        if (!project.isAnimated)
            return;

        if (renderThread != null && renderThread.isRendererReady()) {
            // Passes the progress with the total length in microseconds (1000_000l equals
            // 1,000,000). The call is dropped, not queued, until the controller's renderer is
            // ready.
            renderThread.setPlaybackPosition(progress, project.template.duration * 1000_000l);
        }
    }

    public void seekTo(long timeUs) {
        if (!project.isAnimated)
            return;

        // Restarts playback at timeUs over the full duration. Without a controller or a ready
        // renderer the call is dropped, which is why onSurfaceTextureAvailable defers its seek
        // through runOnReady.
        if (renderThread != null && renderThread.isRendererReady()) {
            renderThread.startPlayback(
                    timeUs,
                    project.template.duration * 1_000_000L,
                    50,
                    0L,
                    timeUs,
                    false
            );
        }
    }

    /**
     * 触发请求渲染
     */
    public void requestRender() {
        if (renderThread != null) {
            renderThread.reseek();
        }
    }

    /**
     * 暂停并跳转到指定帧
     */
    public void seekFrame(long timeUs) {
        if (!project.isAnimated)
            return;

        if (renderThread != null) {
            // Pauses, then seeks to timeUs. Unlike seekTo, this needs only a controller, not a
            // ready renderer.
            renderThread.pause();
            renderThread.seekTo(timeUs);
        }
    }
}
