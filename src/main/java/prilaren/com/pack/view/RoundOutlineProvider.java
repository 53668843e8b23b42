/*
 * Gives a view an outline that covers its whole current size, with a fixed corner radius in
 * pixels. The size is read each time the outline is asked for, not stored.
 */
package prilaren.com.pack.view;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounded-rectangle outline over the whole view; with setClipToOutline(true) it clips the
 * view's content to rounded corners.
 */
public class RoundOutlineProvider extends ViewOutlineProvider {

    private final int radius;

    public RoundOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
