// Stand-in for the vertical tab strip of the q.rorbin.verticaltablayout library (not served): a plain scroll view.
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VerticalTabLayout extends ScrollView {

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
