/*
 * Runs seven GPUImage colour filters in a fixed order over one input texture. init prepares every
 * filter and one FrameBuffer per intermediate pass. onOutputSizeChanged sets the size those
 * buffers are made at. render feeds each pass the previous pass's texture, and the last pass draws
 * into the RenderState target. The setters only update filter parameters, so changes show on the
 * next render. release frees the filters and buffers and clears the initialized flag.
 */
package prilaren.com.pack.gpu.filter;

import android.opengl.GLES20;

import com.media.composition.gl.core.RenderState;
import com.media.composition.gl.core.Texture;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import prilaren.com.pack.gpu.buffer.FrameBuffer;

/**
 * The colour adjustments as a chain of GPUImage filters, each pass drawing into a framebuffer that
 * the next one reads, the last into the target. Each setter takes a value from 0 to 1, where 0.5
 * leaves the image unchanged, and maps it onto its filter's range.
 */
public class AdjustGroupFilter {

    private final GPUImageBrightnessFilter brightness = new GPUImageBrightnessFilter();
    private final GPUImageContrastFilter contrast = new GPUImageContrastFilter();
    private final GPUImageSaturationFilter saturation = new GPUImageSaturationFilter();
    /**
     * Hue 0 equals what setHue(0.5) produces, so a fresh filter applies no shift.
     */
    private final GPUImageHueFilter hue = new GPUImageHueFilter(0);
    private final GPUImageExposureFilter exposure = new GPUImageExposureFilter();
    private final GPUImageHighlightShadowFilter highlightShadow = new GPUImageHighlightShadowFilter();
    private final GPUImageVibranceFilter vibrance = new GPUImageVibranceFilter();
    /**
     * The array order is the drawing order: brightness runs first, and vibrance, as the last
     * entry, always draws into the target.
     */
    private final GPUImageFilter[] passes = {brightness, contrast, saturation, hue, exposure, highlightShadow, vibrance};
    /**
     * There is one buffer fewer than there are passes, because the last pass writes straight to
     * the target: seven passes use six buffers.
     */
    private final FrameBuffer[] buffers = new FrameBuffer[passes.length - 1];
    private int outputWidth;
    private int outputHeight;
    private boolean initialized;

    public static AdjustGroupFilter create() {
        return new AdjustGroupFilter();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init() {
        for (GPUImageFilter pass : passes) {
            pass.ifNeedInit();
        }
        // Only Java objects are made here. Their GL texture and framebuffer appear on the first
        // render, once the size is known.
        for (int i = 0; i < buffers.length; i++) {
            buffers[i] = new FrameBuffer();
        }
        initialized = true;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * Must run before render, because the intermediate buffers take this size. A later change
     * rebuilds them on the next render.
     */
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        for (GPUImageFilter pass : passes) {
            pass.onOutputSizeChanged(width, height);
        }
    }

    public void render(RenderState target, Texture input) {
        // texture always holds the input of the next pass, starting with the caller's texture.
        int texture = input.id();
        for (int i = 0; i < buffers.length; i++) {
            buffers[i].bind(outputWidth, outputHeight);
            // The viewport is set for every pass, since binding a framebuffer does not change it.
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
            passes[i].onDraw(texture, VertexCoordinates.CUBE, VertexCoordinates.TEXTURE_NO_ROTATION);
            buffers[i].unbind();
            texture = buffers[i].getTextureId();
        }
        target.bind();
        // The final pass uses the target's own size, which may differ from the output size used by
        // the intermediate passes.
        GLES20.glViewport(0, 0, target.width(), target.height());
        passes[passes.length - 1].onDraw(texture, VertexCoordinates.CUBE, VertexCoordinates.TEXTURE_NO_ROTATION);
        target.unbind();
    }

    public void release() {
        for (GPUImageFilter pass : passes) {
            pass.destroy();
        }
        for (FrameBuffer buffer : buffers) {
            // Null when release runs before init, because the buffers are only filled there.
            if (buffer != null) {
                buffer.destroy();
            }
        }
        initialized = false;
    }

    /**
     * -1 to 1.
     */
    public void setBrightness(float value) {
        // For example, 0.5 gives 0 and 0.75 gives 0.5.
        brightness.setBrightness(2 * value - 1);
    }

    /**
     * 0 to 2, 1 unchanged.
     */
    public void setContrast(float value) {
        contrast.setContrast(2 * value);
    }

    /**
     * 0 (grey) to 2.
     */
    public void setSaturation(float value) {
        saturation.setSaturation(2 * value);
    }

    /**
     * -180 to 180 degrees.
     */
    public void setHue(float value) {
        // For example, 0.25 gives -90 degrees and 0.5 gives no shift.
        hue.setHue(360 * value - 180);
    }

    /**
     * -1 to 1 stops.
     */
    public void setExposure(float value) {
        exposure.setExposure(2 * value - 1);
    }

    /**
     * 1.5 (brighter highlights) to 0.5 (darker), 1 unchanged.
     */
    public void setHighlight(float value) {
        // Inverted, so raising the value darkens the highlights: 0.8 gives 0.7.
        highlightShadow.setHighlights(1.5f - value);
    }

    /**
     * -0.5 to 0.5, lighter shadows above 0.
     */
    public void setShadow(float value) {
        // 0.5 gives 0 and 0 gives -0.5.
        highlightShadow.setShadows(value - 0.5f);
    }

    /**
     * -1 to 1.
     */
    public void setVibrance(float value) {
        vibrance.setVibrance(2 * value - 1);
    }
}
