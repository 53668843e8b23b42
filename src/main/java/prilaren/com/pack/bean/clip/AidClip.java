/*
 * An ImageClip subtype with no state of its own. Its class alone lets helper clips be told apart
 * from ordinary image clips.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * A helper clip drawn over the template, not a sticker the user moves (see BgAdjustClip).
 */
public class AidClip extends ImageClip {

    /**
     * The no-arg constructor is for reading from JSON.
     */
    public AidClip() {
    }

    public AidClip(int id, @Nullable MediaMetadata mediaMetadata) {
        super(id, mediaMetadata);
    }
}
