package prilaren.com.pack.preview;

import com.media.composition.filter.LayerFilter;

/**
 * The filter that draws a layer as it is, with normal blending.
 */
public class DefaultMaterial implements LayerFilter {
}
