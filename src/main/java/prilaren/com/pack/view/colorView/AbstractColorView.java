/*
 * Base View for color swatches that holds one color, a grey outline color for near-white colors
 * and a selected flag, and redraws whenever the color or the selection is set; subclasses do the
 * drawing.
 */
package prilaren.com.pack.view.colorView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public abstract class AbstractColorView extends View {
    protected Context context;

    protected int color;
    protected int maskColor = 0xffbfbfbf;
    protected int highlightColor = 0xffffffff;
    protected boolean selected;

    public AbstractColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    /**
     * Called from the constructor before subclass field initializers run, so fields set here must
     * not have initializers in the subclass.
     */
    protected abstract void initAttributes(AttributeSet attrs);

    /**
     * True when red, green and blue all exceed 240, ignoring alpha: 0xFFF5F5F5 passes, 0xFFF0FFFF
     * does not.
     */
    public boolean isNearWhite(int color) {
        return (color & 0x00ff0000) >> 16 > 240 && (color & 0x0000ff00) >> 8 > 240 && (color & 0x000000ff) > 240;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
