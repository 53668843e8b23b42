// Stand-in for the GL render engine: a material that draws only a crop of its content.
package com.media.composition.layer.material;

import com.prilaren.vavcomposition.utils.entity.Rectangle;

public abstract class CropMaterial extends Material {

    private Rectangle cropRect;

    /**
     * The part of the content to draw, in content pixels.
     */
    public void setCropRect(Rectangle cropRect) {
        this.cropRect = cropRect;
    }
}
