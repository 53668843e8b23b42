// Stand-in for the GL render engine: a material of one colour.
package com.media.composition.layer.material;

public class ColorMaterial extends Material {

    private final int color;

    /**
     * @param color ARGB; 0 is transparent
     */
    public ColorMaterial(int color) {
        this.color = color;
    }
}
