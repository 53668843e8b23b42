/*
 * Eight slider values with equals and hashCode over all eight. isDefault compares against a fresh
 * instance, and clone copies field by field, which is enough because every field is an int. The
 * percent getters are JsonIgnore, so only the raw ints are serialized.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

/**
 * Colour adjustments of a clip. Each value runs from 0 to 200, and 100, the middle, leaves the
 * image unchanged. The percent getters give the value as a fraction of 200.
 */
public class Adjust implements Cloneable {
    /**
     * The middle of the 0 to 200 range and the starting value of every field.
     */
    private static final int NONE = 100;

    public int shadow = NONE;
    public int vibrance = NONE;
    public int exposure = NONE;
    public int brightness = NONE;
    public int satuation = NONE;
    public int contrast = NONE;
    public int hue = NONE;
    public int hightlight = NONE;

    @JsonIgnore
    public float getShadowPercent() {
        // For example, 100 gives 0.5, 0 gives 0 and 200 gives 1. Every percent getter divides the
        // same way.
        return shadow / 200f;
    }

    @JsonIgnore
    public float getVibrancePercent() {
        return vibrance / 200f;
    }

    @JsonIgnore
    public float getExposurePercent() {
        return exposure / 200f;
    }

    @JsonIgnore
    public float getBrightPercent() {
        return brightness / 200f;
    }

    @JsonIgnore
    public float getSatuationPercent() {
        return satuation / 200f;
    }

    @JsonIgnore
    public float getContrastPercent() {
        return contrast / 200f;
    }

    @JsonIgnore
    public float getHuePercent() {
        return hue / 200f;
    }

    @JsonIgnore
    public float getHightlightPercent() {
        return hightlight / 200f;
    }

    /**
     * True when every value is at the middle, so the adjust changes nothing.
     */
    @JsonIgnore
    public boolean isDefault() {
        // A field added later must also go into equals, or isDefault will ignore it.
        return equals(new Adjust());
    }

    @Override
    public Adjust clone() {
        try {
            return (Adjust) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, because Adjust implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals an Adjust.
        if (o == null || getClass() != o.getClass()) return false;
        Adjust a = (Adjust) o;
        return shadow == a.shadow && vibrance == a.vibrance && exposure == a.exposure
                && brightness == a.brightness && satuation == a.satuation && contrast == a.contrast
                && hue == a.hue && hightlight == a.hightlight;
    }

    @Override
    public int hashCode() {
        return Objects.hash(shadow, vibrance, exposure, brightness, satuation, contrast, hue, hightlight);
    }
}
