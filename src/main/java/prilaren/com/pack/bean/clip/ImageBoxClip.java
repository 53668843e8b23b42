package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * The picture box of a template: the image the user puts into the mockup. index numbers the boxes
 * of a template in element order.
 */
public class ImageBoxClip extends ImageClip {
    public int index;

    public ImageBoxClip() {
    }

    public ImageBoxClip(int id, @Nullable MediaMetadata mediaMetadata) {
        super(id, mediaMetadata);
    }
}
