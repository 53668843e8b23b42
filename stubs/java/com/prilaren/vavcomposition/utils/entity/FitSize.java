// Stand-in for the maker's vavcomposition library: a width and height fitted to a rule.
package com.prilaren.vavcomposition.utils.entity;

public class FitSize {
    private final float width;
    private final float height;

    public FitSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }
}
