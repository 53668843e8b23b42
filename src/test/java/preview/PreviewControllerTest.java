/*
 * Drives PreviewController with a renderer that draws nothing but records the times of still
 * frames, and with a Recorder that logs playback callbacks. Those callbacks are posted to the main
 * looper, which Robolectric runs only when idled, so await polls a condition and idles between
 * tries. setUp waits for the first still, so the surface is live before any test starts. The tests
 * cover looped playback, seeking, pausing, and a delayed loop restart that falls due after
 * release.
 */
package preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.media.composition.gl.EglCore;
import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.core.RenderState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PreviewControllerTest {

    /** Waits for work on the controller's threads, running what they post to the main thread. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Fails after ten seconds; the 5 ms sleep leaves the controller's threads time to run.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Records the callbacks, which arrive on the main thread. */
    public static class Recorder implements PreviewController.PlaybackListener {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public final List<Long> progress = new CopyOnWriteArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        @NonNull
        public Handler getHandler() { return handler; }
        public void onProgress(long p) { progress.add(p); }
        public void onPaused() { events.add("paused"); }
        public void onPlayStart() { events.add("start"); }
        public void onLoopEnd() { events.add("loopEnd"); }
    }

    private final Recorder recorder = new Recorder();

    private int count(String event) {
        return Collections.frequency(recorder.events, event);
    }
    /** Times of the frames drawn while not playing (seeks, pauses). */
    private final List<Long> stills = new CopyOnWriteArrayList<>();
    private PreviewController controller;

    @Before
    public void setUp() throws InterruptedException {
        controller = new PreviewController(new PreviewController.FrameRenderer() {
            // Set and read on different threads, hence volatile.
            private volatile boolean ready;

            public void renderFrame(EglCore eglCore, FrameCache cache, RenderState state, long timeUs, boolean isPlaying) {
                if (!isPlaying) {
                    stills.add(timeUs);
                }
            }

            public void onPlay(long timeUs) { }
            public void init(EglCore eglCore, FrameCache cache) { ready = true; }
            public boolean isReady() { return ready; }
            public void release(EglCore eglCore, FrameCache cache) { ready = false; }
        }, null);
        controller.addListener(recorder);
        controller.setPreviewSurface(new Surface(new SurfaceTexture(0)), 320, 240);
        // Setting the surface alone produces a first still frame, so later waits on the last still
        // cannot hit an empty list.
        await(() -> !stills.isEmpty());
    }

    @Test
    public void playsLoopsSeeksAndPausesReportingToListeners() throws InterruptedException {
        // Plays from 0 to 60 000 with 2 passes. Each pass reports start and loopEnd, progress
        // peaks at the end time, and playback is stopped after the last pass.
        controller.startPlayback(0, 60_000, 2, 0, 0, false);
        await(() -> count("loopEnd") == 2);
        assertEquals(2, count("start"));
        assertEquals(60_000L, (long) Collections.max(recorder.progress));
        assertFalse(controller.isPlaying());

        controller.seekTo(30_000);
        // A seek draws one still at the target time and moves the current time there.
        await(() -> stills.get(stills.size() - 1) == 30_000);
        assertEquals(30_000, controller.getCurrentTime());

        controller.play(0, 10_000_000);
        await(() -> count("start") == 3);
        assertTrue(controller.isPlaying());
        controller.pause();
        await(() -> count("paused") == 1);
        assertFalse(controller.isPlaying());
        long pausedAt = controller.getCurrentTime();
        // A pause also draws a still at the paused time.
        await(() -> stills.get(stills.size() - 1) == pausedAt);
        int reported = recorder.progress.size();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // After 100 ms more with the looper idled, no new progress has arrived, so reporting stops
        // with the pause.
        assertEquals(reported, recorder.progress.size());
        controller.release();
    }

    @Test
    public void loopRestartDueAfterReleaseIsDropped() throws InterruptedException {
        // Two passes of 30 000, with the restart 1000 ms after each loop end.
        controller.startPlayback(0, 30_000, 2, 1000, 0, false);
        await(() -> count("loopEnd") == 1);
        controller.release();
        // The restart is due 1 s after the loop end; it must not throw on the released controller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the first pass started, because the restart that fell due was dropped.
        assertEquals(1, count("start"));
        assertFalse(controller.isPlaying());
    }
}
