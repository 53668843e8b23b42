// Stand-in for the GL render engine: a texture that a pass drew into and hands on as the next pass's input.
package com.media.composition.gl.core;

public interface TextureSource extends Texture {
}
