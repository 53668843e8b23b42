// Stand-in for the maker's vavcomposition library: a rectangle (top-left, size) turned by r degrees about its centre.
package com.prilaren.vavcomposition.utils.entity;

import java.util.Objects;

public class AreaF {
    public float x;
    public float y;
    public float w;
    public float h;
    /**
     * Rotation in degrees about the centre.
     */
    public float r;
    /**
     * The axis-aligned bounds of the turned rectangle, kept by the setters below.
     */
    public float outX;
    public float outY;
    public float outW;
    public float outH;

    public AreaF() {
    }

    public AreaF(AreaF src) {
        copyValue(src);
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float w() {
        return w;
    }

    public float h() {
        return h;
    }

    public float r() {
        return r;
    }

    public void r(float r) {
        this.r = r;
        updateOut();
    }

    public float cx() {
        return x + w / 2f;
    }

    public float cy() {
        return y + h / 2f;
    }

    public float area() {
        return w * h;
    }

    public void setPos(float x, float y) {
        this.x = x;
        this.y = y;
        updateOut();
    }

    public void setSize(float w, float h) {
        this.w = w;
        this.h = h;
        updateOut();
    }

    /**
     * Scales the size by (sx, sy) about the centre.
     */
    public void scale(float sx, float sy) {
        float cx = cx();
        float cy = cy();
        this.w *= sx;
        this.h *= sy;
        setCenterPos(cx, cy);
    }

    /**
     * Moves the area so that its centre is at (cx, cy), keeping its size.
     */
    public void setCenterPos(float cx, float cy) {
        this.x = cx - w / 2f;
        this.y = cy - h / 2f;
        updateOut();
    }

    /**
     * Adds the angle to the rotation.
     */
    public void rotate(float degrees) {
        this.r += degrees;
        updateOut();
    }

    public void move(float dx, float dy) {
        this.x += dx;
        this.y += dy;
        updateOut();
    }

    public void copyValue(AreaF src) {
        this.x = src.x;
        this.y = src.y;
        this.w = src.w;
        this.h = src.h;
        this.r = src.r;
        updateOut();
    }

    private void updateOut() {
        double rad = Math.toRadians(r);
        float cos = (float) Math.abs(Math.cos(rad));
        float sin = (float) Math.abs(Math.sin(rad));
        outW = w * cos + h * sin;
        outH = w * sin + h * cos;
        outX = cx() - outW / 2f;
        outY = cy() - outH / 2f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AreaF a = (AreaF) o;
        return x == a.x && y == a.y && w == a.w && h == a.h && r == a.r;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, w, h, r);
    }
}
