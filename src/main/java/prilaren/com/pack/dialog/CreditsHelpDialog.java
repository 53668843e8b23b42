/*
 * A tap-to-close help bubble laid over a full-window wrapper. onCreate inflates the binding and
 * wires both the wrapper and the text to dismiss. It then posts placeBubble, which moves the
 * bubble container by translation once its size is known. The anchor comes from the constructor
 * and never changes.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.accordion.mockup.R;

import prilaren.com.pack.databinding.DialogCreditsHelpBinding;

/**
 * "What are credits" explanation, shown as a bubble just above an anchor point. A tap anywhere
 * closes it.
 */
public class CreditsHelpDialog extends BaseDialog {

    private DialogCreditsHelpBinding binding;
    /**
     * The anchor in window coordinates: the bubble is centred on x and its bottom edge sits on y.
     */
    private final int anchorX;
    private final int anchorY;

    public CreditsHelpDialog(Context context, int x, int y) {
        super(context, R.style.CommonNotFloatingDialog);
        this.anchorX = x;
        this.anchorY = y;
    }

    /**
     * Kept inside the window: for example an anchor at x 100 with a 600px wide bubble puts the
     * bubble at the left edge, not at -200.
     */
    private void placeBubble() {
        int width = binding.containerLayout.getWidth();
        int height = binding.containerLayout.getHeight();
        // maxLeft is 0 when the bubble is wider than the wrapper, so the bubble then starts at the
        // left edge.
        int maxLeft = Math.max(0, binding.wrapperLayout.getWidth() - width);
        binding.containerLayout.setTranslationX(Math.max(0, Math.min(anchorX - width / 2, maxLeft)));
        // Only the top is clamped. For example, an anchor at y 50 under a 200px tall bubble gives
        // 0, not -150.
        binding.containerLayout.setTranslationY(Math.max(0, anchorY - height));
    }

    private void onTouchAnywhere(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogCreditsHelpBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.contentText.setText(R.string.credits_help_content);
        binding.wrapperLayout.setOnClickListener(this::onTouchAnywhere);
        binding.contentText.setOnClickListener(this::onTouchAnywhere);
        // Posted so the bubble has been measured.
        binding.containerLayout.post(this::placeBubble);
    }
}
