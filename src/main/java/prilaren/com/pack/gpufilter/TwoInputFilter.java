/*
 * Base class for filters whose shader reads a second texture as well as the input. The second
 * texture is either a texture id given to setOverlayTexture or one loaded in onInitialized from
 * the bitmap or imagePath fields. When an overlay filter is present, drawOverlay first renders
 * that texture through it into a private framebuffer, and the framebuffer's texture is bound in
 * its place. drawOverlayTexture binds the second texture to unit 3, with its own texture
 * coordinates built by setVertices. destroy deletes the texture when releaseTexture is set and
 * frees the overlay framebuffer and filter.
 */
package prilaren.com.pack.gpufilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.prilaren.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import prilaren.com.pack.gpu.buffer.FrameBuffer;
import prilaren.com.pack.gpu.filter.BaseFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import prilaren.com.pack.gpu.filter.VertexCoordinates;
import prilaren.com.pack.utils.BitmapUtils;

public class TwoInputFilter extends BaseFilter {
    //输入纹理路径
    private String imagePath;
    private Bitmap bitmap;
    //输入纹理索引
    public int textureId = -1;
    //是否回收
    private boolean recycleBitmap = true;
    //是否需要删除索引
    private boolean releaseTexture = true;
    //输入纹理位置
    public int texture2Location;
    /**
     * Attribute location of inputTextureCoordinate2. It is -1 when the shader lacks that
     * attribute, and the second coordinate array is then never enabled.
     */
    public int coordLocation2;
    //横竖坐标
    private ByteBuffer vertexBuffer;

    //宽高
    private int decodeSize;
    /**
     * Passed with decodeSize and decodeMode to BitmapUtils.loadBitmap when the second texture is
     * loaded from imagePath.
     */
    protected int decodeWidth, decodeHeight;
    //输入模式
    private BitmapUtils.DecodeMode decodeMode;

    //叠加滤镜及其帧缓冲
    private BaseFilter overlayFilter;
    /**
     * Created on first use by drawOverlay and destroyed in destroy.
     */
    private FrameBuffer overlayBuffer;

    public TwoInputFilter(String fragShader) {
        // The default vertex shader passes both sets of texture coordinates straight through to
        // the fragment shader.
        this("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\n \nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}",
                fragShader);
    }

    public TwoInputFilter(String vertexShader, String fragShader) {
        super(vertexShader, fragShader);
        // The default second-texture coordinates use no rotation and are flipped vertically.
        setVertices(Rotation.NORMAL, false, true);
    }

    @Override
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return super.draw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (releaseTexture) {
            // The texture is deleted only when this filter owns it; passing releaseTexture false
            // to setOverlayTexture keeps a caller's texture alive.
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        // Reset to -1 so drawOverlay does nothing until a new texture is set or loaded.
        textureId = -1;

        if (overlayBuffer != null) {
            overlayBuffer.destroy();
            overlayBuffer = null;
        }

        if (overlayFilter != null) {
            overlayFilter.release();
            overlayFilter = null;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        coordLocation2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        texture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        // glGetAttribLocation returns -1 for a missing attribute, and -1 must not be passed to
        // glEnableVertexAttribArray, hence the check.
        if (coordLocation2 >= 0) {
            GLES20.glEnableVertexAttribArray(coordLocation2);
        }
    }

    @Override
    protected void drawOverlayTexture() {
        // The overlay filter renders first, so the framebuffer texture bound below holds its fresh
        // output.
        drawOverlay();

        if (coordLocation2 >= 0) {
            GLES20.glEnableVertexAttribArray(coordLocation2);
            // Rewinds the buffer so GL reads the coordinates from the start.
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(coordLocation2, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        }

        //第二个纹理图
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // Once drawOverlay has created the framebuffer, its texture is used instead of the raw
        // second texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayBuffer == null ? textureId : overlayBuffer.getTextureId());
        // The unit number 3 must match the GL_TEXTURE3 unit selected above.
        GLES20.glUniform1i(texture2Location, 3);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (bitmap != null) {
            // When recycleBitmap is true the loader recycles the bitmap after upload. A decoded
            // bitmap is always passed true, since only this method holds it.
            textureId = OpenGlUtils.loadTexture(bitmap, -1, recycleBitmap);
        } else if (imagePath != null) {
            Bitmap decoded = BitmapUtils.loadBitmap(imagePath, decodeSize, decodeWidth, decodeHeight, decodeMode);
            // If decoding fails, textureId stays -1 and drawOverlay skips its pass.
            if (decoded != null) {
                textureId = OpenGlUtils.loadTexture(decoded, -1, true);
            }
        }
        if (overlayFilter != null) {
            // The overlay filter is initialized together with this one, so both are ready for the
            // first draw.
            overlayFilter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Keeps the overlay filter at this filter's output size, which is also the size
        // drawOverlay binds its framebuffer at.
        if (overlayFilter != null)
            overlayFilter.onOutputSizeChanged(width, height);
    }

    //**************************************************public

    public void drawOverlay() {
        try {
            // There is nothing to draw until the filter is initialized, an overlay filter exists
            // and a second texture is loaded.
            if (!isInitialized() || overlayFilter == null || textureId == -1)
                return;
            if (overlayBuffer == null)
                overlayBuffer = new FrameBuffer();
            // Bound at the current output size, so the overlay result lines up with this filter's
            // output.
            overlayBuffer.bind(outputWidth, outputHeight);
            GLES20.glViewport(0, 0, outputWidth, outputHeight);

            overlayFilter.draw(textureId, VertexCoordinates.CUBE, VertexCoordinates.TEXTURE_NO_ROTATION);
            overlayBuffer.unbind();
        } catch (Exception e) {
            // Errors are logged rather than thrown, so drawOverlayTexture still binds a texture
            // after a failed overlay pass.
            Logger.error("GPUImageTwoInputFilter", "drawOverlay: ", e);
        }
    }

    public void setOverlayTexture(int dstTexture, boolean releaseTexture) {
        // Replaces textureId without deleting the previous texture; releaseTexture decides whether
        // destroy deletes the new one.
        this.textureId = dstTexture;
        this.releaseTexture = releaseTexture;
    }

    public void setVertices(Rotation rotation, boolean flipHor, boolean flipVer) {
        float[] coordinate = TextureRotationUtil.getRotation(rotation, flipHor, flipVer);
        // 4 * 8 bytes hold eight floats, which are four x/y coordinate pairs, stored in native
        // byte order for GL.
        vertexBuffer = ByteBuffer.allocateDirect(4 * 8).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = vertexBuffer.asFloatBuffer();
        floatBuffer.put(coordinate);
        // flip sets the limit to the eight floats written and moves the position back to 0.
        floatBuffer.flip();
    }

}
