package prilaren.com.pack.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static preview.PreviewControllerTest.await;

import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import preview.PreviewControllerTest;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.template.Template;

@RunWith(RobolectricTestRunner.class)
public class AnimationPreviewerTest {

    @Test
    public void startsSeeksAndPauses() throws InterruptedException {
        Project project = new Project();
        project.isAnimated = true;
        project.template = new Template();
        project.template.duration = 10;
        AnimationPreviewer previewer = new AnimationPreviewer(project);
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        previewer.onSurfaceTextureAvailable(surfaceTexture, 320, 240);
        await(previewer::isReady);
        PreviewControllerTest.Recorder recorder = new PreviewControllerTest.Recorder();
        previewer.setListener(recorder);

        previewer.seekTo(0);
        await(() -> !recorder.progress.isEmpty());
        assertTrue(previewer.isAnimationReady());

        // Moving the position while playing goes on playing from there.
        previewer.updatePlayback(5_000_000);
        await(() -> recorder.progress.get(recorder.progress.size() - 1) >= 5_000_000);
        assertTrue(previewer.isAnimationReady());

        previewer.seekFrame(2_000_000);
        await(() -> previewer.getRenderer().timeUs == 2_000_000);
        assertFalse(previewer.isAnimationReady());
        assertEquals(2_000_000, previewer.getCurrentTimeUs());
        previewer.onSurfaceTextureDestroyed(surfaceTexture);
    }
}
