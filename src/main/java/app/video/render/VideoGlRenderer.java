/*
 * Plays a video file through VPlayer into a SurfaceTexture backed by an OES texture, and lets
 * callers seek and then block until the matching frame is ready. Two HandlerThreads split the
 * work: the render thread owns an offscreen EGL context and latches frames, and the playback
 * thread runs every player call. The constructor waits for surface setup, then queues player
 * creation and a first seek to 0. seekTo replaces any pending seek, awaitFrame waits for the
 * progress callback to reach the target, and release stops the player and then GL, in that order.
 */
package app.video.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.media.composition.gl.EglCore;
import com.media.composition.gl.core.OesTexture;
import com.media.composition.gl.core.TextureSource;
import com.media.composition.gl.frame.TextureUpdater;
import player.VPlayer;
import com.media.composition.util.MediaUtils;

import com.prilaren.vavcomposition.utils.entity.VideoSize;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class VideoGlRenderer {
    /**
     * Used only to number the log tag of each instance.
     */
    private static int instanceCount;
    private final MediaMetadata metadata;
    private final int id;
    protected final OesTexture textureHolder;
    private final TextureUpdater textureUpdater;
    private final EglCore eglCore;
    private final EGLSurface eglSurface;
    private final List<Exception> errors;
    private String tag;

    private int rotation;
    private volatile boolean released;


    private long seekPosition;
    private VPlayer player;
    private HandlerThread renderThread;
    private Handler renderHandler;
    private HandlerThread playbackThread;
    private Handler playbackHandler;
    protected Surface surface;
    protected SurfaceTexture surfaceTexture;
    /**
     * Starts far below any seek target, so awaitFrame cannot match before the first progress
     * callback.
     */
    private volatile long lastPts = -10_000_000_000l;
    private volatile long lastUpdatedPts = -10_000_000_000l;
    /**
     * Empty array used only as the monitor shared by notifyFrame and awaitFrame.
     */
    private final int[] frameLock;
    private long seekTarget;
    private volatile boolean initFailed;

    /**
     * Blocks the caller until the surface texture exists; an error raised on the render thread is
     * rethrown here.
     */
    public VideoGlRenderer(MediaMetadata metadata, int rotation) {
        id = instanceCount++;
        tag = "VPGLRenderer" + id;
        this.metadata = metadata;
        this.textureHolder = new OesTexture();
        this.textureUpdater = new TextureUpdater();
        this.frameLock = new int[0];
        this.errors = new ArrayList<>();

        tag = tag + " " + metadata.fixedW() + "x" + metadata.fixedH();
        this.rotation = rotation;

        // The OES texture must exist first because the SurfaceTexture is created on its id.
        if (!textureHolder.init(null)) {
            throw new RuntimeException("init texture oes failed.");
        }
        //2. 初始化大Handler
        renderThread = new HandlerThread("FrameNotifyHandler");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
        CountDownLatch initLatch = new CountDownLatch(1);
        eglCore = EglCore.create();
        // The 2x2 offscreen surface exists only so the context can be made current on the render
        // thread.
        eglSurface = eglCore.createOffscreenSurface(2, 2);
        //1. 初始化surface
        renderHandler.post(() -> initSurface(rotation, metadata, initLatch));
        try {
            initLatch.await();
        } catch (InterruptedException e) {
            Log.e(tag, "doInit: ", e);
        }
        // Only the last collected error is rethrown.
        if (!errors.isEmpty()) {
            throw new RuntimeException(errors.get(errors.size() - 1));
        }

        // Safe to read surfaceTexture here because the latch has waited for initSurface to finish.
        surface = new Surface(surfaceTexture);
        //4. 初始化线程
        playbackThread = new HandlerThread("VPlayer De");
        playbackThread.start();
        //5. 播放的线程回调。
        playbackHandler = new Handler(playbackThread.getLooper()) {
            // Messages built with obtainMessage carry their Runnable in obj and run here;
            // runnables sent with post() bypass handleMessage. Seek messages use what 1000 so they
            // can be removed as a group.
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                ((Runnable) msg.obj).run();
            }
        };

        // Player creation is queued ahead of the first seek on the same looper, so it runs first.
        playbackHandler.post(() -> initPlayer(metadata));
        seekTarget = 0;
        Message message = playbackHandler.obtainMessage(1000);
        message.obj = (Runnable) () -> playFrame();
        playbackHandler.sendMessage(message);
    }


    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("abandoned.");
        }
    }

    private void initSurface(int rotation, MediaMetadata metadata, CountDownLatch latch) {
        try {
            eglCore.makeCurrent(eglSurface);
            surfaceTexture = new SurfaceTexture(textureHolder.id());
            VideoSize videoSize = MediaUtils.sizeForRotation(rotation, metadata.fixedA());
            surfaceTexture.setDefaultBufferSize(videoSize.width, videoSize.height);
        } catch (Exception e) {
            errors.add(e);
            Log.e(tag, "doInit: ", e);
        } finally {
            latch.countDown();
        }
    }

    /**
     * Runs on the player's callback thread. The volatile writes happen before waiters are woken,
     * and they are woken only when the reported pts is close to seekTarget.
     */
    private void notifyFrame(long updatedPts, long timestamp) {
        lastUpdatedPts = updatedPts;
        lastPts = timestamp;
        synchronized (frameLock) {
            if (MediaUtils.MathUtil.isClose(updatedPts, seekTarget)) {
                frameLock.notifyAll();
            }
        }

    }


    /**
     * Runs on the render thread, where the EGL context is current; a failed latch is logged, and
     * player.start() is still called.
     */
    private void onFrameAvailable(SurfaceTexture st) {
        try {
            st.updateTexImage();
        } catch (Exception e) {
            Log.e(tag, "VPlayerAsyncGLRenderer: ", e);
        }
        if (player != null) {
            player.start();
        }
    }

    private void initPlayer(MediaMetadata metadata) {
        player = new VPlayer(1);
        player.setSurface(surface);
        player.setDataSource(metadata.filePath);
        player.setProgressListener((updatedPts, timestamp) -> notifyFrame(updatedPts, timestamp));
        // The listener runs on renderHandler, so latching always happens on the GL thread.
        surfaceTexture.setOnFrameAvailableListener((texture) -> {
            onFrameAvailable(texture);
        }, renderHandler);
        // A player that is not ready turns later seeks and waits into no-ops.
        if (!player.isReady()) {
            initFailed = true;
        }
    }


    private void playFrame() {
        if (released) {
            return;
        }
        player.seekTo(seekTarget, true);
    }

    private void releasePlayer(CountDownLatch latch) {
        if (player != null) {
            player.release();
            player = null;
        }
        latch.countDown();
    }

    /**
     * finally releases the caller's latch even if teardown throws.
     */
    private void releaseGl(CountDownLatch latch) {
        try {
            surfaceTexture.release();
            surfaceTexture = null;
            if (eglCore != null) {
                eglCore.makeNothingCurrent();
                eglCore.releaseSurface(eglSurface);
                eglCore.release();
            }
        } finally {
            latch.countDown();
        }
    }

    private void seekFrame(long us, boolean accurate) {
        if (initFailed) {
            return;
        }
        if (released) {
            return;
        }
        player.seekTo(us, accurate);
    }

    private void updateBufferSize() {
        VideoSize videoSize = MediaUtils.sizeForRotation(rotation, metadata.fixedA());
        surfaceTexture.setDefaultBufferSize(videoSize.width, videoSize.height);
    }

    public TextureSource getTexture() {
        checkNotReleased();
        return textureHolder;
    }


    public int getRotation() {
        return rotation;
    }

    public TextureUpdater getUpdater() {
        checkNotReleased();
        return textureUpdater;
    }

    /**
     * Repeated calls do nothing. Pending seeks are dropped first, then the player is released on
     * its own thread and awaited before the Surface it draws into is released. GL teardown follows
     * on the render thread, and the texture is destroyed last.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        playbackHandler.removeMessages(1000);
        //1. 播放线程的释放
        CountDownLatch playerLatch = new CountDownLatch(1);
        playbackHandler.post(() -> releasePlayer(playerLatch));
        try {
            playerLatch.await();
        } catch (InterruptedException e) {
            // An interrupt while waiting for the player is rethrown, while one during GL teardown
            // below is only logged.
            throw new RuntimeException(e);
        }
        if (playbackThread != null) {
            playbackThread.quitSafely();
            playbackThread = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        //2. GL 环境释放
        if (renderThread != null) {
            CountDownLatch glLatch = new CountDownLatch(1);
            renderHandler.post(() -> releaseGl(glLatch));
            try {
                glLatch.await();
            } catch (InterruptedException e) {
                Log.e(tag, "doRelease: ", e);
            }
            renderThread.quitSafely();
            renderThread = null;
        }
        textureHolder.destroy();
    }


    public boolean seekTo(long us, boolean accurate) {
        this.seekPosition = us;
        checkNotReleased();
        try {
            // Before initPlayer runs, player is null and the NullPointerException is only logged.
            player.getCurrentTime();
        } catch (NullPointerException e) {
            Log.i(tag, "seekTo: ", e);
        }
        seekTarget = us;
        // Removing earlier seek messages means only the latest one runs; the method returns true
        // even when sending fails.
        playbackHandler.removeMessages(1000);
        Message message = playbackHandler.obtainMessage(1000);
        message.obj = (Runnable) () -> seekFrame(us, accurate);
        boolean sent = playbackHandler.sendMessage(message);
        if (!sent) {
            Log.e("seekToRRRRR", "r:" + sent);
        }
        return true;

    }


    public void setRotation(int rotation) {
        checkNotReleased();
        if (this.rotation == rotation) {
            return;
        }
        this.rotation = rotation;
        // The buffer is resized on the render thread, which owns the SurfaceTexture.
        renderHandler.post(() -> updateBufferSize());
    }

    /**
     * Returns at once if player setup failed. Otherwise it waits on frameLock, is woken early by
     * notifyFrame, and gives up without error when the rounds run out; in every case the current
     * texture transform is then copied into textureUpdater.
     */
    public void awaitFrame() {
        checkNotReleased();
        if (initFailed) {
            return;
        }
        synchronized (frameLock) {
            int count = 0;
            // waits at most 50 rounds of 100 ms for the seek target frame
            while (!MediaUtils.MathUtil.isClose(seekTarget, lastUpdatedPts) && count++ < 50) {
                try {
                    frameLock.wait(100);
                    // Logs on rounds 15, 30 and 45 while the target frame has still not arrived.
                    if (count % 15 == 0 && !MediaUtils.MathUtil.isClose(seekTarget, lastUpdatedPts)) {
                        Log.e(tag, "waitUpdateSurfaceTexture: seek回调没有触发？？？？？？ " + seekTarget + " " + lastUpdatedPts + " " + lastPts);
                    }
                } catch (InterruptedException e) {
                    Log.e(tag, "onRender: ", e);
                }
            }
        }
        textureUpdater.updateFrom(surfaceTexture);
    }
}
