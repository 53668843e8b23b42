/*
 * Stores a text clip's settings as plain fields. The defaults are black text at full opacity, a
 * transparent background and centred alignment. The copy constructor duplicates every field, so
 * edits to the copy leave the source unchanged.
 */
package prilaren.com.pack.bean;

import android.graphics.Color;
import android.text.Layout;

/**
 * The text of a text clip and how it is drawn: font, spacing, colours with their opacities,
 * background, curve, shadow and stroke.
 */
public class TextExtra {
    public String text;
    public String typefaceName;
    public String typefaceFile;

    public int spacingH;
    public int spacingV;

    /**
     * colorOpacity starts at 1f and backgroundOpacity at 0, so the background stays invisible
     * after a colour is set until its opacity is raised too.
     */
    public int colorColor = Color.BLACK;
    public float colorOpacity = 1f;
    public int backgroundColor = Color.TRANSPARENT;
    public float backgroundOpacity;

    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public int curve;

    public int shadowBlur;
    public int shadowAngle;
    public int shadowOffset;
    public float shadowOpacity;
    public int shadowColor;

    public int strokeW;
    public int strokeColor;

    public TextExtra() {
    }

    /**
     * Copies field by field. The strings are immutable and alignment is an enum, so nothing
     * mutable is shared with src.
     */
    public TextExtra(TextExtra src) {
        this.text = src.text;
        this.typefaceName = src.typefaceName;
        this.typefaceFile = src.typefaceFile;
        this.spacingH = src.spacingH;
        this.spacingV = src.spacingV;
        this.colorColor = src.colorColor;
        this.colorOpacity = src.colorOpacity;
        this.backgroundColor = src.backgroundColor;
        this.backgroundOpacity = src.backgroundOpacity;
        this.alignment = src.alignment;
        this.curve = src.curve;
        this.shadowBlur = src.shadowBlur;
        this.shadowAngle = src.shadowAngle;
        this.shadowOffset = src.shadowOffset;
        this.shadowOpacity = src.shadowOpacity;
        this.shadowColor = src.shadowColor;
        this.strokeW = src.strokeW;
        this.strokeColor = src.strokeColor;
    }
}
