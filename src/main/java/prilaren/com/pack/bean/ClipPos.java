/*
 * A mutable holder of seven floats with paired setters. The setters only assign, with no range
 * checks.
 */
package prilaren.com.pack.bean;

/**
 * A crop placed on an image, in fractions of the image size: the pivot, the size and the position
 * of the crop, and its rotation in degrees about the pivot.
 */
public class ClipPos {
    public float sPivotX;
    public float sPivotY;
    public float sWidth;
    public float sHeight;
    public float sX;
    public float sY;
    public float rotation;

    public void setSPivot(float x, float y) {
        this.sPivotX = x;
        this.sPivotY = y;
    }

    public void setSSize(float width, float height) {
        this.sWidth = width;
        this.sHeight = height;
    }

    public void setSPos(float x, float y) {
        this.sX = x;
        this.sY = y;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
