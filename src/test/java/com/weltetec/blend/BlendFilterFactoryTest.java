/*
 * Checks that BlendMode is found by id and that BlendFilterFactory gives no filter until the
 * mode's fragment shader file exists under ResManager's resource path.
 */
package com.weltetec.blend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.media.composition.gl.cache.GlFrameFactory;
import com.weltetec.resutil.ResManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BlendFilterFactoryTest {

    @Test
    public void modesAreFoundByIdAndGetAFilterOnceTheirShaderIsDownloaded() throws IOException {
        assertSame(BlendMode.MULTIPLY, BlendMode.getBlendModeById(77770017L));
        assertNull(BlendMode.getBlendModeById(1L));

        BlendFilterFactory factory = BlendFilterFactory.getInstance();
        // Unknown ids and modes whose shader is absent both give null rather than throwing.
        assertNull(factory.create(1L));
        assertNull(factory.createForMode(BlendMode.MULTIPLY));

        ResManager res = ResManager.getInstance();
        File shader = new File(res.getResPath(res.getResInfo(BlendMode.MULTIPLY.id).refRes.get("fs")));
        // mkdirs returns false when the folder already exists, so this needs a fresh resource
        // folder. An empty file is enough for the factory.
        assertTrue(shader.getParentFile().mkdirs() && shader.createNewFile());
        BlendFilter filter = factory.createForModeWithFlags(BlendMode.MULTIPLY, true, false);
        assertNotNull(filter);
        // The test only checks that render and destroy run without throwing.
        filter.render(new GlFrameFactory().acquire(1, 10, 10), 10, 10, () -> 1, () -> 2, 0.5f);
        filter.destroy();
    }
}
