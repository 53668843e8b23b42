package prilaren.com.pack.preview;

import com.media.composition.filter.LayerFilter;

/**
 * The filter of an element's mask layer (the element's mask image) in a picture box or widget.
 */
public class ClipMaskMaterial implements LayerFilter {
}
