/*
 * Blurs a texture with the two merged passes of a GPUImageGaussianBlurFilter and draws both passes
 * itself. The first pass goes into a framebuffer this class owns. The second goes into a cache
 * frame that is kept until the next render or release, when it goes back to the cache. Set the
 * blur and output sizes before rendering.
 */
package prilaren.com.pack.gpufilter;

import android.opengl.GLES20;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.core.Texture;
import com.media.composition.gl.core.TextureSource;
import com.media.composition.gl.frame.RenderFrame;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import prilaren.com.pack.gpu.buffer.FrameBuffer;
import prilaren.com.pack.gpu.filter.VertexCoordinates;

/**
 * A Gaussian blur in GPUImage's two passes: the horizontal one at the blur size into a
 * framebuffer, the vertical one from it into a frame of the output size taken from the cache. The
 * radius spreads the samples, 0 copying the input.
 */
public class BlurFilter {

    private final FrameCache cache;
    private final GPUImageGaussianBlurFilter blur = new GPUImageGaussianBlurFilter(0);
    private final FrameBuffer buffer = new FrameBuffer();
    private int blurWidth;
    private int blurHeight;
    private int outputWidth;
    private int outputHeight;
    private RenderFrame frame;
    private int radius;
    private boolean radiusChanged;

    public BlurFilter(FrameCache cache) {
        this.cache = cache;
    }

    public void setRadius(int radius) {
        // The radius starts at 0, matching the filter built with 0, so a first setRadius(0)
        // changes nothing.
        if (radius == this.radius) {
            return;
        }
        this.radius = radius;
        blur.setBlurSize(radius);
        radiusChanged = true;
    }

    public void setBlurSize(int width, int height) {
        blurWidth = width;
        blurHeight = height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * @return the blurred frame, kept until the next render or release
     */
    public TextureSource render(Texture input) {
        blur.ifNeedInit();
        // onOutputSizeChanged is run again when the radius changed or the blur size differs from
        // the filter's last one, so the passes are set up for the new values before they draw.
        if (radiusChanged || blur.getOutputWidth() != blurWidth || blur.getOutputHeight() != blurHeight) {
            blur.onOutputSizeChanged(blurWidth, blurHeight);
            radiusChanged = false;
        }
        // The previous result is handed back before a new frame is taken, which is why a returned
        // frame lasts only until the next render.
        cache.recycle(frame);
        frame = cache.acquire(1, outputWidth, outputHeight);

        buffer.bind(blurWidth, blurHeight);
        GLES20.glViewport(0, 0, blurWidth, blurHeight);
        blur.getMergedFilters().get(0).onDraw(input.id(), VertexCoordinates.CUBE, VertexCoordinates.TEXTURE_NO_ROTATION);
        buffer.unbind();

        // The second pass samples the blur-size buffer into the output size, so for example a
        // 360x640 blur shown at 720x1280 is scaled up here.
        frame.bind();
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        blur.getMergedFilters().get(1).onDraw(buffer.getTextureId(), VertexCoordinates.CUBE, VertexCoordinates.TEXTURE_NO_ROTATION);
        frame.unbind();
        return frame;
    }

    public void release() {
        blur.destroy();
        buffer.destroy();
        cache.recycle(frame);
        frame = null;
    }
}
