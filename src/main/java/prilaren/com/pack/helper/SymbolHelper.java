/*
 * Builds an image material from the clip's replacement media and sets it on the layer.
 */
package prilaren.com.pack.helper;

import com.media.composition.layer.SymbolLayer;
import com.media.composition.layer.material.ImageMaterial;

import prilaren.com.pack.bean.clip.SymbolClip;

/**
 * Puts a symbol clip's image on the layer that draws it.
 */
public class SymbolHelper {

    /**
     * @param maxArea largest texture area in pixels the image is loaded at
     */
    public static void bindSymbol(SymbolClip clip, SymbolLayer layer, int maxArea) {
        // A new material is made on every call, and of the clip only replaceMediaMetadata is read.
        layer.setMaterial(new ImageMaterial(null, maxArea, clip.replaceMediaMetadata));
    }
}
