/*
 * Holds an object's anchor, position, scale and rotation. Anchor and position are converted from a
 * top-left, Y-down layout into centred coordinates with Y and Z flipped. updateMatrix combines all
 * of these into modelMatrix, so changes made through the setters only show in getModelMatrix after
 * it runs again. The three 16-float buffers are reused on every call.
 */
package app.render.bind;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

import prilaren.com.pack.utils.MatrixUtils;

public final class ObjectTransform {

    public ObjectTransform() {
    }

    /* 旋转的附加偏移，累加到最终的旋转值中 */
    private float[] offset;

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public float getAnchorZ() {
        return anchorZ;
    }

    public float[] getModelMatrix() {
        return modelMatrix;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosZ() {
        return posZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    /* ============== 基本值 ============= */
    // 锚点偏移值，需要显示转换
    private float anchorX;
    private float anchorY;
    private float anchorZ;

    // 位置
    private float posX;
    private float posY;
    private float posZ;

    /**
     * Scale defaults to 1, so updateMatrix leaves the size unchanged until setScale is called.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float scaleZ = 1.0f;

    private float rotX;
    private float rotY;
    private float rotZ;

    // / 矩阵系 ///
    // 记录是否有锚点
    private boolean hasAnchor;
    // 模型矩阵，保存乘法运算结果
    private final float[] modelMatrix = new float[16];
    // 中间变量
    private final float[] tempMatrix = new float[16];
    // 乘法结果的中间变量
    private final float[] resultMatrix = new float[16];

    public void setAnchor(@NonNull float[] anchor, int surfaceWidth, int surfaceHeight) {
        if (anchor.length < 3) return;

        // Example on a 1080×1920 surface: anchor (540, 960, 0) becomes (0, 0, 0), so hasAnchor is
        // false and updateMatrix skips the anchor translation.
        anchorX = (anchor[0] - surfaceWidth / 2.0f) * 1.0f;
        anchorY = (anchor[1] - surfaceHeight / 2.0f) * -1.0f;
        anchorZ = anchor[2] * -1.0f;

        hasAnchor = anchorX != 0 || anchorY != 0 || anchorZ != 0;
    }

    public void setPosition(@NonNull float[] position, int surfaceWidth, int surfaceHeight) {
        if (position.length < 3) return;

        // Example on a 1080×1920 surface: (1080, 0, 50) becomes (540, 960, -50).
        posX = (position[0] - surfaceWidth / 2.0f) * 1.0f;
        posY = (position[1] - surfaceHeight / 2.0f) * -1.0f;
        posZ = position[2] * -1.0f;
    }

    public void setRotX(float rotX) {
        // Only the X rotation is negated; Y and Z keep their sign.
        this.rotX = rotX * -1.0f;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY * 1.0f;
    }

    public void setRotZ(float rotZ) {
        this.rotZ = rotZ * 1.0f;
    }

    public void setScale(@NonNull float[] scales) {
        if (scales.length < 3) return;

        scaleX = scales[0];
        scaleY = scales[1];
        scaleZ = scales[2];
    }

    @NonNull
    @Override
    public String toString() {
        return "anchor: " + anchorX + " " + anchorY + " " + anchorZ + "  " +

                "pos: " + posX + " " + posY + " " + posZ + "  " +

                "scale: " + scaleX + " " + scaleY + " " + scaleZ + "  " +

                "rotate: " + rotX + " " + rotY + " " + rotZ;
    }

    /**
     * Rebuilds modelMatrix from the current fields, so it must be called after the setters. A null
     * offset means only rotX, rotY and rotZ are used.
     */
    public void updateMatrix() {
        // !基座初始化
        Matrix.setIdentityM(tempMatrix, 0);

        // !缩放
        Matrix.scaleM(tempMatrix, 0, scaleX, scaleY, scaleZ);
        // !锚点的反平移，在缩放之后，旋转以前
        if (hasAnchor)
            MatrixUtils.translateAnchor(tempMatrix, 0, -anchorX, -anchorY, -anchorZ);
        // !旋转
        if (offset == null)
            MatrixUtils.rotate(modelMatrix, 0, rotX, rotY, rotZ);
        else
            MatrixUtils.rotate(modelMatrix, 0, rotX + offset[0], rotY + offset[1], rotZ + offset[2]);

        // !平移
        MatrixUtils.translate(modelMatrix, 0, posX, posY, posZ);

        // !合并矩阵，缩放-锚点-旋转-平移
        Matrix.multiplyMM(resultMatrix, 0, modelMatrix, 0, tempMatrix, 0);
        // multiplyMM's result must not overlap its inputs, so the product goes to resultMatrix and
        // is copied back. Because the product is modelMatrix × tempMatrix, the scale and anchor in
        // tempMatrix act on a vector first, followed by rotation and translation.
        System.arraycopy(resultMatrix, 0, modelMatrix, 0, 16);
    }
}
