// Stand-in for the GL render engine: base of the vertex attribute buffers; attribute arrays are not touched.
package com.media.composition.gl.core;

public abstract class BufferBase {

    /**
     * Number of vertices.
     */
    protected final int count;

    protected BufferBase(int count) {
        this.count = count;
    }

    public void enableAttrib(int location) {
    }

    public void disableAttrib(int location) {
    }
}
