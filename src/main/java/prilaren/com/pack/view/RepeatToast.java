/*
 * TextView subclass with only its two layout constructors. Showing it, hiding it and its text are
 * all up to the code that holds it.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * In-layout toast text of the project lists.
 */
public class RepeatToast extends TextView {

    public RepeatToast(Context context) {
        super(context);
    }

    public RepeatToast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
