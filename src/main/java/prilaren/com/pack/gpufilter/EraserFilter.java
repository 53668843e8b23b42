/*
 * Runs an eraser shader over two input textures and uploads brush settings from an EraserParams
 * object before each draw. setEraserParams only stores the reference, so fields changed later on
 * that same object are picked up at the next draw. Uniform locations are looked up once in
 * onInitialized and reused by every draw.
 */
package prilaren.com.pack.gpufilter;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.accordion.mockup.R;
import com.prilaren.utils.EncryptShaderUtil;

import java.nio.FloatBuffer;

import prilaren.com.pack.bean.EraserParams;

/**
 * @Note 遮罩编辑器
 *
 */
public class EraserFilter extends TwoInputFilter {

    private int smartLocation;
    private int ratioLocation;
    private int currPointLocation;
    private int radiusLocation;
    private int modeLocation;
    private int hardnessLocation;
    private int alphaLocation;

    // 各种参数, 数值供uniform变量上传时用
    private EraserParams eraserParams;

    public EraserFilter() {
        super(
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockuperaser)
        );
    }

    public void setEraserParams(EraserParams eraserParams) {
        this.eraserParams = eraserParams;
    }

    @Override
    public int draw(int texId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {

        // With no params set, no uniforms are written and the draw uses whatever values the
        // program already holds.
        if (eraserParams != null) {
            setInteger(smartLocation, eraserParams.isSmart ? 1 : 0);
            setFloat(ratioLocation, eraserParams.ratio);
            setFloat(hardnessLocation, eraserParams.getHardness());
            PointF currP = eraserParams.currP;
            // The y coordinate is flipped as 1 - y, so a point at y 0.2 is sent as 0.8. A null
            // point leaves the previous currPoint value in place.
            if (currP != null) {
                setFloatVec2(currPointLocation, new float[] {currP.x, 1 - currP.y});
            }
            setFloat(radiusLocation, eraserParams.getSize());
            // Any nonzero mode is sent as 1, so the shader only sees two modes: mode 0 gives 0,
            // and modes 1 or 2 both give 1.
            setInteger(modeLocation, eraserParams.mode == 0 ? 0 : 1);
            setFloat(alphaLocation, eraserParams.getAlpha());
        }


        return super.draw(texId, vertexBuffer, textureBuffer);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        currPointLocation = GLES20.glGetUniformLocation(getProgram(), "currPoint");
        ratioLocation = GLES20.glGetUniformLocation(getProgram(), "ratio");
        smartLocation = GLES20.glGetUniformLocation(getProgram(), "smart");
        modeLocation = GLES20.glGetUniformLocation(getProgram(), "mode");
        hardnessLocation = GLES20.glGetUniformLocation(getProgram(), "hardness");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
    }
}
