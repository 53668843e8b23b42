/*
 * Holds a text sticker's style. clone replaces the shallow-copied TextExtra with a new one built
 * from it, so editing the copy's text does not change the original.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import prilaren.com.pack.bean.TextExtra;

/**
 * A text sticker.
 */
public class TextClip extends ClipBase {
    public TextExtra textExtra;

    public TextClip() {
    }

    public TextClip(int id, TextExtra textExtra) {
        super(id);
        this.textExtra = textExtra;
    }

    @Nullable
    @Override
    public TextClip clone() {
        TextClip clip = (TextClip) super.clone();
        // A null textExtra or a null clone result is returned as it is.
        if (clip != null && textExtra != null) {
            clip.textExtra = new TextExtra(textExtra);
        }
        return clip;
    }
}
