/*
 * Draws a single texture through the mockupautopre fragment shader, with a vertex shader that
 * passes position and coordinates through. setTextureMode stores an integer texture mode in a
 * field, and every draw uploads it. The mode can therefore change between frames without
 * reinitializing.
 */
package prilaren.com.pack.gpufilter;

import android.opengl.GLES20;

import com.accordion.mockup.R;
import com.prilaren.utils.EncryptShaderUtil;

import java.nio.FloatBuffer;

import prilaren.com.pack.gpu.filter.BaseFilter;

public class MockupAutoPreFilter extends BaseFilter {
    private int textureModeLocation;
    private int textureModeValue;
    public MockupAutoPreFilter() {
        super(
                "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}",
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupautopre)
        );
    }

    @Override
    public int draw(int texId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Uploading here means that a mode set before initialization still reaches the shader on
        // the first draw.
        setInteger(textureModeLocation, textureModeValue);

        return super.draw(texId, vertexBuffer, textureBuffer);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        textureModeLocation = GLES20.glGetUniformLocation(getProgram(), "textureMode");
    }

    public void setTextureMode(int mode) {
        textureModeValue = mode;
    }
}
