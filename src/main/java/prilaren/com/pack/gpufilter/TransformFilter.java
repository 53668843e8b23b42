/*
 * Applies a 4x4 transform matrix, uploaded as the transform uniform, through the mockupreshape
 * fragment shader. The matrix passed to the constructor is kept and uploaded in onInitialized,
 * after onInit has found the uniform location. setTransform can later replace it on the
 * initialized program. The constructor accepts a null matrix.
 */
package prilaren.com.pack.gpufilter;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.accordion.mockup.R;
import com.prilaren.utils.EncryptShaderUtil;

import java.nio.FloatBuffer;

import prilaren.com.pack.gpu.filter.BaseFilter;

/**
 * @Note 变换编辑
 *
 */
public class TransformFilter extends BaseFilter {

    /**
     * The matrix array is stored by reference without a copy, so changes made to it before
     * initialization reach the shader.
     */
    public TransformFilter(@Nullable float[] transformMatrix) {
        super(
                "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vec4(position.x,position.y,position.z, 1.0);\n   textureCoordinate = vec2(inputTextureCoordinate.x, inputTextureCoordinate.y);\n}",
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupreshape)
        );
        this.transformMatrix = transformMatrix;
    }

    protected int transformLocation;

    private float[] transformMatrix;

    @Override
    public int draw(int texId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return super.draw(texId, vertexBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();

        transformLocation = GLES20.glGetUniformLocation(programId, "transform");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        setTransform(transformMatrix);
    }

    /**
     * Stores the array and sends it to the transform uniform as a 4x4 matrix.
     */
    public void setTransform(float[] transform) {
        this.transformMatrix = transform;
        setUniformMatrix4f(transformLocation, transform);
    }
}
