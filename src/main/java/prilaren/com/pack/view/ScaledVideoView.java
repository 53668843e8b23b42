/*
 * VideoView that ignores the video's own size when measuring and takes the size its parent's
 * measure specs give, so callers set its size through layout params.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ScaledVideoView extends VideoView {

    public ScaledVideoView(Context context) {
        this(context, null);
    }

    public ScaledVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 returns the spec size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

}
