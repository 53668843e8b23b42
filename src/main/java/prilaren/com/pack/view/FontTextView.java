/*
 * TextView subclass that only passes on its two layout constructors. It has no behaviour of its
 * own, so any typeface has to be set on it by the code that uses it.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title text of the panels and dialogs; the panels set the app typeface on it.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
