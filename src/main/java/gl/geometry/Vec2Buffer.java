/*
 * Keeps two floats per vertex in a heap array and in a native-order direct FloatBuffer that GL can
 * read. Subclasses write data, copy it into buffer and rewind it, and bindAttrib points a vertex
 * attribute at the buffer from its start.
 */
package gl.geometry;

import android.opengl.GLES20;

import com.media.composition.gl.core.BufferBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Vec2Buffer extends BufferBase {

    public final float[] data;
    public final FloatBuffer buffer;

    public Vec2Buffer(int count) {
        super(count);

        data = new float[count * 2];
        buffer = ByteBuffer.allocateDirect(data.length * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
    }

    public void bindAttrib(int aPos) {
        buffer.position(0);
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 0, buffer);
    }
}
