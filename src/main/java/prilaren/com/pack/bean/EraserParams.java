/*
 * Brush and mask state of the eraser. The plain fields go to JSON, and the JsonIgnore ones carry
 * one touch or one action. Slider values are stored as 0 to 100 ints and turned into fractions by
 * the getters: getSizePreview maps size to a radius that keeps its size on screen, and getSize
 * scales that by the clip and the zoom. clone is shallow, so glMatrix and currP are shared with
 * the copy.
 */
package prilaren.com.pack.bean;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Erasing of a clip: the mask image (red where erased), the width-to-height ratio it was drawn at,
 * and the flips the clip had then. The brush: mode 0 erases and 1 restores, isSmart keeps to the
 * edges; size and hardness are slider values from 0 to 100, and radiusScale is the zoom of the
 * canvas the brush draws on. A stroke sends each touch: currP, the point as fractions of the
 * canvas size, and actionEvent, the MotionEvent action (0 down, 2 move, 1 up).
 */
public class EraserParams implements Cloneable {
    /**
     * Brush radius, as a fraction of the canvas width, at size 0 and at size 100.
     */
    private static final float MIN_SIZE_PREVIEW = 0.01f;
    /**
     * Size 0 gives radius 0.01 and size 100 gives 0.08, the range that getSizePreview interpolates
     * over.
     */
    private static final float MAX_SIZE_PREVIEW = 0.08f;

    public String erasePath;
    public float ratio;
    public boolean VFlip;
    public boolean HFlip;
    public int mode;
    public boolean isSmart;
    /**
     * Starts at 1, so until the canvas is zoomed getSize depends only on initRadiusScale.
     */
    public float radiusScale = 1f;
    /**
     * The clip's width as a fraction of the canvas width, the brush scale at zoom 1.
     */
    public float initRadiusScale = 1f;
    /**
     * The clip layer's texture matrix, so the mask follows the content's transform.
     */
    public float[] glMatrix;
    @JsonIgnore
    public PointF currP;
    @JsonIgnore
    public int actionEvent;
    /**
     * Set for the one action that inverts the mask.
     */
    @JsonIgnore
    public boolean isReversing;
    /**
     * Non-zero for the one action that takes a whole mask image (erasePath, e.g. an auto cutout),
     * with maskPath the mask it replaces.
     */
    @JsonIgnore
    public int textureMode;
    @JsonIgnore
    public String maskPath;
    /**
     * Defaults: size 40, full hardness and opacity, and offset 0.
     */
    private int sizePro = 40;
    private int hardnessPro = 100;
    private int alphaPro = 100;
    private int offsetPro;

    public EraserParams() {
    }

    public EraserParams(int mode) {
        this.mode = mode;
    }

    public int getSizePro() {
        return sizePro;
    }

    public void setSizePro(int sizePro) {
        this.sizePro = sizePro;
    }

    public int getHardnessPro() {
        return hardnessPro;
    }

    public void setHardnessPro(int hardnessPro) {
        this.hardnessPro = hardnessPro;
    }

    public int getAlphaPro() {
        return alphaPro;
    }

    public void setAlphaPro(int alphaPro) {
        this.alphaPro = alphaPro;
    }

    /**
     * How far the brush point is lifted above the finger, 0 to 100.
     */
    public int getOffsetPro() {
        return offsetPro;
    }

    public void setOffsetPro(int offsetPro) {
        this.offsetPro = offsetPro;
    }

    /**
     * The brush radius as a fraction of the canvas width, e.g. size 40 gives 0.038.
     */
    @JsonIgnore
    public float getSizePreview() {
        // This is linear. Size 50 gives 0.01 + 0.07 * 0.5 = 0.045, and size 100 gives 0.08.
        return MIN_SIZE_PREVIEW + (MAX_SIZE_PREVIEW - MIN_SIZE_PREVIEW) * sizePro / 100f;
    }

    /**
     * The width of the largest brush, its diameter, as a fraction of the canvas width.
     */
    public static float getMaxSizePreview() {
        // Twice the largest radius, 0.16.
        return MAX_SIZE_PREVIEW * 2;
    }

    /**
     * The radius of the smallest brush as a fraction of the canvas width.
     */
    public static float getMinSizePreview() {
        return MIN_SIZE_PREVIEW;
    }

    /**
     * The brush hardness, 0 to 1.
     */
    @JsonIgnore
    public float getHardness() {
        return hardnessPro / 100f;
    }

    /**
     * The brush radius as a fraction of the clip's width: the preview radius, which keeps its size
     * on screen, over the clip's width on the canvas (initRadiusScale) at the canvas zoom
     * (radiusScale).
     */
    @JsonIgnore
    public float getSize() {
        // For example, size 40 (0.038) on a clip half the canvas wide (0.5) at zoom 2 gives 0.038
        // / 1.0 = 0.038, and at zoom 1 it gives 0.076. If the product is 0, the float division
        // gives infinity.
        return getSizePreview() / (initRadiusScale * radiusScale);
    }

    /**
     * The brush opacity, 0 to 1.
     */
    @JsonIgnore
    public float getAlpha() {
        return alphaPro / 100f;
    }

    /**
     * Takes the brush settings (size, hardness, opacity, offset) of another params.
     */
    public void copyPro(EraserParams src) {
        // ratio, flips, mode, matrix, mask paths and the scales stay as they were.
        this.sizePro = src.sizePro;
        this.hardnessPro = src.hardnessPro;
        this.alphaPro = src.alphaPro;
        this.offsetPro = src.offsetPro;
    }

    /**
     * Ends the stroke, so that sending these params again draws nothing more.
     */
    public void setSafe() {
        // Only actionEvent changes, and currP keeps its last point.
        this.actionEvent = MotionEvent.ACTION_UP;
    }

    @Override
    public EraserParams clone() {
        try {
            // Object.clone copies fields, so the copy and this share the same glMatrix array and
            // PointF.
            return (EraserParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
