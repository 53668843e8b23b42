package prilaren.com.pack.preview;

import com.media.composition.filter.LayerFilter;

/**
 * The mask filter of a picture box's replace layer: the layer shows only where its replace mask
 * is opaque.
 */
public class MaskMaterial implements LayerFilter {
}
