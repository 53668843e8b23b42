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
    }

    public void setSize(float w, float h) {
        this.w = w;
        this.h = h;
    }

    /**
     * Moves the area so that its centre is at (cx, cy), keeping its size.
     */
    public void setCenterPos(float cx, float cy) {
        this.x = cx - w / 2f;
        this.y = cy - h / 2f;
    }

    /**
     * Adds the angle to the rotation.
     */
    public void rotate(float degrees) {
        this.r += degrees;
    }

    public void move(float dx, float dy) {
        this.x += dx;
        this.y += dy;
    }

    public void copyValue(AreaF src) {
        this.x = src.x;
        this.y = src.y;
        this.w = src.w;
        this.h = src.h;
        this.r = src.r;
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
