/*
 * Checks that GPU filters hand the expected values to their shaders. A Robolectric shadow of
 * GLES20 replaces uniform lookup and upload, so every value a filter draws with is kept by uniform
 * name in a static map that is cleared before each test. Filters that upload through their own
 * setters are tested through anonymous subclasses that capture those calls in the uploads map
 * instead. In each test a filter is set up (init, or its first render), given settings, and then
 * drawn or rendered before its values are read back.
 */
package prilaren.com.pack.gpufilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.media.composition.gl.cache.GlFrameFactory;
import com.media.composition.gl.frame.RenderFrame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.gpu.filter.BaseFilter;
import prilaren.com.pack.gpu.filter.VertexCoordinates;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpuFiltersTest.ShadowUniforms.class)
public class GpuFiltersTest {

    /**
     * GL as the filters see it: each uniform name has its own location, and the last value
     * uploaded to it is kept by name.
     */
    @Implements(GLES20.class)
    public static class ShadowUniforms {
        /**
         * The location returned for a name is its index in this list: the first new name gets 0,
         * the next gets 1, and repeated lookups return the same index. The list is never cleared,
         * so locations stay stable for the whole run.
         */
        static final List<String> names = new ArrayList<>();
        /**
         * Holds only the last upload per name, so each assertion sees the value in effect at the
         * final draw.
         */
        static final Map<String, float[]> values = new HashMap<>();

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            if (!names.contains(name)) {
                names.add(name);
            }
            return names.indexOf(name);
        }

        @Implementation
        protected static void glUniform1i(int location, int x) {
            // Ints are stored as one-element float arrays, so uniform() can read every scalar kind
            // the same way.
            values.put(names.get(location), new float[]{x});
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            values.put(names.get(location), new float[]{x});
        }

