/*
 * Wraps a ColorStripView sized in dp, 47 by 77 unless other nonzero sizes are passed. When
 * showMask is on, it also adds a centered edit icon that is visible only while selected. Color
 * getters and setters forward to the strip, and selection goes to both the icon and the strip;
 * when showMask is off, the strip's dark overlay is switched off too.
 */
package prilaren.com.pack.view.colorView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.accordion.mockup.R;

import prilaren.com.pack.utils.DensityUtils;

public class ColorSelectorView extends RelativeLayout {
    private final Context context;
    private ColorStripView colorView;
    private ImageView icon;
    private boolean selected;
    private int width = 47;
    private int height = 77;
    private final boolean showMask;

    public ColorSelectorView(@NonNull Context context) {
        this(context, null);
    }

    public ColorSelectorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 0, true);
    }

    /**
     * A zero width or height keeps the default. showMask decides both whether the icon is created
     * and whether the strip draws its selection overlay.
     */
    public ColorSelectorView(@NonNull Context context, @Nullable AttributeSet attrs, int width, int height, boolean showMask) {
        super(context, attrs);
        this.context = context;
        if (width != 0) {
            this.width = width;
        }
        if (height != 0) {
            this.height = height;
        }
        this.showMask = showMask;
        init();
    }

    private void init() {
        colorView = new ColorStripView(context);
        LayoutParams params = new LayoutParams(DensityUtils.dp(width), DensityUtils.dp(height));
        addView(colorView, params);
        if (!showMask) {
            colorView.setShowMask(false);
        }
        if (showMask) {
            icon = new ImageView(context);
            icon.setImageResource(R.drawable.palette_icon_edit);
            icon.setVisibility(INVISIBLE);
            params = new LayoutParams(DensityUtils.dp(15f), DensityUtils.dp(16f));
            params.addRule(CENTER_IN_PARENT);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            icon.setSelected(selected);
            addView(icon, params);
        }
    }

    public boolean isColorSelected() {
        return selected;
    }

    /**
     * Falls back to opaque white if the strip is absent.
     */
    public int getColor() {
        if (colorView != null) {
            return colorView.getColor();
        }
        return Color.parseColor("#FFFFFF");
    }

    public int[] getColors() {
        if (colorView != null) {
            return colorView.getColors();
        }
        return new int[]{Color.parseColor("#FFFFFF")};
    }

    public void setColor(int color) {
        if (colorView != null) {
            colorView.setColor(color);
        }
    }

    /**
     * items must hold at least one color; the first also becomes the strip's single color, which
     * getColor returns.
     */
    public void setColors(int[] items) {
        if (colorView != null) {
            colorView.setColors(items);
            colorView.setColor(items[0]);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (showMask) {
            if (icon != null) {
                if (selected) {
                    icon.setVisibility(VISIBLE);
                } else {
                    icon.setVisibility(INVISIBLE);
                }
            }
        }
        if (colorView != null) {
            colorView.setSelected(selected);
        }
    }

}
