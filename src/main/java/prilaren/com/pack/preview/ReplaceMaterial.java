/*
 * Holds a replace layer's size and offset for the engine; the values are final, so when the
 * element changes, a new filter is needed rather than an update.
 */
package prilaren.com.pack.preview;

import com.media.composition.filter.LayerFilter;

/**
 * The filter of a picture box's replace layer: its image is drawn within the element's size,
 * shifted by the element's replace offset.
 */
public class ReplaceMaterial implements LayerFilter {

    private final float width;
    private final float height;
    private final float offsetX;
    private final float offsetY;

    public ReplaceMaterial(float width, float height, float offsetX, float offsetY) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
