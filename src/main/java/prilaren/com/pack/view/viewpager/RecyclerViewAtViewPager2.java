/*
 * Decides for each gesture whether the enclosing pager may intercept, by comparing how far the
 * finger has moved from the down point on each axis. It then lets RecyclerView handle the event as
 * usual.
 */
package prilaren.com.pack.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list inside a horizontal ViewPager2: while the finger moves more vertically than
 * horizontally the list keeps the gesture; a mostly horizontal move is left to the pager.
 */
public class RecyclerViewAtViewPager2 extends RecyclerView {

    private float downX;
    private float downY;

    public RecyclerViewAtViewPager2(Context context) {
        super(context);
    }

    public RecyclerViewAtViewPager2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Blocks interception from the start, before any direction is known; the request
                // passes up through every ancestor.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Distances are measured from the down point. For example, dx 30 and dy 10 free
                // the pager, while a tie keeps the gesture in the list.
                getParent().requestDisallowInterceptTouchEvent(dy >= dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifts the block so the ancestors intercept normally between gestures.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
