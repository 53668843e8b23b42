/*
 * Stacks a CircleColorView and a selection mark image in a FrameLayout, forwarding the color to
 * the circle and showing the mark only while selected.
 */
package prilaren.com.pack.view.colorView;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.accordion.mockup.R;

import prilaren.com.pack.utils.DensityUtils;

public class ColorSwatchButton extends FrameLayout {
    private CircleColorView colorView;
    private ImageView selectedMark;
    private boolean selected;

    public ColorSwatchButton(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ColorSwatchButton( @NonNull Context context, int color) {
        super(context);
        init(context);
        setColor(color);
    }

    /**
     * Returns null for color 0, which is fully transparent in ARGB, so callers must check the
     * result.
     */
    public static ColorSwatchButton create(Context context, int color) {
        if (color == 0) {
            return null;
        }
        return new ColorSwatchButton(context, color);
    }

    private void init(Context context) {
        colorView = new CircleColorView(context);
        selectedMark = new ImageView(context);
        selectedMark.setImageResource(R.drawable.editi_color_btn_original_selected);
        selectedMark.setVisibility(INVISIBLE);
        // The color view is 32 by 31 dp, offset 1 dp from the top left. The 34 by 35 dp mark is
        // added after it, so the mark draws on top.
        LayoutParams params = new LayoutParams(DensityUtils.dp(32f), DensityUtils.dp(31f));
        params.leftMargin = DensityUtils.dp(1);
        params.topMargin = DensityUtils.dp(1);
        addView(colorView, params);
        params = new LayoutParams(DensityUtils.dp(34), DensityUtils.dp(35));
        selectedMark.setLayoutParams(params);
        selectedMark.setScaleType(ImageView.ScaleType.FIT_XY);
        selectedMark.setSelected(selected);
        addView(selectedMark, params);
    }

    public int getColor() {
        return colorView.getColor();
    }

    public void setColor(int color) {
        colorView.setColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selectedMark != null) {
            if (selected) {
                selectedMark.setVisibility(VISIBLE);
            } else {
                selectedMark.setVisibility(INVISIBLE);
            }
        }
    }

}
