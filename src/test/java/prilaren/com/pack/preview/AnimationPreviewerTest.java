/*
 * Drives AnimationPreviewer as a TextureView's surface listener, with a Recorder from
 * PreviewControllerTest collecting progress reports. Making the surface available starts playback
 * from the beginning. updatePlayback moves the position while playback goes on, and seekFrame
 * leaves the previewer at a fixed time, where isAnimationReady reports false. await polls for each
 * asynchronous result.
 */
package prilaren.com.pack.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static preview.PreviewControllerTest.await;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preview.PreviewControllerTest;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.template.Template;

@RunWith(RobolectricTestRunner.class)
public class AnimationPreviewerTest {

    @Test
    public void playsFromTheStartToItsListenerSeeksAndPauses() throws InterruptedException {
        Project project = new Project();
        project.isAnimated = true;
        project.template = new Template();
        project.template.duration = 10;
        AnimationPreviewer previewer = new AnimationPreviewer(project);
        TextureView view = new TextureView(RuntimeEnvironment.getApplication());
        view.setSurfaceTextureListener(previewer);
        PreviewControllerTest.Recorder recorder = new PreviewControllerTest.Recorder();
        previewer.setListener(recorder);
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        // The listener is fetched back from the view, which also checks that the previewer was the
        // one registered, and then the surface callback is fired by hand.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 320, 240);

        // It plays from the start to the listener set before the surface.
        await(() -> !recorder.progress.isEmpty());
        // The first report lies below 1_000_000 on the same scale as getCurrentTimeUs, so playback
        // began near the start.
        assertTrue(recorder.progress.get(0) < 1_000_000);
        assertTrue(previewer.isAnimationReady());

        // Moving the position while playing goes on playing from there.
        previewer.updatePlayback(5_000_000);
        // The latest report reaching 5_000_000 shows that playback went on from the new position
        // rather than from the start.
        await(() -> recorder.progress.get(recorder.progress.size() - 1) >= 5_000_000);
        assertTrue(previewer.isAnimationReady());

        previewer.seekFrame(2_000_000);
        // The seek takes effect on the renderer asynchronously, so the test waits for the
        // renderer's timeUs instead of asserting at once.
        await(() -> previewer.getRenderer().timeUs == 2_000_000);
        assertFalse(previewer.isAnimationReady());
        assertEquals(2_000_000, previewer.getCurrentTimeUs());
        // Ends the surface's life the way a view would when it is torn down.
        previewer.onSurfaceTextureDestroyed(surfaceTexture);
    }
}
