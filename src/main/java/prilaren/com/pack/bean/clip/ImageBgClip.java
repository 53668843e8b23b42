/*
 * A FillClip with no state of its own. Project creates one as child 0 of a background group,
 * white, with the element's image.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * The background of a template: an image or, without one, a colour; noColor turns the background
 * off.
 */
public class ImageBgClip extends FillClip {

    public ImageBgClip() {
    }

    public ImageBgClip(int id, @Nullable MediaMetadata mediaMetadata, int color, boolean noColor) {
        super(id, mediaMetadata, color, noColor);
    }
}
