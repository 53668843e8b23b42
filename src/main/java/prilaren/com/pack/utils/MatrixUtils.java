package prilaren.com.pack.utils;

import android.graphics.Matrix;

/**
 * Reads values of an android.graphics.Matrix given as its nine values (Matrix.getValues order).
 */
public class MatrixUtils {

    /**
     * The x scale of the matrix, with any rotation taken out; e.g. a 2x scale turned 90 degrees gives 2.
     */
    public static float getScale(float[] values) {
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }
}
