/*
 * Draws an outline effect by running the outline shader over an input texture and a mask texture,
 * bound as inputImageTexture and inputImageTexture2. The outline color is kept both as an int and
 * as a float array. Threshold and color are uploaded in onInitialized, so the program starts with
 * whatever values were set before initialization. renderEffect draws into the given render state
 * and returns the input texture's id.
 */
package prilaren.com.pack.gpufilter;

import android.graphics.Color;

import com.accordion.mockup.R;
import com.prilaren.utils.EncryptShaderUtil;

import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.Texture;
import com.media.composition.gl.program.ShaderFilter;

/**
 * @Note 描边效果
 */
public class OutlineFilter extends ShaderFilter {

    private float threshold;
    /**
     * The default outline color is opaque red in ARGB.
     */
    private int colorValue = 0xffff0000;
    private float[] colorArray = new float[4];

    public OutlineFilter() {
        super(
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.outline)
        );

        setColor(colorValue);
    }

    public String getTextureName() {
        return "inputImageTexture";
    }
    public String getTextureName2() {
        return "inputImageTexture2";
    }

    /**
     * The order matters: the program is bound and drawing begun before the viewport, quad and
     * textures are set, and endDraw closes the pass after drawTo.
     */
    public int renderEffect(RenderState state, Texture inputTexture, Texture maskTexture) {
        useProgram();
        beginDraw();
        setViewport(0, 0, state.width(), state.height());
        getQuad().apply();

        bindTexture(getTextureName(), inputTexture);
        bindTexture(getTextureName2(), maskTexture);

        drawTo(state);
        endDraw();

        return inputTexture.id();
    }

    /**
     * Converts each 0-255 channel to the 0-1 range; for example 0xffff0000 gives red 1.0, green
     * 0.0 and blue 0.0. The int's alpha byte is not read.
     */
    public void setColor(int color) {
        this.colorValue = color;
        colorArray[0] = Color.red(colorValue) / 255.0f;
        colorArray[1] = Color.green(colorValue) / 255.0f;
        colorArray[2] = Color.blue(colorValue) / 255.0f;
        colorArray[3] = 255.0f;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /*****************************************************shader回调********************************************************/

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();

        setFloat("threshold", threshold);
        setFloatVec4("color", 1, colorArray, 0);
    }

    /*****************************************************shader回调********************************************************/

    @Override
    public void destroy() {
        super.destroy();
    }
}
