/*
 * Holds a custom-mockup picture box's size, replace offset and blend mode for the engine to draw
 * with; all are final, so a change needs a new filter.
 */
package prilaren.com.pack.preview;

import com.media.composition.filter.LayerFilter;
import com.weltetec.blend.BlendMode;

/**
 * The filter of a custom-mockup picture box: the box content is drawn within the element's size,
 * shifted by the element's replace offset, and blended with the element's blend mode (null for
 * normal).
 */
public class ElementTransform implements LayerFilter {

    private final float width;
    private final float height;
    /**
     * Package-visible, unlike the size, so other classes in this package can read the offset.
     */
    final float offsetX;
    final float offsetY;
    private final BlendMode blendMode;

    public ElementTransform(float width, float height, float offsetX, float offsetY, BlendMode blendMode) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.blendMode = blendMode;
    }
}
