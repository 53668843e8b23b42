/*
 * Builds a drop shadow in two passes. renderEffect first blurs the input with a BlurFilter into a
 * texture fitted inside 500 by 500 at the output's aspect ratio. It then draws the shadow shader,
 * with the blurred texture as inputImageTexture and the original as inputImageTexture2. Offset,
 * color and opacity are uploaded in onInitialized, while the blur radius is applied on each
 * renderEffect call. The blur filter is created with the frame cache in the constructor and
 * released in destroy.
 */
package prilaren.com.pack.gpufilter;

import android.graphics.Color;

import com.accordion.mockup.R;
import com.prilaren.utils.EncryptShaderUtil;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.Texture;
import com.media.composition.gl.core.TextureSource;
import com.media.composition.gl.program.ShaderFilter;
import prilaren.com.pack.utils.AspectFitUtils;

public class ShadowFilter extends ShaderFilter {

    /**
     * Created in the constructor with the frame cache, and owned and released by this filter.
     */
    public BlurFilter shadowMaker;
    /**
     * Bounding box for the blur pass. The blurred texture is fitted inside it, so its size does
     * not follow the output's resolution.
     */
    private final int sizeWidth = 500;
    private final int sizeHeight = 500;
    private float offsetX = 0;
    private float offsetY = 0;

    private int shadowColor = 0xffffff00;
    private float[] shadowRgb = new float[3];
    private float opacity = 1.0f;
    private int blurRadius;


    public ShadowFilter(FrameCache cache) {
        super(
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.shadow)
        );

        shadowMaker = new BlurFilter(cache);
        setShadowColor(shadowColor);
    }

    public String getTextureName() {
        return "inputImageTexture";
    }
    public String getTextureName2() {
        return "inputImageTexture2";
    }


    public int renderEffect(FrameCache cache, RenderState state, Texture inputTexture) {
        shadowMaker.setRadius(blurRadius);

        AspectFitUtils.FitRect rect = AspectFitUtils.fit(sizeWidth, sizeHeight, state.width() * 1.0f / state.height());
        // The shorter side of the fitted rect is used for both blur dimensions, so the blur size
        // is square.
        int blurSize = Math.min(rect.wInt(), rect.hInt());
        shadowMaker.setBlurSize(blurSize, blurSize);

        shadowMaker.setOutputSize(rect.wInt(), rect.hInt());
        // The blur runs first so that its result can be bound as the first texture of the shadow
        // pass below.
        TextureSource shadowTexture = shadowMaker.render(inputTexture);

        useProgram();
        beginDraw();
        setViewport(0, 0, state.width(), state.height());
        getQuad().apply();

        bindTexture(getTextureName(), shadowTexture);
        bindTexture(getTextureName2(), inputTexture);

        drawTo(state);
        endDraw();

        // Returns the id of the blurred texture, not of the output drawn into state.
        return shadowTexture.id();
    }

    /*******************************************数值变更*****************************************************************/

    // 阴影模糊半径
    public void setBlurRadius(float blurRadius) {
        // The cast drops the fractional part, so 4.9 becomes 4.
        this.blurRadius = (int) blurRadius;
    }


    // 设置阴影颜色
    public void setShadowColor(int shadowColor) {
        // Only the RGB channels are kept, each scaled to 0-1; the default 0xffffff00 gives 1.0,
        // 1.0 and 0.0. Opacity is set separately through setOpacity.
        this.shadowColor = shadowColor;
        shadowRgb[0] = Color.red(shadowColor) / 255.0f;
        shadowRgb[1] = Color.green(shadowColor) / 255.0f;
        shadowRgb[2] = Color.blue(shadowColor) / 255.0f;
    }

    /**
     * 图层偏移
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * 透明度
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * 设置偏移(参数->极坐标)
     */
    public void setOffsetPolar(final float radius, float angleTheta) {
        // Converts degrees to radians and then to x/y offsets. For example, radius 10 at 90
        // degrees gives offsetX close to 0 and offsetY 10.
        final double radian = angleTheta * Math.PI / 180.0;
        setOffsetX((float) (radius * Math.cos(radian)));
        setOffsetY((float) (radius * Math.sin(radian)));
    }

    /*****************************************************shader回调********************************************************/


    @Override
    protected void onInitialized() {
        super.onInitialized();

        // Runs when the program is initialized and uploads the offset, color and opacity stored at
        // that moment.
        setFloat("offsetX", offsetX);
        setFloat("offsetY", offsetY);
        setFloatVec3("color", 1, shadowRgb, 0);
        setFloat("opacity", opacity);
    }

    /*****************************************************shader回调********************************************************/

    @Override
    public void destroy() {
        super.destroy();
        if (shadowMaker != null) {
            shadowMaker.release();
        }
    }
}
