/*
 * FrameLayout that, when built, inflates layout_tips_custom_mockup through view binding and adds
 * it as its own child.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import prilaren.com.pack.databinding.LayoutTipsCustomMockupBinding;

/**
 * Tips card of the custom-mockup editor (help icon, title and text of layout_tips_custom_mockup).
 */
public class MockupCustomTipsView extends FrameLayout {

    private final LayoutTipsCustomMockupBinding binding;

    public MockupCustomTipsView(Context context) {
        this(context, null);
    }

    public MockupCustomTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToParent set to true, the inflated root is added under this layout at once,
        // so no addView call is needed.
        binding = LayoutTipsCustomMockupBinding.inflate(LayoutInflater.from(context), this, true);
    }
}
