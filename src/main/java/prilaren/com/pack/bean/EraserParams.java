package prilaren.com.pack.bean;

/**
 * Erasing of a clip: the mask image (red where erased), the width-to-height ratio it was drawn at,
 * and the flips the clip had then.
 */
public class EraserParams implements Cloneable {
    public String erasePath;
    public float ratio;
    public boolean VFlip;
    public boolean HFlip;

    @Override
    public EraserParams clone() {
        try {
            return (EraserParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
