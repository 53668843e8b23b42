/*
 * Runs view animations for the editing panels: a show-then-fade hint, vertical slides that show or
 * hide a panel, and scrolling a list or row so an item lands at the centre. The slides use
 * ViewPropertyAnimator on translationY and jump to their start value first, so a new slide takes
 * over from one still running.
 */
package prilaren.com.pack.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Animations of the editing panels and their previews.
 */
public class PanelAnimUtils {

    /**
     * Shows the view for a moment, then fades it out. It stays faded until its animation is
     * cleared.
     */
    public static void animateView(View view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        // The view stays fully visible for 800 ms, then fades over 300 ms.
        fade.setStartOffset(800);
        fade.setDuration(300);
        // Without fill-after, the view would snap back to full alpha when the animation ends; its
        // visibility stays VISIBLE either way.
        fade.setFillAfter(true);
        view.startAnimation(fade);
    }

    private static final long SLIDE_DURATION = 300;

    /**
     * Shows the panel and slides it vertically from translation fromY to toY, e.g. (0, height)
     * slides it up into place from one height below.
     */
    public static void slideIn(View view, int toY, int fromY) {
        slideIn(view, toY, fromY, null);
    }

    /**
     * As slideIn(view, toY, fromY), then runs onEnd (may be null) when the slide has finished.
     */
    public static void slideIn(View view, int toY, int fromY, Runnable onEnd) {
        // Cancelling first stops an earlier slide still running, so it does not keep moving the
        // view.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        // Jumping to fromY makes the slide start there even if an earlier slide stopped midway.
        view.setTranslationY(fromY);
        view.animate().translationY(toY).setDuration(SLIDE_DURATION).withEndAction(onEnd).start();
    }

    /**
     * Slides the panel vertically from translation fromY to toY, e.g. (height, 0) slides it one
     * height down, and hides it at the end.
     */
    public static void slideOut(View view, int toY, int fromY) {
        view.animate().cancel();
        view.setTranslationY(fromY);
        // The panel is hidden once the slide ends, not before.
        view.animate().translationY(toY).setDuration(SLIDE_DURATION)
                .withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    /**
     * Scrolls the list smoothly until the item at position is at its centre; without smooth it
     * jumps until the item is in view. A negative position (item not found) is ignored.
     */
    public static void scrollToPosition(RecyclerView recyclerView, int position, boolean smooth) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null || position < 0) {
            return;
        }
        if (!smooth) {
            manager.scrollToPosition(position);
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns the distance that moves the item's centre onto the list's centre. For
                // example, a 0..1000 list with the item at 700..900 gives 500 - 800 = -300.
                // snapPreference is ignored, so the centre is always the target.
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        manager.startSmoothScroll(scroller);
    }

    /**
     * Scrolls the row so that x (in its content) comes to its centre, smoothly or at once.
     */
    public static void smoothScrollTo(HorizontalScrollView scrollView, int x, boolean animate) {
        // Only the start is clamped: for example, width 400 and x 150 give -50 and so 0, which
        // leaves an item near the start left of centre.
        int target = Math.max(0, x - scrollView.getWidth() / 2);
        if (animate) {
            scrollView.smoothScrollTo(target, 0);
        } else {
            scrollView.scrollTo(target, 0);
        }
    }
}
