/*
 * Redraws its icon with one white paint in every onDraw, and chooses the shape from the selected
 * state. setSelected calls invalidate, so toggling it redraws at once.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Play/pause button of the video controllers: a play triangle, or two pause bars while the view
 * is selected (playing).
 */
public class PlayPauseView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The pause bars are each w/5 wide and run from h/6 to 5h/6. The first starts at w/6 and
        // the second ends at 5w/6, so for w = 60 they cover x 10 to 22 and 38 to 50, with a 16 px
        // gap.
        if (isSelected()) {
            // Two bars, each a third of the width, with a third between them.
            canvas.drawRect(w / 6f, h / 6f, w / 6f + w / 5f, h * 5 / 6f, paint);
            canvas.drawRect(w * 5 / 6f - w / 5f, h / 6f, w * 5 / 6f, h * 5 / 6f, paint);
        } else {
            path.reset();
            // The triangle points right: its left edge is at w/4 and its tip is at 5w/6, halfway
            // down.
            path.moveTo(w / 4f, h / 6f);
            path.lineTo(w * 5 / 6f, h / 2f);
            path.lineTo(w / 4f, h * 5 / 6f);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
