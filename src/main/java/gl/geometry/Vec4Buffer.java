/*
 * Uses the same array-plus-direct-buffer layout as the two-float buffer, but with four floats per
 * vertex, and adds drawing. drawTriangleStrip enables the attribute, binds it, draws count
 * vertices as a strip and then disables the attribute again.
 */
package gl.geometry;

import android.opengl.GLES20;
import android.util.Log;

import com.media.composition.gl.core.BufferBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Vec4Buffer extends BufferBase {

    public final float[] data;
    public final FloatBuffer buffer;

    public Vec4Buffer(int count) {
        super(count);

        // Four floats per vertex: 4 vertices give 16 floats, which is 64 bytes.
        data = new float[count * 4];
        buffer = ByteBuffer.allocateDirect(data.length * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
    }

    public static void drawArrays(int count) {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count);
    }

    public void drawTriangleStrip(int aPos) {
        // A location of -1 means the shader has no such attribute, so the draw is skipped and only
        // logged.
        if (aPos == -1) {
            Log.e("VPoints2D", "drawTriangleStrip: attrib loc not existed!");
        } else {
            enableAttrib(aPos);
            bindAttrib(aPos);
            drawArrays(count);
            disableAttrib(aPos);
        }
    }

    public void bindAttrib(int aPos) {
        // Rewound so GL reads from the first vertex, whatever position a previous put left.
        buffer.position(0);
        GLES20.glVertexAttribPointer(aPos, 4, GLES20.GL_FLOAT, false, 0, buffer);
    }

    public void setVertices(float x1, float y1, float z1, float w1,
                            float x2, float y2, float z2, float w2,
                            float x3, float y3, float z3, float w3,
                            float x4, float y4, float z4, float w4
    ) {
        // Fills exactly the first four vertices, then copies the array into the buffer and rewinds
        // it.
        data[0] = x1;
        data[1] = y1;
        data[2] = z1;
        data[3] = w1;

        data[4] = x2;
        data[5] = y2;
        data[6] = z2;
        data[7] = w2;

        data[8] = x3;
        data[9] = y3;
        data[10] = z3;
        data[11] = w3;

        data[12] = x4;
        data[13] = y4;
        data[14] = z4;
        data[15] = w4;
        buffer.put(data).position(0);
    }
}
