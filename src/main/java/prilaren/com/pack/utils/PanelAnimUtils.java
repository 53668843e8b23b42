package prilaren.com.pack.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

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
        fade.setStartOffset(800);
        fade.setDuration(300);
        fade.setFillAfter(true);
        view.startAnimation(fade);
    }
}
