// Stand-in for the GL render engine: the transform of a layer's content texture, kept as a matrix.
package com.media.composition.gl.frame;

public class TextureUpdater {

    private final float[] matrix = new float[16];

    public TextureUpdater() {
        matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1f;
    }

    /**
     * The 4x4 texture matrix, column-major as GL takes it.
     */
    public float[] getMatrix() {
        return matrix;
    }
}
