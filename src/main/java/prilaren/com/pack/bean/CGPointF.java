/*
 * A mutable pair of floats with a lenient parser. parse takes the first two numbers found anywhere
 * in the text, so braces, commas and spacing are not checked.
 */
package prilaren.com.pack.bean;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A point (or a size as width x, height y) of template data, which writes points as text the way
 * iOS does, "{x, y}".
 */
public class CGPointF {
    /**
     * An optional minus, digits, an optional fraction and an optional exponent. A leading plus is
     * skipped, and ".5" is read as 5.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?");

    public float x;
    public float y;

    public CGPointF() {
    }

    public CGPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    /**
     * Multiplies x by sx and y by sy.
     */
    public void scale(float sx, float sy) {
        x *= sx;
        y *= sy;
    }

    /**
     * Reads "{x, y}"; null for null text or text without two numbers.
     */
    @Nullable
    public static CGPointF parse(@Nullable String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = NUMBER.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        // For example, "{12.5, -3}" gives (12.5, -3), "{1}" gives null, and any numbers after the
        // second are ignored.
        float x = Float.parseFloat(matcher.group());
        if (!matcher.find()) {
            return null;
        }
        return new CGPointF(x, Float.parseFloat(matcher.group()));
    }
}
