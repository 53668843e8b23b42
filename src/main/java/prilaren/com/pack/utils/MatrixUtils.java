/*
 * Helpers on matrix arrays: a scale read from 3x3 values, and rotation and translation built
 * directly in OpenGL's 4x4 column-major layout from an offset in the array.
 */
package prilaren.com.pack.utils;

import android.graphics.Matrix;

/**
 * Reads values of an android.graphics.Matrix given as its nine values (Matrix.getValues order), and
 * builds the 4x4 column-major matrices of android.opengl.Matrix.
 */
public class MatrixUtils {

    /**
     * The x scale of the matrix, with any rotation taken out; e.g. a 2x scale turned 90 degrees gives 2.
     */
    public static float getScale(float[] values) {
        // Takes the length of the first column (MSCALE_X, MSKEW_Y); for example, scale 3 turned 60
        // degrees stores 1.5 and about 2.598, giving 3.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * Sets m to the rotation by x degrees about the x axis, then y about y, then z about z.
     */
    public static void rotate(float[] m, int offset, float x, float y, float z) {
        android.opengl.Matrix.setRotateM(m, offset, z, 0, 0, 1);
        android.opengl.Matrix.rotateM(m, offset, y, 0, 1, 0);
        // Post-multiplying in this order makes m = Rz * Ry * Rx, so a vector is turned about x
        // first.
        android.opengl.Matrix.rotateM(m, offset, x, 1, 0, 0);
    }

    /**
     * Moves by (x, y, z) after what m already does: m becomes translation * m.
     */
    public static void translate(float[] m, int offset, float x, float y, float z) {
        for (int column = 0; column < 4; column++) {
            int c = offset + column * 4;
            // Column-major layout puts each column's w in element 3. Adding x, y and z times w to
            // rows 0 to 2 is the left multiply by a translation; for example, the identity gets
            // (x, y, z) in its last column.
            m[c] += x * m[c + 3];
            m[c + 1] += y * m[c + 3];
            m[c + 2] += z * m[c + 3];
        }
    }

    /**
     * The shift by an anchor, after what m already does (the scale), as translate.
     */
    public static void translateAnchor(float[] m, int offset, float x, float y, float z) {
        translate(m, offset, x, y, z);
    }
}