        @Implementation
        protected static void glUniform2fv(int location, int count, FloatBuffer v) {
            // Reads absolute indices 0 and 1, ignoring the buffer's position and the count
            // argument.
            values.put(names.get(location), new float[]{v.get(0), v.get(1)});
        }

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] v, int offset) {
            // Copies the 16 floats that start at the offset, so when count is above 1 only the
            // first matrix is kept.
            values.put(names.get(location), Arrays.copyOfRange(v, offset, offset + 16));
        }
    }

    private final GlFrameFactory cache = new GlFrameFactory();
    /**
     * Filled by the overridden setters of the anonymous filter subclasses; these uploads never
     * reach the GL shadow.
     */
    private final Map<String, float[]> uploads = new HashMap<>();

    @Before
    public void clearUniforms() {
        ShadowUniforms.values.clear();
    }

    /**
     * Returns the first component; a name that was never uploaded makes get return null and the
     * test fails with a NullPointerException.
     */
    private static float uniform(String name) {
        return ShadowUniforms.values.get(name)[0];
    }

    private static void draw(BaseFilter filter) {
        filter.draw(1, VertexCoordinates.CUBE, VertexCoordinates.TEXTURE_NO_ROTATION);
    }

    @Test
    public void eraserFilterUploadsTheBrushOfItsParams() {
        EraserParams params = new EraserParams(2);
        params.isSmart = true;
        params.ratio = 0.5f;
        params.setHardnessPro(40);
        params.setAlphaPro(60);
        params.radiusScale = 2;
        params.initRadiusScale = 0.25f;
        params.currP = new PointF(0.25f, 0.2f);
        EraserFilter filter = new EraserFilter();
        filter.init();
        filter.setEraserParams(params);
        draw(filter);

        // The boolean isSmart is uploaded as the number 1.
        assertEquals(1, uniform("smart"), 0);
        assertEquals(0.5f, uniform("ratio"), 0);
        // setHardnessPro(40) and setAlphaPro(60) arrive in the shader as 0.4 and 0.6.
        assertEquals(0.4f, uniform("hardness"), 1e-6f);
        assertEquals(0.6f, uniform("alpha"), 1e-6f);
        assertEquals(1, uniform("mode"), 0);
        // size 40 is 0.038 of the canvas width: 0.076 of a clip a quarter as wide, at zoom 2
        assertEquals(0.076f, uniform("radius"), 1e-6f);
        // x passes through unchanged, while y is flipped: 0.2 becomes 1 - 0.2 = 0.8.
        assertArrayEquals(new float[]{0.25f, 0.8f}, ShadowUniforms.values.get("currPoint"), 1e-6f);
    }

    @Test
    public void cropAndTransformFiltersUploadTheirLatestValuesOnceInitialized() {
        CropFilter crop = new CropFilter(0.5f, 0.25f);
        crop.init();
        // Set after init, this replaces the constructor's 0.25, and the draw uploads the latest
        // value, 0.75.
        crop.setHeightRatio(0.75f);
        draw(crop);
        assertEquals(0.5f, uniform("wCropRatio"), 0);
        assertEquals(0.75f, uniform("hCropRatio"), 0);

        float[] matrix = new float[16];
        // A 30-degree rotation about z gives a matrix that is not the identity, so the comparison
        // checks real values.
        android.opengl.Matrix.setRotateM(matrix, 0, 30, 0, 0, 1);
        TransformFilter transform = new TransformFilter(matrix);
        transform.init();
        draw(transform);
        // Exact equality holds because the shadow copies the uploaded floats without change.
        assertArrayEquals(matrix, ShadowUniforms.values.get("transform"), 0);
    }

    @Test
    public void outlineAndShadowUploadTheirSettingsWhenTheirProgramIsMade() {
        OutlineFilter outline = new OutlineFilter() {
            @Override
            public void setFloat(String name, float value) {
                uploads.put(name, new float[]{value});
            }

            @Override
            public void setFloatVec4(String name, int count, float[] values, int offset) {
                // Only the first three components are kept, so the alpha of the colour takes no
                // part in the comparison.
                uploads.put(name, Arrays.copyOf(values, 3));
            }
        };
        // The channels 0x33, 0x66 and 0x99 are expected as each value divided by 255, as the
        // assertion below spells out.
        outline.setColor(0xff336699);
        outline.setThreshold(0.3f);
        RenderFrame target = cache.acquire(1, 1000, 500);
        // The settings are applied during renderEffect, which is why nothing is read before this
        // call.
        outline.renderEffect(target, () -> 7, () -> 8);
        assertArrayEquals(new float[]{0x33 / 255f, 0x66 / 255f, 0x99 / 255f}, uploads.get("color"), 1e-6f);
        assertEquals(0.3f, uploads.get("threshold")[0], 0);

        ShadowFilter shadow = new ShadowFilter(cache) {
            @Override
            public void setFloat(String name, float value) {
                uploads.put(name, new float[]{value});
            }

            @Override
            public void setFloatVec3(String name, int count, float[] values, int offset) {
                uploads.put(name, values.clone());
            }
        };
        // Offset 10 at 90 degrees gives 10 * cos 90 = 0 for x and 10 * sin 90 = 10 for y; the 1e-5
        // tolerance absorbs the cosine's rounding.
        shadow.setOffsetPolar(10, 90);
        // Only the RGB part, 0, 0 and 1, is expected under "color"; opacity is checked separately
        // as 0.5.
        shadow.setShadowColor(0x800000ff);
        shadow.setOpacity(0.5f);
        shadow.setBlurRadius(4.9f);
        // A result that differs from the input supplier's 7 shows that the shadow pass draws into
        // a new output instead of passing its input through.
        assertNotEquals(7, shadow.renderEffect(cache, target, () -> 7));
        assertEquals(0, uploads.get("offsetX")[0], 1e-5f);
        assertEquals(10, uploads.get("offsetY")[0], 1e-5f);
        assertArrayEquals(new float[]{0, 0, 1}, uploads.get("color"), 0);
        assertEquals(0.5f, uploads.get("opacity")[0], 0);
    }

    @Test
    public void adjustFilterReportsAChangeOnlyWhenTheValueChangesAndAppliesItAtTheFirstRender() {
        AdjustFilter filter = new AdjustFilter();
        Adjust adjust = new Adjust();
        adjust.brightness = 150;
        // The first setAdjust reports a change; an equal clone reports none; changing only the hue
        // reports a change again.
        assertTrue(filter.setAdjust(adjust));
        assertFalse(filter.setAdjust(adjust.clone()));
        Adjust other = adjust.clone();
        other.hue = 20;
        assertTrue(filter.setAdjust(other));

        // The render applies the latest adjust, which still carries brightness 150.
        filter.render(cache, cache.acquire(1, 100, 100), () -> 7);
        // 150 of 200 maps to 0.525 on 0.45..0.55, GPUImage's brightness 0.05
        assertEquals(0.05f, uniform("brightness"), 1e-6f);
    }
}
