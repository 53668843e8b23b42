/*
 * Measures text and sets it on text layers; measure depends only on the text and its alignment.
 */
package prilaren.com.pack.helper;

import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SizeF;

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
        // Only the text is set; the clip and the rest of textExtra are not read here.
        layer.setText(textExtra.text);
    }

    /**
     * Lays the text out in lines at the default paint size; slot 0 gets the widest line's width
     * and the layout's height. Callers take the shape and scale it to the text box.
     */
    public static SizeF[] measure(TextExtra textExtra) {
        TextPaint paint = new TextPaint();
        String text = textExtra.text == null ? "" : textExtra.text;
        // A width of Integer.MAX_VALUE / 2 keeps lines from wrapping, so lines end only at line
        // breaks in the text.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Integer.MAX_VALUE / 2)
                .setAlignment(textExtra.alignment)
                .build();
        float width = 0;
        // For example, "ab\ncdef" gives two lines and the width of "cdef"; empty or null text
        // gives width 0.
        for (int i = 0; i < layout.getLineCount(); i++) {
            width = Math.max(width, layout.getLineWidth(i));
        }
        return new SizeF[]{new SizeF(width, layout.getHeight())};
    }
}
