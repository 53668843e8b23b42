/*
 * An ImageClip subtype with no state of its own; its type alone marks the clip as a user doodle.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * A doodle drawn by the user, saved as an image.
 */
public class DoodleClip extends ImageClip {

    public DoodleClip() {
    }

    public DoodleClip(int id, @Nullable MediaMetadata mediaMetadata) {
        super(id, mediaMetadata);
    }
}
