/*
 * A ClipBase with a single int colour, set at construction and read through getColor.
 */
package prilaren.com.pack.bean.clip;

/**
 * A clip filled with one colour.
 */
public class ColorClip extends ClipBase {
    public int color;

    public ColorClip() {
    }

    public ColorClip(int id, int color) {
        super(id);
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
