// Stand-in for the GL render engine: the transform of a layer's content texture, kept as a matrix.
package com.media.composition.gl.frame;

import android.graphics.SurfaceTexture;

public class TextureUpdater {

    private final float[] matrix = new float[16];

    public TextureUpdater() {
        reset();
    }

    /**
     * Back to no transform.
     */
    public void reset() {
        java.util.Arrays.fill(matrix, 0f);
        matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1f;
    }

    /**
     * Sets the matrix to a scale by (sx, sy, sz) followed by a move by (tx, ty, tz).
     */
    public void setTransform(float sx, float sy, float sz, float tx, float ty, float tz) {
        java.util.Arrays.fill(matrix, 0f);
        matrix[0] = sx;
        matrix[5] = sy;
        matrix[10] = sz;
        matrix[12] = tx;
        matrix[13] = ty;
        matrix[14] = tz;
        matrix[15] = 1f;
    }

    /**
     * The 4x4 texture matrix, column-major as GL takes it.
     */
    public float[] getMatrix() {
        return matrix;
    }

    /**
     * Takes the transform of the frame the surface texture last latched.
     */
    public void updateFrom(SurfaceTexture surfaceTexture) {
        surfaceTexture.getTransformMatrix(matrix);
    }
}
