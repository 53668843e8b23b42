/*
 * Checks three motion helpers. BezierEase maps a time from 0 to 1 to a progress. The two samplers
 * return one float per channel for a given time and repeat exactly after their duration.
 */
package app.motion.curve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionCurveTest {

    @Test
    public void bezierEaseFollowsTheCurveBetweenItsEndpoints() {
        BezierEase easeIn = new BezierEase(new float[]{0.42f, 0f, 1f, 1f}, false);
        assertEquals(0f, easeIn.interpolate(0f), 1e-6f);
        assertEquals(1f, easeIn.interpolate(1f), 0.01f);
        // An ease-in starts slowly: at a quarter of the time it is well under a quarter of the way.
        float quarter = easeIn.interpolate(0.25f);
        assertTrue(quarter > 0f && quarter < 0.15f);
        assertTrue(easeIn.interpolate(0.5f) < easeIn.interpolate(0.75f));

        // The true flag mirrors the output, so the same curve now runs from 1 down to 0.
        BezierEase easeOut = new BezierEase(new float[]{0.42f, 0f, 1f, 1f}, true);
        assertEquals(1f, easeOut.interpolate(0f), 1e-6f);
        assertEquals(0f, easeOut.interpolate(1f), 0.01f);
    }

    @Test
    public void bezierEaseKeepsItsCurveOnBadPointsAndPassesThroughWithoutOne() {
        BezierEase linear = new BezierEase(new float[]{0f, 0f, 1f, 1f}, false);
        // A one-value array is refused, and the earlier curve, y = x here, stays in use.
        assertFalse(linear.setPoints(new float[]{0.5f}));
        assertEquals(0.3f, linear.interpolate(0.3f), 0.01f);
        // With no points the input comes back unchanged, which is checked with zero tolerance.
        assertEquals(0.7f, new BezierEase(null, false).interpolate(0.7f), 0f);
        // Keys keep two decimals per value joined by '-', so 0.1 becomes 0.10.
        assertEquals("0.25-0.10-0.25-1.00", BezierEase.toCacheKey(new float[]{0.25f, 0.1f, 0.25f, 1f}));
    }

    @Test
    public void noiseSamplerStaysInRangeAndRepeatsEachDuration() {
        RandomNoiseSampler sampler = new RandomNoiseSampler(new float[]{0f, 10f}, new float[]{1f, 20f}, 2_000_000L);
        // This gives 120 samples, t = 0 to 1 983 373. Each must lie within [min, max) for its
        // channel and equal the sample taken one duration later.
        for (long t = 0; t < 2_000_000L; t += 16_667L) {
            float[] v = sampler.sample(t);
            assertTrue(v[0] >= 0f && v[0] < 1f);
            assertTrue(v[1] >= 10f && v[1] < 20f);
            assertArrayEquals(v, sampler.sample(t + 2_000_000L), 0f);
        }
    }

    @Test
    public void wiggleSamplerAddsOneWaveToEveryOffset() {
        WiggleSampler sampler = new WiggleSampler(4, 2f, new float[]{5f, 10f}, 2_000_000L);
        for (long t = 0; t < 2_000_000L; t += 16_667L) {
            float[] v = sampler.sample(t);
            // The channels differ by exactly their offsets' difference, 10 - 5, so both get the
            // same wave. Channel 0 stays within 5 ± 2.
            assertEquals(5f, v[1] - v[0], 1e-4f);
            assertTrue(v[0] >= 3f && v[0] <= 7f);
            assertArrayEquals(v, sampler.sample(t + 2_000_000L), 0f);
        }
    }
}
