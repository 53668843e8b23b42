/*
 * Subclass of the makeramen RoundedImageView that adds nothing but its two constructors, so the
 * corner radius, border and oval shape all come from that library's attributes and setters.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * ImageView clipped to rounded corners; the radius, border and oval come from RoundedImageView's
 * riv_* attributes.
 */
public class RoundImageView extends RoundedImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
