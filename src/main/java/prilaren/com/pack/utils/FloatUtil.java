/*
 * Tests two floats for equality within a fixed absolute tolerance.
 */
package prilaren.com.pack.utils;

/**
 * Float comparison with a small tolerance.
 */
public class FloatUtil {

    private static final float EPSILON = 1e-6f;

    public static boolean isEqual(float a, float b) {
        // Because the tolerance is absolute, above 16 it is smaller than the gap between floats,
        // so only identical values match there.
        return Math.abs(a - b) < EPSILON;
    }
}
