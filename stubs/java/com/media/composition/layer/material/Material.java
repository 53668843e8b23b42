// Stand-in for the GL render engine: base of what a layer draws (colour, image, ...).
package com.media.composition.layer.material;

public abstract class Material {

    /**
     * The largest texture area in pixels the material loads its content at. Materials with no
     * image content ignore it.
     */
    public void setMaxArea(int maxArea) {
    }
}
