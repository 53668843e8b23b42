/*
 * An ImageView subclass that adds nothing but the two standard constructors, so layout files can
 * refer to it by its own class name.
 */
package prilaren.com.pack.view.cutout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a cut-out image.
 */
public class CutoutShowView extends ImageView {

    public CutoutShowView(Context context) {
        super(context);
    }

    public CutoutShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
