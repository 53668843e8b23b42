package prilaren.com.pack.preview;

import com.media.composition.filter.LayerFilter;

/**
 * The filter of a widget's colour layer when the colour clip has no blend mode of its own.
 */
public class NoColorMaterial implements LayerFilter {
}
