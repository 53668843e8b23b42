/*
 * A ClipBase that holds one nullable media reference. clone gives the copy its own MediaMetadata,
 * so replacing fields of one clip's media object leaves the other's alone.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * A clip that shows a media file.
 */
public class MediaClip extends ClipBase {
    @Nullable
    public MediaMetadata mediaMetadata;

    public MediaClip() {
    }

    public MediaClip(int id, @Nullable MediaMetadata mediaMetadata) {
        super(id);
        this.mediaMetadata = mediaMetadata;
    }

    @Nullable
    public MediaMetadata getMediaMetadata() {
        return mediaMetadata;
    }

    public void setMediaMetadata(@Nullable MediaMetadata mediaMetadata) {
        this.mediaMetadata = mediaMetadata;
    }

    @Nullable
    @Override
    public MediaClip clone() {
        MediaClip clip = (MediaClip) super.clone();
        // clip is checked because this method may return null.
        if (clip != null && mediaMetadata != null) {
            // Only the type, path and source are carried over into the new object.
            clip.mediaMetadata = new MediaMetadata(mediaMetadata.mediaType, mediaMetadata.filePath, mediaMetadata.fileFrom);
        }
        return clip;
    }
}
