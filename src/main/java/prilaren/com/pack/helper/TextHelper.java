package prilaren.com.pack.helper;

import com.media.composition.layer.TextLayer;

import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.TextClip;

/**
 * Puts a text clip's text on the layer that lays it out.
 */
public class TextHelper {

    /**
     * textExtra is the clip's text and style (a copy of clip.textExtra, or the values being edited).
     */
    public static void apply(TextLayer layer, TextClip clip, TextExtra textExtra) {
        layer.setText(textExtra.text);
    }
}
