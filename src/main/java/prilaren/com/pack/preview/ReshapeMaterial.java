/*
 * Holds the settings for drawing a picture box reshaped to four corners: two scale factors and the
 * corner points, all fixed when the filter is built.
 */
package prilaren.com.pack.preview;

import android.graphics.PointF;

import com.media.composition.filter.LayerFilter;

import java.util.List;

/**
 * The filter that draws a picture box into a four-corner shape. The corners are fractions of the
 * element box; scaleX and scaleY fit the reshape's own aspect inside the element.
 */
public class ReshapeMaterial implements LayerFilter {

    private final float scaleX;
    private final float scaleY;
    private final List<PointF> corners;

    public ReshapeMaterial(float scaleX, float scaleY, List<PointF> corners) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        // The list is stored as given, not copied, so later changes made by the caller reach this
        // filter.
        this.corners = corners;
    }
}
