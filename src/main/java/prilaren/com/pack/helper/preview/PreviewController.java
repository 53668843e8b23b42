/*
 * Drives a preview that draws frames on a dedicated GL thread and sets up audio on a separate
 * thread, while a third single-thread executor sequences pause, seek and release events. The
 * constructor starts all three threads and posts GL and audio setup to them, so public calls can
 * arrive before that setup has run. Seeks and pauses pass through the event executor, which posts
 * render work to the GL thread tagged 1001; each new render request removes queued work with that
 * tag first. Release marks the controller released, queues a frame release, and has the event
 * thread tear down GL and audio resources, optionally waiting for both before posting a callback.
 */
package prilaren.com.pack.helper.preview;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.composition.gl.EglCore;
import com.media.composition.gl.GlThread;
import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.cache.GlFrameFactory;
import com.media.composition.gl.frame.RenderFrame;

import com.prilaren.vavcomposition.audio.AudioFormat;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class PreviewController {

    private static final String TAG = "PreviewController";

    private static final Set<String> unsupportedDevices = new HashSet<>();

    static {
        unsupportedDevices.add("SM-G5308W");
        unsupportedDevices.add("OE106");
    }
    /**
     * Static and false here; it only gates the Log.e tracing in pause, seekTo, seekInternal and
     * onPlaybackPaused.
     */
    private static boolean debugLogging = false;

    /**
     * Volatile because callers on any thread read it while releaseWithCallback sets it; once true,
     * checkNotReleased throws and resume and releaseWithCallback return early.
     */
    private volatile boolean released;
    private final RenderHost renderer;
    @Nullable
    private final AudioOutput audioOutput;
    private AudioTrack audioTrack;
    private ExecutorService audioExecutor;
    private volatile ScheduledExecutorService eventExecutor;
    private GlThread renderHandler;
    /**
     * Last requested position, written on the event thread by seekInternal; resume and
     * onPlaybackPaused render again at this time.
     */
    private volatile long seekTime;
    /**
     * Only read and cancelled in this class; isPausePending on this future decides whether pause()
     * does anything.
     */
    private volatile ScheduledFuture<?> pendingPause;
    private final int[] pauseLock = new int[0];
    /**
     * Insertion order is kept, so onPaused posts go out in the order listeners were added, and a
     * listener added twice is notified once.
     */
    private final LinkedHashSet<PlaybackListener> listeners = new LinkedHashSet<>();
    private EglCore eglCore;
    private EGLSurface surface;
    /**
     * Created on the render thread in initGlResources and set to null in releaseGlResources.
     */
    private FrameCache frameFactory;
    private RenderFrame renderFrame;
    private AudioFormat audioFormat;

    /**
     * Each listener supplies the Handler its onPaused callback is posted to, so the listener picks
     * the thread it is called on.
     */
    public interface PlaybackListener {
        @NonNull
        Handler getHandler();

        void onPaused();
    }

    /**
     * isReady lets initRenderer skip setup that has already been done; render is called only after
     * the EGL surface has been made current.
     */
    public interface RenderHost {
        boolean isReady();

        void initRenderer(EglCore eglCore, FrameCache frameFactory);

        void releaseRenderer(EglCore eglCore, FrameCache frameFactory);

        void render(EglCore eglCore, FrameCache frameFactory,
                    RenderFrame frame, long timeUs, boolean singleFrame);
    }

    public interface AudioOutput {
        boolean isAvailable();

        AudioFormat getFormat();

        void release();
    }

    /**
     * Threads start here, so GL resources and the audio track are not ready yet when the
     * constructor returns.
     */
    public PreviewController(@NonNull RenderHost renderer, @Nullable AudioOutput audioOutput) {
        this.renderer = renderer;
        this.audioOutput = audioOutput;
        initThreads();
    }

    // Audio
    private void setupAudioTrack() {
        // A track is built only when an output exists and isAvailable returns false; a null output
        // or a true report leaves audioTrack null.
        if (audioOutput == null || audioOutput.isAvailable()) {
            return;
        }
        audioFormat = audioOutput.getFormat();
        int sampleRate = audioFormat.getSampleRate();
        int channelConfig = audioFormat.getChannelConfig();
        int encoding = audioFormat.getEncoding();
        // The buffer is the platform minimum for this rate, channel mask and encoding; MODE_STREAM
        // means data is supplied by repeated writes rather than loaded once.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        audioTrack = new AudioTrack(
            AudioManager.STREAM_MUSIC,
            sampleRate,
            channelConfig,
            encoding,
            minBufferSize,
            AudioTrack.MODE_STREAM
        );
    }

    /**
     * Runs on the audio thread through releaseAudioResources; the track is released and nulled
     * before the output is told to release.
     */
    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        if (audioOutput != null) {
            audioOutput.release();
        }
    }

    private void initRenderer() {
        if (!renderer.isReady()) {
            renderer.initRenderer(eglCore, frameFactory);
        }
    }

    private void releaseRenderer() {
        renderer.releaseRenderer(eglCore, frameFactory);
    }

    // private operations
    private void resizeFrame(int width, int height) {
        if (eglCore != null) {
            eglCore.makeCurrent(surface);
        }
        frameFactory.recycle(renderFrame);
        renderFrame = frameFactory.acquire(1, width, height);
    }

    /**
     * Queued tagged renders are dropped so none of them draw after the frame is recycled;
     * releaseFrame is posted without the 1001 tag, so later removeMessages(1001) calls leave it
     * queued.
     */
    private void scheduleFrameRelease() {
        renderHandler.removeMessages(1001);
        renderHandler.post(this::releaseFrame);
    }

    private void requestRender(long timeUs, boolean force) {
        postRender(timeUs, force, true);
    }

    /**
     * With once true, queued tagged renders are removed first; if seeks to 1s, 2s and 3s arrive
     * before any render has run, the earlier ones can be dropped and the frame at 3s is drawn.
     */
    private void postRender(long timeUs, boolean force, boolean once) {
        if (once) {
            renderHandler.removeMessages(1001);
        }
        renderHandler.post(() -> renderFrame(timeUs, force), 1001);
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("???");
        }
    }

    /**
     * eglCore and surface are read from the new GlThread on the calling thread, while frameFactory
     * and renderFrame only exist once the posted initGlResources has run.
     */
    private void initThreads() {
        eventExecutor = Executors.newSingleThreadScheduledExecutor(
            r -> {
                Thread thread = new Thread(r);
                thread.setName("TPre Event");
                return thread;
            }
        );
        // thread initial
        renderHandler = new GlThread("TPre Render", null, 0);
        eglCore = renderHandler.getEglCore();
        surface = renderHandler.getDefaultSurface();
        renderHandler.post(this::initGlResources);

        audioExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setName("TPre Audio");
            return thread;
        });
        audioExecutor.execute(this::setupAudioTrack);
    }

    /**
     * A null runnable is accepted; the posted task then does nothing.
     */
    private void runOnRenderThread(Runnable runnable) {
        renderHandler
            .post(() -> {
                if (runnable != null) {
                    runnable.run();
                }
            });
    }

    /**
     * The first frame is 300 by 300 until resize posts a frame of the real size.
     */
    private void initGlResources() {
        // initial
        frameFactory = new GlFrameFactory();
        // 100 MB cache
        frameFactory.setMaxSize(104857600);

        renderFrame = frameFactory.acquire(1, 300, 300);
        initRenderer();
    }

    public boolean isPausePending() {
        return pendingPause != null && !pendingPause.isCancelled() && !pendingPause.isDone();
    }

    /**
     * Runs on the event thread; each listener's callback goes to that listener's own Handler, then
     * the frame at seekTime is drawn again.
     */
    private void onPlaybackPaused() {
        if (debugLogging) {
            Log.e(TAG, "pause:------------------------------------------------------------- cb pause");
        }
        for (PlaybackListener listener : listeners) {
            listener.getHandler().post(listener::onPaused);
        }
        requestRender(seekTime, false);
    }

    /**
     * The latch is counted down in finally so a waiter in shutdownAndRelease is released even if
     * renderer or cache release throws.
     */
    private void releaseGlResources(CountDownLatch[] latchArray) {
        try {
            releaseRenderer();
            FrameCache frameStore = this.frameFactory;
            if (frameStore != null) {
                frameStore.release();
                frameFactory = null;
            }
            eglCore = null;
        } finally {
            if (latchArray[0] != null) {
                latchArray[0].countDown();
            }
        }
    }

    private void releaseAudioResources(CountDownLatch[] latchArray) {
        try {
            releaseAudioTrack();
        } finally {
            if (latchArray[0] != null) {
                latchArray[0].countDown();
            }
        }
    }

    /**
     * Runs on the event thread. A latch of two is created only when both handler and callback are
     * given: one count for the GL release and one for audio. A path that cannot run its release
     * counts down itself, so with no audio executor and a failed post both counts drop at once and
     * await returns immediately.
     */
    private void shutdownAndRelease(Handler handler, Runnable onReleased) {
        CountDownLatch[] latchArray = {null};
        // Need to wait for threads to release, and confirm the result
        if (handler != null && onReleased != null) {
            latchArray[0] = new CountDownLatch(2);
        }

        renderHandler.removeMessages(1001);
        boolean post = renderHandler.post(() -> {
            releaseGlResources(latchArray);
        });
        if (!post && latchArray[0] != null) {
            latchArray[0].countDown();
        }

        // The release task is posted before quit is called; the field is then cleared so this
        // controller no longer refers to the thread.
        renderHandler.quit();
        renderHandler = null;
        if (audioExecutor != null) {
            audioExecutor.execute(() -> {
                releaseAudioResources(latchArray);
            });
            audioExecutor.shutdown();
            audioExecutor = null;
        } else {
            if (latchArray[0] != null) {
                latchArray[0].countDown();
            }
        }

        // Blocks the event thread until both releases finish; an interrupt is rethrown unchecked
        // and the callback is then not posted.
        try {
            if (latchArray[0] != null) {
                latchArray[0].await();
            }
            if (handler != null && onReleased != null) {
                handler.post(onReleased);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The context is made current before recycling; renderFrame set to null makes any later
     * renderFrame call return early.
     */
    private void releaseFrame() {
        if (eglCore != null) {
            eglCore.makeCurrent(surface);
        }
        frameFactory.recycle(renderFrame);
        renderFrame = null;
    }

    /**
     * Returns silently once release has nulled eglCore, or before initGlResources has created a
     * frame.
     */
    private void renderFrame(long timeUs, boolean singleFrame) {
        if (eglCore == null || surface == null || renderFrame == null) {
            return;
        }
        try {
            eglCore.makeCurrent(surface);
            initRenderer();
            renderer.render(eglCore, frameFactory, renderFrame, timeUs, singleFrame);
        } catch (Throwable e) {
            Log.e(TAG, "requestRenderToPreview: ", e);
            try {
                eglCore.makeCurrent(surface);
            } catch (Throwable t) {
                Log.e(TAG, "requestRenderToPreview: ", t);
            }
        }
    }

    // handler event
    private void seekInternal(long seekTimeUs) {
        if (debugLogging) {
            Log.e(TAG, "seekTo: time->" + seekTimeUs + " event thread");
        }
        seekTime = seekTimeUs;
        requestRender(seekTime, false);
    }

    // public operations
    public void pause() {
        checkNotReleased();
        if (!isPausePending()) {
            return;
        }

        if (debugLogging) {
            Log.e(TAG, "pause:-----------------------------------------------------------------");
        }
        synchronized (pauseLock) {
            if (pendingPause != null) {
                // cancel(false) lets a run already under way finish instead of interrupting it.
                pendingPause.cancel(false);
                pendingPause = null;
            }
        }
        eventExecutor.execute(this::onPlaybackPaused);
    }

    /**
     * Returns quietly after release instead of throwing, then reuses seekTo to draw the last
     * position again.
     */
    public void resume() {
        if (released) {
            return;
        }
        seekTo(seekTime);
    }

    public void release() {
        releaseWithCallback(null, null);
    }

    /**
     * A second call only posts the callback. pause() runs before released is set because pause
     * calls checkNotReleased.
     */
    public void releaseWithCallback(Handler cbHandler, Runnable runnable) {
        if (released) {
            if (cbHandler != null && runnable != null) {
                cbHandler.post(runnable);
            }
            return;
        }
        pause();
        released = true;
        scheduleFrameRelease();
        eventExecutor.execute(() -> {
            shutdownAndRelease(cbHandler, runnable);
        });
        // shutdown still lets the queued shutdownAndRelease run; the field is cleared afterwards.
        eventExecutor.shutdown();
        eventExecutor = null;
    }

    public void seekTo(long timeUs) {
        if (debugLogging) {
            Log.e(TAG, "seekTo: time->" + timeUs + " ui thread");
        }
        checkNotReleased();
        if (isPausePending()) {
            pause();
        }
        eventExecutor.execute(() -> seekInternal(timeUs));
    }

    /**
     * No release check here; queued tagged renders are dropped before the resize task is posted.
     */
    public void resize(int w, int h) {
        renderHandler.removeMessages(1001);
        renderHandler.post(() -> {
            resizeFrame(w, h);
        });
    }

    /**
     * The runnable goes through the event executor, so it reaches the render thread only after the
     * pause handling queued by pause().
     */
    public void runAfterPause(Runnable runnable) {
        checkNotReleased();
        pause();
        eventExecutor.execute(() -> {
            runOnRenderThread(runnable);
        });
    }

    public boolean isRendererReady() {
        return renderer != null && renderer.isReady();
    }

    /**
     * True until release; work may be posted before the renderer is ready.
     */
    public boolean isAvailable() {
        return !released;
    }
}
