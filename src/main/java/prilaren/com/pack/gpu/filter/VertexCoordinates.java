/*
 * Copies GPUImage's quad corners and unrotated texture coordinates into the buffers that the
 * filters draw with.
 */
package prilaren.com.pack.gpu.filter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * The full-frame quad and its texture coordinates, as GL client arrays.
 */
public class VertexCoordinates {

    public static final FloatBuffer CUBE = toBuffer(GPUImageRenderer.CUBE);
    public static final FloatBuffer TEXTURE_NO_ROTATION = toBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);

    private static FloatBuffer toBuffer(float[] values) {
        // GL reads client arrays from direct memory in the platform's byte order, at 4 bytes per
        // float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
