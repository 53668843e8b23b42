/*
 * Keeps a clip's area, opacity and flips. The copy constructor and copyValue copy values into this
 * object's own AreaF rather than sharing the source's.
 */
package prilaren.com.pack.bean.clip;

import com.prilaren.vavcomposition.utils.entity.AreaF;

/**
 * Where a clip is drawn (its area, relative to its parent group) and how: opacity and flips.
 */
public class VisibilityParams {
    public AreaF area = new AreaF();
    /**
     * Fully opaque by default.
     */
    public float opacity = 1f;
    public boolean hFlip;
    public boolean vFlip;

    public VisibilityParams() {
    }

    public VisibilityParams(VisibilityParams src) {
        copyValue(src);
    }

    public void copyValue(VisibilityParams src) {
        area.copyValue(src.area);
        opacity = src.opacity;
        hFlip = src.hFlip;
        vFlip = src.vFlip;
    }
}
