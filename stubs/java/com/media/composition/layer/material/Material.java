// Stand-in for the GL render engine: base of what a layer draws (colour, image, ...).
package com.media.composition.layer.material;

public abstract class Material {
}
