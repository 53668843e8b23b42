// Stand-in for the GL render engine: a GL texture as passes take it, known by its id.
package com.media.composition.gl.core;

public interface Texture {

    int id();
}
