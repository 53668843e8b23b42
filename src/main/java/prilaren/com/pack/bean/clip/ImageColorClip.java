package prilaren.com.pack.bean.clip;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.weltetec.blend.BlendMode;

/**
 * A fill that is either an image (mediaMetadata) or, without one, a colour; noColor turns the
 * fill off. Used for a template widget's colour (index numbers the widgets in element order) and
 * for a design's background.
 */
public class ImageColorClip extends ImageClip {
    public int color;
    public boolean noColor;
    public int index;
    @Nullable
    public BlendMode blendMode;

    public ImageColorClip() {
    }

    public ImageColorClip(int id, @Nullable MediaMetadata mediaMetadata, int color, boolean noColor) {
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
     * The mode the fill is blended with, or null for none.
     */
    @Nullable
    public BlendMode getBlendMode() {
        return blendMode;
    }

    /**
     * True for a fill with no image and a transparent colour.
     */
    @JsonIgnore
    public boolean isTransparentColor() {
        return mediaMetadata == null && color == Color.TRANSPARENT;
    }
}
