/*
 * Holds a symbol sticker's image metadata and its pro flag. clone gives the copy its own
 * MediaMetadata, built from the source's type, path and origin. After cloning, changing one clip's
 * image through setReplaceMediaMetadata or its fields leaves the other clip alone.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * A symbol (icon) sticker. replaceMediaMetadata is its image; symbolPro marks a symbol that needs
 * pro.
 */
public class SymbolClip extends ClipBase {
    @Nullable
    public MediaMetadata replaceMediaMetadata;
    public boolean symbolPro;

    public SymbolClip() {
    }

    /**
     * canColor is a field of ClipBase. In Design the id comes either from the newClipId counter or
     * from a logo element's id.
     */
    public SymbolClip(int id, @Nullable MediaMetadata replaceMediaMetadata, boolean canColor, boolean symbolPro) {
        super(id);
        this.replaceMediaMetadata = replaceMediaMetadata;
        this.canColor = canColor;
        this.symbolPro = symbolPro;
    }

    public void setReplaceMediaMetadata(@Nullable MediaMetadata replaceMediaMetadata) {
        this.replaceMediaMetadata = replaceMediaMetadata;
    }

    @Nullable
    @Override
    public SymbolClip clone() {
        SymbolClip clip = (SymbolClip) super.clone();
        // The result of super.clone is nullable, so the copy is only changed when it exists. A
        // null image stays null in the copy.
        if (clip != null && replaceMediaMetadata != null) {
            clip.replaceMediaMetadata = new MediaMetadata(replaceMediaMetadata.mediaType,
                    replaceMediaMetadata.filePath, replaceMediaMetadata.fileFrom);
        }
        return clip;
    }
}
