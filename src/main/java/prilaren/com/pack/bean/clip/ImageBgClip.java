package prilaren.com.pack.bean.clip;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * The background of a template: an image (mediaMetadata) or, without one, a colour; noColor turns
 * the background off.
 */
public class ImageBgClip extends ImageClip {
    public int color;
    public boolean noColor;

    public ImageBgClip() {
    }

    public ImageBgClip(int id, @Nullable MediaMetadata mediaMetadata, int color, boolean noColor) {
        super(id, mediaMetadata);
        this.color = color;
        this.noColor = noColor;
    }

    public void setImageColor(@Nullable MediaMetadata mediaMetadata, int color, boolean noColor) {
        this.mediaMetadata = mediaMetadata;
        this.color = color;
        this.noColor = noColor;
    }

    public int getColor() {
        return color;
    }

    public boolean isNoColor() {
        return noColor;
    }

    /**
     * True for a background with no image and a transparent colour.
     */
    @JsonIgnore
    public boolean isTransparentColor() {
        return mediaMetadata == null && color == Color.TRANSPARENT;
    }
}
