/*
 * Draws the eraser preview shader over two inputs and passes two boolean flags to it as integer
 * uniforms before each draw. isRestore is set through setRestore and is uploaded on every draw, so
 * a change shows on the next frame.
 */
package prilaren.com.pack.gpufilter;

import android.opengl.GLES20;

import com.accordion.mockup.R;
import com.prilaren.utils.EncryptShaderUtil;

import java.nio.FloatBuffer;

/**
 * @Note 遮罩编辑器
 *
 */
public class EraserShowFilter extends TwoInputFilter {

    private boolean reversing;
    private int reversingLocation;

    private boolean isRestore = false;
    private int isRestoreLocation;

    public void setRestore(boolean isRestore) {
        this.isRestore = isRestore;
    }

    public EraserShowFilter() {
        super(
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockuperasershow)
        );
    }

    @Override
    public int draw(int texId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {

        // The booleans become 1 or 0 because the flags are uploaded with setInteger.
        setInteger(reversingLocation, reversing ? 1 : 0);
        setInteger(isRestoreLocation, isRestore ? 1 : 0);

        return super.draw(texId, vertexBuffer, textureBuffer);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        // The locations are looked up after the parent's initialization, so getProgram returns the
        // linked program.
        reversingLocation = GLES20.glGetUniformLocation(getProgram(), "reversing");
        isRestoreLocation = GLES20.glGetUniformLocation(getProgram(), "isRestore");
    }
}
