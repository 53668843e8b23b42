/*
 * Base for fills that hold an image reference, a colour and a noColor switch. setImageColor
 * changes all three together, and isTransparentColor tests the empty state.
 */
package prilaren.com.pack.bean.clip;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * A fill that is either an image (mediaMetadata) or, without one, a colour; noColor turns the
 * fill off. The base of the widget fills and the template background.
 */
public abstract class FillClip extends ImageClip {
    public int color;
    public boolean noColor;

    public FillClip() {
    }

    public FillClip(int id, @Nullable MediaMetadata mediaMetadata, int color, boolean noColor) {
        super(id, mediaMetadata);
        this.color = color;
        this.noColor = noColor;
    }

    /**
     * Sets all three at once, so the image and the colour always come from the same choice. A null
     * image makes the colour the fill.
     */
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
     * True for a fill with no image and a transparent colour.
     */
    @JsonIgnore
    public boolean isTransparentColor() {
        // noColor is not part of the test, so a fill that is switched off still counts as
        // transparent when it has no image and a transparent colour.
        return mediaMetadata == null && color == Color.TRANSPARENT;
    }
}
