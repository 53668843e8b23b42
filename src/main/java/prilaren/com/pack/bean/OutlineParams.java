/*
 * Outline bean with a copy constructor and a factory for no outline. isDefault looks only at
 * sizePro, so the colour does not count.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Outline (stroke) of a clip: its size as slider progress (0..100) and its colour.
 */
public class OutlineParams {
    public int sizePro;
    public int color;

    public OutlineParams() {
    }

    public OutlineParams(OutlineParams src) {
        // Copies both size and colour, so the copy draws the same outline.
        this.sizePro = src.sizePro;
        this.color = src.color;
    }

    /**
     * Params that draw no outline (size 0), the state of a clip without one.
     */
    public static OutlineParams createNoneOutlineParams() {
        OutlineParams params = new OutlineParams();
        // 0 is already the field default, and color stays 0 as well.
        params.sizePro = 0;
        return params;
    }

    /**
     * The size as a fraction, e.g. 40 gives 0.4.
     */
    @JsonIgnore
    public float getSizeProgress() {
        return sizePro / 100f;
    }

    /**
     * True when there is no outline, which is when its size is 0.
     */
    @JsonIgnore
    public boolean isDefault() {
        // An outline with a colour but size 0 still counts as default.
        return sizePro == 0;
    }
}
