/*
 * Crops an image on the GPU with a shader that takes one crop ratio for width and one for height.
 * The ratios given to the constructor are kept in fields. onInit looks up the uniform locations,
 * then onInitialized uploads the stored ratios through the setters. The same setters can later
 * change the ratios on the live program. The vertex shader passes position and texture coordinates
 * through unchanged.
 */
package prilaren.com.pack.gpufilter;

import android.opengl.GLES20;

import com.accordion.mockup.R;
import com.prilaren.utils.EncryptShaderUtil;

import java.nio.FloatBuffer;

import prilaren.com.pack.gpu.filter.BaseFilter;

/**
 * @Note 图像裁剪
 *
 */
public class CropFilter extends BaseFilter {
    protected int wCropRatioLocation, hCropRatioLocation;
    protected float widthRatio, heightRatio;

    public CropFilter(float widthRatio, float heightRatio) {
        super(
                "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vec4(position.x,position.y,position.z, 1.0);\n   textureCoordinate = vec2(inputTextureCoordinate.x, inputTextureCoordinate.y);\n}",
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupcrop)
        );
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    @Override
    public int draw(int texId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return super.draw(texId, vertexBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();

        // The locations are read from programId in onInit, so they exist before onInitialized
        // calls the setters.
        wCropRatioLocation = GLES20.glGetUniformLocation(programId, "wCropRatio");
        hCropRatioLocation = GLES20.glGetUniformLocation(programId, "hCropRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        setWidthRatio(widthRatio);
        setHeightRatio(heightRatio);
    }

    /**
     * Stores the value and uploads it to hCropRatio at the location that onInit found;
     * setWidthRatio does the same for wCropRatio.
     */
    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;

        setFloat(hCropRatioLocation, heightRatio);

    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;

        setFloat(wCropRatioLocation, widthRatio);
    }
}
