/*
 * An ImageClip subtype with no state of its own; its type alone marks the clip as a brush stroke.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * A brush stroke drawn by the user, saved as an image.
 */
public class BrushClip extends ImageClip {

    public BrushClip() {
    }

    public BrushClip(int id, @Nullable MediaMetadata mediaMetadata) {
        super(id, mediaMetadata);
    }
}
