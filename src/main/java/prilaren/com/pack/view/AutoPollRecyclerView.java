/*
 * Scrolls itself 2 pixels on each axis about every 16 ms, through a runnable that posts itself
 * again on the view's queue for as long as running is set.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that keeps scrolling by itself (a few pixels each frame) between startAutoPoll and
 * stopAutoPoll. Used with AutoPollImageAdapter, whose list never ends.
 */
public class AutoPollRecyclerView extends RecyclerView {

    private static final long INTERVAL_MS = 16;
    private static final int STEP_PX = 2;

    private boolean running;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // The flag stops the loop even if one post is still queued, so the loop ends without
            // posting again.
            if (!running) return;
            // Only the axis that the layout manager can scroll actually moves.
            scrollBy(STEP_PX, STEP_PX);
            postDelayed(this, INTERVAL_MS);
        }
    };

    public AutoPollRecyclerView(Context context) {
        super(context);
    }

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoPoll() {
        // Stopping first removes the pending post, so a second start never leaves two loops
        // scrolling at double speed.
        if (running) stopAutoPoll();
        running = true;
        postDelayed(pollTask, INTERVAL_MS);
    }

    public void stopAutoPoll() {
        running = false;
        removeCallbacks(pollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The loop ends when the view leaves the window; after it is attached again, startAutoPoll
        // has to be called again.
        stopAutoPoll();
        super.onDetachedFromWindow();
    }
}
