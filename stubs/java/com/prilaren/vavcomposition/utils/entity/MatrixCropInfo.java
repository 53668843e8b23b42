// Stand-in for the maker's vavcomposition library: a crop given as a 3x3 matrix on the clip's content.
package com.prilaren.vavcomposition.utils.entity;

import java.util.Arrays;

/**
 * values are the nine values of an android.graphics.Matrix (Matrix.getValues order).
 */
public class MatrixCropInfo extends Rectangle {
    public float[] values;

    public MatrixCropInfo() {
    }

    public MatrixCropInfo(float[] values) {
        this.values = values;
    }

    @Override
    public MatrixCropInfo clone() {
        MatrixCropInfo info = (MatrixCropInfo) super.clone();
        if (values != null) {
            info.values = values.clone();
        }
        return info;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Arrays.equals(values, ((MatrixCropInfo) o).values);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(values);
    }
}
