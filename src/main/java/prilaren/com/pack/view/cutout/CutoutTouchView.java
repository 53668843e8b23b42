/*
 * A bare View subclass with only the two standard constructors; it draws and handles touches
 * exactly as View does.
 */
package prilaren.com.pack.view.cutout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Touch surface of the cut-out page.
 */
public class CutoutTouchView extends View {

    public CutoutTouchView(Context context) {
        super(context);
    }

    public CutoutTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
