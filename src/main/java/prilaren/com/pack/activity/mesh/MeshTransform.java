/*
 * Holds one mutable 2D placement made of position, per-axis scale, pivot and rotation, with scale
 * starting at 1 and every other field at 0. setAll is the single path that writes every field, and
 * copyFrom, the copy constructor and clone all go through it, while equals and hashCode compare
 * the same seven fields.
 */
package prilaren.com.pack.activity.mesh;

import androidx.annotation.NonNull;

import java.util.Objects;

public class MeshTransform implements Cloneable {

    public float posX;
    public float posY;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float pivotX;
    public float pivotY;
    public float rotation;

    public MeshTransform() {}

    /**
     * A null source leaves the defaults in place instead of failing, unlike copyFrom, which reads
     * fields from its argument and so throws on null.
     */
    public MeshTransform(MeshTransform other) {
        if (other != null) {
            copyFrom(other);
        }
    }

    @NonNull
    @Override
    public MeshTransform clone() {
        MeshTransform obj = null;
        try {
            obj = (MeshTransform) super.clone();
            obj.copyFrom(this);
        } catch (CloneNotSupportedException exception) {
            exception.printStackTrace();
            // If cloning throws, the caller gets a default transform rather than a copy of this
            // one.
            if (obj == null) {
                obj = new MeshTransform();
            }
        }
        return obj;
    }

    public void setAll(float posX, float posY, float scaleX, float scaleY,
                       float pivotX, float pivotY, float pivotRotation) {
        this.posX = posX;
        this.posY = posY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.rotation = pivotRotation;
    }

    public void copyFrom(MeshTransform other) {
        setAll(other.posX, other.posY, other.scaleX, other.scaleY, other.pivotX, other.pivotY, other.rotation);
    }

    public void setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || MeshTransform.class != o.getClass())
            return false;
        MeshTransform that = (MeshTransform) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which keeps
        // equals consistent with the boxed Float hashing used by hashCode.
        return Float.compare(that.posX, posX) == 0 && Float.compare(that.posY, posY) == 0 && Float.compare(that.scaleX, scaleX) == 0 && Float.compare(that.scaleY, scaleY) == 0 && Float.compare(that.pivotX, pivotX) == 0 && Float.compare(that.pivotY, pivotY) == 0 && Float.compare(that.rotation, rotation) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(posX, posY, scaleX, scaleY, pivotX, pivotY, rotation);
    }
}
