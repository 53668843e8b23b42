/*
 * An ImageClip subtype with no extra fields; its type marks the clip as a design's picture
 * sticker.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * A picture sticker of a design.
 */
public class GraphicClip extends ImageClip {

    public GraphicClip() {
    }

    public GraphicClip(int id, @Nullable MediaMetadata mediaMetadata) {
        super(id, mediaMetadata);
    }
}
