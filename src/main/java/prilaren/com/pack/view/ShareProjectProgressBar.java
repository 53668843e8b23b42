/*
 * ProgressBar built with the platform's horizontal style as its default style attribute, so it
 * shows a bar instead of a spinner without any style set in layout XML.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal download progress bar of the shared-project dialog.
 */
public class ShareProjectProgressBar extends ProgressBar {

    public ShareProjectProgressBar(Context context) {
        this(context, null);
    }

    public ShareProjectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
