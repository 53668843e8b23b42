/*
 * Drives a preview timeline across three threads. A single-thread scheduled event executor owns
 * seeking, pausing and the playback clock. A GL thread renders frames into an EGL window surface.
 * An audio executor streams samples into an AudioTrack. Playback is a fixed-rate tick that derives
 * the current time from wall-clock time, asks the GL thread for that frame and posts progress to
 * each listener on its own handler. Reaching the range end cancels the tick, shows the end frame
 * and may schedule a restart while loops remain.
 */
package preview;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.prilaren.vavcomposition.audio.AudioFormat;
import com.media.composition.gl.EglCore;
import com.media.composition.gl.GlThread;
import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.cache.GlFrameFactory;
import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.SurfaceRenderTarget;
import com.media.composition.util.AppHandlers;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PreviewController {

    /**
     * End of the current range; restartLoop reads it to replay up to the same point.
     */
    private volatile long endTime;
    private volatile long startTime;
    private static final Set<String> unsupportedModels = new HashSet<>();

    static {
        unsupportedModels.add("SM-G5308W");
        unsupportedModels.add("OE106");
    }

    private static boolean debugLog = false;
    private final FrameRenderer frameRenderer;
    @Nullable
    private final AudioSource audioSource;
    /**
     * Tick period for playback: 30 ms gives about 33 ticks per second.
     */
    private long frameIntervalMs = 30;
    private EglCore eglContext;
    /**
     * Timeline position in microseconds. The event thread writes it while ticking or seeking, and
     * other threads read it.
     */
    private volatile long currentTime;
    private ExecutorService audioExecutor;
    private AudioFormat audioFormat;
    private AudioTrack audioTrack;
    private long lastPlayTime;
    private GlThread glThread;
    private EGLSurface fallbackSurface;
    /**
     * Zero-length array used only as a monitor, guarding playFuture and the loop fields.
     */
    private final int[] lock = new int[0];
    /**
     * Insertion-ordered and free of duplicates, so each listener is told once per event, in the
     * order it was added.
     */
    private final LinkedHashSet<PlaybackListener> listeners = new LinkedHashSet<>();
    private FrameCache frameCache;
    /**
     * The preview surface, previewEglSurface and renderTarget are set and cleared together; the
     * render and play steps do nothing while any of them is null.
     */
    private volatile Surface previewSurface;
    private volatile EGLSurface previewEglSurface;
    private SurfaceRenderTarget renderTarget;
    private int previewWidth;
    private int previewHeight;
    /**
     * Single thread, so seek, pause, tick and release tasks never overlap and run in submission
     * order. It is set to null on release.
     */
    private volatile ScheduledExecutorService eventExecutor;
    private volatile ScheduledFuture<?> playFuture;
    /**
     * Passes still to go; decremented once at each range end. A restart happens only while it
     * stays at least 1.
     */
    private volatile int loopRemaining;
    private volatile long loopDelay;
    private volatile long restartTime;
    /**
     * Handler of the thread that last started playback, or the main handler if that thread has no
     * looper. Loop restarts are posted here.
     */
    private Handler callbackHandler;
    private volatile boolean released;

    /**
     * Play controller with custom audio source.
     */
    public PreviewController(@NonNull FrameRenderer frameRenderer, @Nullable AudioSource audioSource) {
        this.frameRenderer = frameRenderer;
        this.audioSource = audioSource;
        initThreads();
    }

    /**
     * Runs on the GL thread during release. The renderer is released before the frame cache it
     * uses, and the latch counts down even if either step throws, so finishRelease cannot wait
     * forever.
     */
    private void releaseOnGlThread(CountDownLatch[] latch) {
        try {
            releaseFrameRenderer();

            if (frameCache != null) {
                frameCache.release();
                frameCache = null;
            }
            eglContext = null;
        } finally {
            if (latch[0] != null) {
                latch[0].countDown();
            }
        }
    }

    private void releaseAudioAsync(CountDownLatch[] latch) {
        try {
            releaseAudioTrack();
        } finally {
            if (latch[0] != null) {
                latch[0].countDown();
            }
        }
    }

    private void finishRelease(Handler callbackHandler, Runnable callback) {
        // One-slot array so the lambdas can share a latch. The latch exists only when a callback
        // must be posted, with one count for the GL side and one for the audio side.
        CountDownLatch[] latch = new CountDownLatch[]{null};
        if (callbackHandler != null && callback != null) {
            latch[0] = new CountDownLatch(2);
        }

        // Pending frame renders are dropped so the GL thread goes straight to the release task.
        glThread.removeMessages(1001);
        // If the post is refused, the GL side is counted down here, or await would never return.
        if (!glThread.post(() -> releaseOnGlThread(latch)) && latch[0] != null) {
            latch[0].countDown();
        }

        glThread.quit();
        glThread = null;

        // shutdown still runs the already queued task. Because the executor has one thread, that
        // task runs only after any writeAudio loop, which exits once it sees the future cancelled
        // by pause.
        if (audioExecutor != null) {
            audioExecutor.execute(() -> releaseAudioAsync(latch));
            audioExecutor.shutdown();
            audioExecutor = null;
        } else if (latch[0] != null) {
            latch[0].countDown();
        }

        // Blocks the event thread until both sides finish, then posts the callback; an interrupt
        // is rethrown unchecked.
        try {
            if (latch[0] != null) {
                latch[0].await();
            }
            if (callbackHandler != null && callback != null) {
                callbackHandler.post(callback);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }


    private void bindFallbackSurface() {
        if (eglContext != null)
            eglContext.makeCurrent(fallbackSurface);
    }

    /**
     * Runs on the GL thread: makes the preview surface current, sets up the renderer if needed,
     * sizes the target and delegates. Any throwable is logged, and the fallback surface is made
     * current so the context is not left on a failed surface.
     */
    private void renderFrame(long timeUs, boolean isPlaying) {
        if (previewSurface == null || previewEglSurface == null || renderTarget == null) {
            return;
        }
        try {
            eglContext.makeCurrent(previewEglSurface);

            initRenderer();

            renderTarget.setSize(previewWidth, previewHeight);
            frameRenderer.renderFrame(eglContext, frameCache, renderTarget, timeUs, isPlaying);
        } catch (Throwable e) {
            Log.e("PreviewController", "requestRenderToPreview: ", e);
            // switch back to the fallback surface
            try {
                eglContext.makeCurrent(fallbackSurface);
            } catch (Throwable t) {
                Log.e("PreviewController", "requestRenderToPreview: ", t);
            }
        }
    }

    /**
     * Seek progress to the given time.
     * <p>
     * The time is updated on the event thread, and the preview area is rendered as soon as possible.
     * <p>
     * If currently playing, the playback will be paused.
     *
     * @param timeUs time in microseconds
     */
    public void seekTo(long timeUs) {
        if (debugLog) {
            Log.e("PreviewController", "seekTo: time->" + timeUs + " ui thread");
        }
        checkNotReleased();

        if (isPlaying()) {
            pause();
        }

        // Because the executor is single-threaded, this runs after the task pause queued, and
        // requestFrame drops that task's render if it is still pending.
        eventExecutor.execute(() -> seekOnEventThread(timeUs));
    }

    private void seekOnEventThread(long timeUs) {
        if (debugLog) {
            Log.e("PreviewController", "seekTo: time->" + timeUs + " event thread");
        }
        currentTime = timeUs;
        requestFrame(currentTime, false);
    }

    /**
     * Set the preview area {@code surface}.
     * The previously set surface is released.
     * <p>
     * If currently playing, the playback will be paused.
     * <p>
     * Calling it with the same surface re-renders the current frame.
     */
    @UiThread
    public void setPreviewSurface(Surface surface, int surfaceWidth, int surfaceHeight) {
        if (released) {
            return;
        }
        pause();

        try {
            // The size is stored first because createPreviewSurface reads it for the new render
            // target.
            this.previewWidth = surfaceWidth;
            this.previewHeight = surfaceHeight;
            // The same surface keeps its EGL surface and is only re-rendered, possibly at a new
            // size.
            if (previewSurface != surface) {
                releasePreviewSurface();
                previewSurface = surface;
                if (previewSurface != null) {
                    createPreviewSurface();
                }
            }

            // These posts keep earlier pending renders, so all three renders of the current time
            // run.
            postRenderFrame(currentTime, false, false);
            postRenderFrame(currentTime, false, false);
            postRenderFrame(currentTime, false, false);
        } catch (Exception e) {
            Log.e("PreviewController", "setPreviewSurface: ", e);
        }

    }

    public long getCurrentTime() {
        return currentTime;
    }

    private void initAudioTrack() {
        // Builds a stream-mode track with the minimum buffer size for the source's format, and
        // only while the source reports it is not prepared.
        if (audioSource != null && !audioSource.isPrepared()) {
            audioFormat = audioSource.getFormat();
            int minBufferSize = AudioTrack.getMinBufferSize(
                    audioFormat.getSampleRate(), audioFormat.getChannelConfig(), audioFormat.getEncoding()
            );
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    audioFormat.getSampleRate(),
                    audioFormat.getChannelConfig(),
                    audioFormat.getEncoding(),
                    minBufferSize,
                    AudioTrack.MODE_STREAM);
        }

    }

    private void initRenderer() {
        if (!frameRenderer.isReady()) {
            frameRenderer.init(eglContext, frameCache);
        }
    }

    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }

        if (audioSource != null) {
            audioSource.release();
        }
    }


    private void releaseFrameRenderer() {
        frameRenderer.release(eglContext, frameCache);
    }


    /**
     * Only acts if an EGL surface exists. Pending renders are removed, and the fallback is rebound
     * on the GL thread so later GL work has a current surface.
     */
    private void releasePreviewSurface() {
        if (previewEglSurface != null) {
            eglContext.releaseSurface(previewEglSurface);
            previewEglSurface = null;
            renderTarget = null;

            glThread.removeMessages(1001);
            glThread.post(this::bindFallbackSurface);
        }
    }

    /**
     * Post a render frame task in event thread.
     *
     * @param timeUs    the presentationTimeUs on timeline to render.
     * @param isPlaying whether this render is triggered by playback or not.
     */
    private void requestFrame(long timeUs, boolean isPlaying) {
        postRenderFrame(timeUs, isPlaying, true);
    }

    /**
     * Renders are posted under 1001, the same code that removeMessages(1001) is called with. So
     * requestFrame keeps only the newest pending render, while posts made without removal pile up.
     */
    private void postRenderFrame(long timeUs, boolean isPlaying, boolean removeFullRenderRequest) {
        if (removeFullRenderRequest) {
            glThread.removeMessages(1001);
        }
        glThread.post(() -> renderFrame(timeUs, isPlaying), 1001);
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("???");
        }
    }

    private void createPreviewSurface() {
        previewEglSurface = eglContext.createWindowSurface(previewSurface);
        renderTarget = new SurfaceRenderTarget(eglContext, previewEglSurface, previewWidth, previewHeight);
    }

    /**
     * Blocks the calling thread until the GL thread runs the posted countdown. An interrupt is
     * rethrown unchecked, and the wait time is logged only with debugLog.
     */
    private void waitForGlThread() {
        CountDownLatch debugLatch = new CountDownLatch(1);
        glThread.post(debugLatch::countDown);
        long startMs = System.currentTimeMillis();
        try {
            debugLatch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (debugLog) {
            Log.e("PreviewController", "play: debugLatchWait cost:" + (System.currentTimeMillis() - startMs));
        }
    }

    /**
     * The frame cache and renderer setup is the GL thread's first posted task, and the audio track
     * setup is the audio executor's first task.
     */
    private void initThreads() {
        eventExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r);
            t.setName("Pre Event");
            return t;
        });
        glThread = new GlThread("Pre Render", null, 0);
        eglContext = glThread.getEglCore();
        fallbackSurface = glThread.getDefaultSurface();
        glThread.post(this::initFrameCache);
        audioExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setName("Pre Audio");
            return t;
        });
        audioExecutor.execute(this::initAudioTrack);
    }

    private void runOnGlThread(Runnable runnable) {
        glThread.post(() -> {
            if (runnable != null) {
                runnable.run();
            }
        });
    }

    private void initFrameCache() {
        frameCache = new GlFrameFactory();
        frameCache.setMaxSize(100 * 1024 * 1024);
        initRenderer();
    }


    public void reseek() {
        if (released)
            return;
        seekTo(currentTime);
    }

    /**
     * Moves playback to {@code positionUs} in a range ending at {@code endUs}. Running playback
     * goes on from there with the loops it has left; otherwise the frame there is shown.
     */
    public void setPlaybackPosition(long positionUs, long endUs) {
        // While playing, the remaining loops, loop delay and restart point carry over, so a looped
        // range keeps looping from the new position.
        if (isPlaying()) {
            startPlayback(positionUs, endUs, loopRemaining, loopDelay, restartTime, false);
        } else {
            seekTo(positionUs);
        }
    }

    /**
     * Event-thread half of pause: listeners get onPaused on their handlers, then the current frame
     * is re-rendered as a non-playing frame.
     */
    private void pauseOnEventThread() {
        if (debugLog) {
            Log.e("PreviewController", "pause:------------------------------------------------------------- cb pause");
        }
        for (PlaybackListener listener : listeners) {
            listener.getHandler().post(listener::onPaused);
        }
        requestFrame(currentTime, false);
    }

    /**
     * Pause the current playback.
     */
    public void pause() {
        // Throws if released and returns if not playing. Otherwise the tick is cancelled without
        // interrupting it, so a tick already running finishes and sees the cancel through its
        // isCancelled checks.
        checkNotReleased();
        if (isPlaying()) {

        } else {
            return;
        }
        if (debugLog) {
            Log.e("PreviewController", "pause:-----------------------------------------------------------------");
        }
        synchronized (lock) {
            if (playFuture != null) {
                playFuture.cancel(false);
                playFuture = null;
            }
        }
        eventExecutor.execute(this::pauseOnEventThread);
    }

    /**
     * Play from {@code startUs} to {@code endUs}.
     */
    public void play(long startUs, long endUs) {
        startPlayback(startUs, endUs, 0, 0, startUs, false);
    }

    /**
     * Runs on the GL thread for the first tick of each pass. It tells the renderer playback begins
     * at ptsUs with the preview surface current, and like renderFrame it falls back to the default
     * surface on an exception.
     */
    private void playFrame(long ptsUs) {
        if (previewSurface == null || previewEglSurface == null || renderTarget == null) {
            return;
        }
        try {
            eglContext.makeCurrent(previewEglSurface);

            initRenderer();
            frameRenderer.onPlay(ptsUs);

        } catch (Exception e) {
            Log.e("PreviewController", "play: ", e);
            // switch back to the fallback surface
            try {
                eglContext.makeCurrent(fallbackSurface);
            } catch (Throwable t) {
                Log.e("PreviewController", "play: ", t);
            }
        }
    }

    /**
     * Runs on the audio thread until the tick future is cancelled, then stops and flushes the
     * track. cacheUs is the audio written so far, used as the next expected read time; for
     * example, 4,410 frames at 44,100 Hz give 100,000 us. The blocking stream-mode write paces the
     * loop.
     */
    private void writeAudio(long startUs, ScheduledFuture<?>[] future) {
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.play();
            int writeCount = 0;
            long cacheUs = 0;
            cacheUs = (long) ((writeCount * 1.0 / (audioFormat.getSampleRate())) * 1000_000L);
            audioSource.seekTo(startUs + cacheUs);
            while (!future[0].isCancelled()) {
                byte[][] buffer = new byte[1][];
                initAudioTrack();
                audioSource.readAudio(audioFormat, buffer, startUs + cacheUs);
                // A null or empty read writes nothing, and the loop asks again at the same time.
                if (buffer[0] != null && buffer[0].length != 0) {
                    // Bytes divided by bytes per frame gives frames: for example, 17,640 bytes at
                    // 4 bytes per frame add 4,410 frames.
                    writeCount += buffer[0].length / audioFormat.getBytesPerFrame();
                    audioTrack.write(buffer[0], 0, buffer[0].length);
                    cacheUs = (long) ((writeCount * 1.0 / (audioFormat.getSampleRate())) * 1000_000L);
                }
            }
            audioTrack.stop();
            audioTrack.flush();
        } else {
            Log.e("PreviewController", "play: audio track init failed");
        }
    }

    /**
     * Posted loopDelay after a loop ends. It restarts only while loops remain and the controller
     * is not released, with restartTime as both the new start and the resume point.
     */
    private void restartLoop(boolean useGlThread) {
        synchronized (lock) {
            if (loopRemaining >= 1 && !released) {
                startPlayback(restartTime, endTime, loopRemaining, loopDelay, restartTime, useGlThread);
            }
        }
    }

    /**
     * Pauses any running playback, then starts a fixed-rate tick at once. When loopCount is at
     * least 1, it is the total number of passes: with 3, the ends take loopRemaining to 2, 1 and
     * 0, and only the first two restart. A loopCount of 0 or 1 gives one pass, and an empty or
     * reversed range forces 0.
     */
    public void startPlayback(long startUs, long endUs, int loopCount, long loopDelay, long restartTimeUs, boolean useGlThread) {
        checkNotReleased();
        if (loopCount < 0) {
            throw new IllegalArgumentException("loopCount->" + loopCount);
        }
        if (debugLog) {
            Log.e("PreviewController",
                    "play:================================================================== startS->" + startUs + " endS->" + endUs);
        }
        if (isPlaying()) {
            pause();
        }

        if (Looper.myLooper() != null) {
            callbackHandler = new Handler(Looper.myLooper());
        } else {
            callbackHandler = AppHandlers.mainHandler;
        }

        long periodUs = endUs - startUs;
        boolean[] isFirst = new boolean[]{true};
        synchronized (lock) {
            //只需要播放一次
            if (periodUs <= 0) {
                loopCount = 0;
            }
            loopRemaining = loopCount;

            this.startTime = startUs;
            this.endTime = endUs;

            this.loopDelay = loopDelay;
            this.restartTime = restartTimeUs;

            // One-slot array lets the tick lambda reach and cancel its own future.
            ScheduledFuture<?>[] future = new ScheduledFuture[]{null};
            future[0] = eventExecutor.scheduleAtFixedRate(
                    () -> onPlayTick(future, isFirst, periodUs, startUs, useGlThread, endUs),
                    0, frameIntervalMs, TimeUnit.MILLISECONDS);
            playFuture = future[0];
        }
    }

    public void release() {
        releaseWithCallback(null, null);
    }

    /**
     * Release everything; {@code callback} is posted to {@code handler} once done.
     */
    public void releaseWithCallback(Handler handler, Runnable callback) {
        if (released) {
            if (handler != null && callback != null) {
                handler.post(callback);
            }
            return;
        }
        // pause must run before released is set, because it throws once released.
        pause();
        released = true;
        releasePreviewSurface();
        // shutdown lets the already queued finishRelease run, then takes no more tasks.
        eventExecutor.execute(() -> finishRelease(handler, callback));
        eventExecutor.shutdown();
        eventExecutor = null;
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public void addListener(PlaybackListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Pause the playback and run {@code runnable} on the render thread.
     */
    public void postGlTask(Runnable runnable) {
        // Pauses, then goes through the event executor so the task reaches the GL thread after
        // work queued by earlier calls.
        checkNotReleased();
        pause();
        eventExecutor.execute(() -> runOnGlThread(runnable));
    }

    public boolean isRendererReady() {
        return frameRenderer != null && frameRenderer.isReady();
    }

    public boolean isPlaying() {
        // True only between scheduling and cancelling the tick; a loop waiting out its restart
        // delay counts as not playing.
        return playFuture != null && !playFuture.isCancelled() && !playFuture.isDone();
    }

    /**
     * Runs every frameIntervalMs on the event thread. The first tick also starts the renderer's
     * play at startUs, waits for the GL thread twice, starts audio, notifies onPlayStart and only
     * then records lastPlayTime, so the clock starts after the first frame.
     */
    private void onPlayTick(ScheduledFuture<?>[] future, boolean[] isFirst, long periodUs, long startUs, boolean useGlThread, long endUs) {
        if (debugLog) {
            Log.e("PreviewController", "play: scheduled");
        }
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Log.e("PreviewController", "play: ", e);
        }
        if (future[0].isCancelled()) {
            Log.e("PreviewController", "play: canceled");
            return;
        }
        // Milliseconds since lastPlayTime times 1000 gives microseconds. The first tick uses 0
        // because lastPlayTime is not yet set for this pass.
        long deltaUs = (System.currentTimeMillis() - lastPlayTime) * 1000;
        if (isFirst[0]) {
            deltaUs = 0;
        }
        // Clamped to the range end. With startUs 2,000,000, endUs 5,000,000 and 3,600 ms elapsed,
        // deltaUs is 3,600,000 and currentTime is 5,000,000.
        currentTime = Math.min(deltaUs, periodUs) + startUs;
        if (debugLog) {
            Log.e("PreviewController", "play: curTargetGlbTimeS->" + currentTime);
        }
        if (isFirst[0]) {
            glThread.post(() -> playFrame(startUs));
        }
        waitForGlThread();
        requestFrame(currentTime, true);
        if (isFirst[0]) {
            waitForGlThread();
        }
        long notifyCurTimeUs = currentTime;
        if (debugLog) {
            Log.e("PreviewController", "play: notifyCurFrameTime->" + notifyCurTimeUs);
        }
        if (isFirst[0]) {
            if (!useGlThread && audioSource != null) {
                audioExecutor.execute(() -> writeAudio(startUs, future));
            }
            for (PlaybackListener listener : listeners) {
                listener.getHandler().post(listener::onPlayStart);
            }
            lastPlayTime = System.currentTimeMillis();
        }
        if (!future[0].isCancelled()) {
            for (PlaybackListener listener : listeners) {
                listener.getHandler().post(() -> listener.onProgress(notifyCurTimeUs));
            }
        } else {
            Log.e("PreviewController", "play: not notify progressChanged if paused");
        }
        // Elapsed time must exceed the period, so the clamped end frame has already been requested
        // by this tick.
        if (deltaUs > periodUs && !future[0].isCancelled()) {
            future[0].cancel(false);
            // With the future cancelled, isPlaying is false, so this seek does not pause again. It
            // queues behind this tick and renders the end frame as a still.
            seekTo(currentTime);
            synchronized (lock) {
                loopRemaining--;
                for (PlaybackListener listener : listeners) {
                    listener.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("PreviewController", "run: " + loopRemaining);
                            listener.onLoopEnd();
                        }
                    });
                }
                // Example: loopCount 2 becomes 1 at the first end and schedules a restart; at the
                // second end it becomes 0, and playback stays on the end frame.
                if (endUs > startUs && loopRemaining >= 1) {
                    callbackHandler.postDelayed(() -> restartLoop(useGlThread), loopDelay);
                }
            }
        }
        isFirst[0] = false;
    }

    /**
     * Interface to get audio sample data at give time.
     */
    public interface AudioSource {

        /**
         * Seek to a given time.
         *
         * @param timeUs find an audio sample at timeUs
         */
        void seekTo(long timeUs);

        /**
         * Get an audio sample.
         *
         * @param audioFormat the format that audio should be output
         * @param outByte     the dest byte arr
         * @param timeUs      the expected time for the audio sample
         */
        void readAudio(AudioFormat audioFormat, byte[][] outByte, long timeUs);

        /**
         * Get the {@link AudioFormat}.
         */
        AudioFormat getFormat();

        boolean isPrepared();

        void release();
    }

    /**
     * Interface to render a frame to the given egl context and target.
     */
    public interface FrameRenderer {

        /**
         * Called on the GL thread with the preview surface current; isPlaying is true only for
         * frames requested by playback ticks.
         */
        void renderFrame(EglCore eglCore, FrameCache cache, RenderState renderState, long timeUs, boolean isPlaying);

        void onPlay(long timeUs);

        void init(EglCore eglCore, FrameCache cache);

        boolean isReady();

        void release(EglCore eglCore, FrameCache cache);
    }

    public interface PlaybackListener {

        /**
         * Every listener callback is posted to this handler, so each runs on that handler's
         * thread.
         */
        @NonNull
        Handler getHandler();

        void onProgress(long progress);

        void onPaused();

        void onPlayStart();

        void onLoopEnd();

    }
}
