// Stand-in for the maker's vavcomposition library: a crop rectangle of a clip's content.
package com.prilaren.vavcomposition.utils.entity;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * The type tag brings a MatrixCropInfo back as one.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "classTypeName",
        defaultImpl = Rectangle.class)
@JsonSubTypes({@JsonSubTypes.Type(name = "MatrixCropInfo", value = MatrixCropInfo.class)})
public class Rectangle implements Cloneable {
    public float x;
    public float y;
    public float w;
    public float h;

    @Override
    public Rectangle clone() {
        try {
            return (Rectangle) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Rectangle a = (Rectangle) o;
        return x == a.x && y == a.y && w == a.w && h == a.h;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, w, h);
    }
}
