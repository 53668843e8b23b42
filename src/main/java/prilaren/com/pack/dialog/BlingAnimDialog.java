/*
 * Full-screen dialog that plays a frame animation once and then closes itself: onCreate inflates
 * the layout and calls playAnimation, which schedules hideAndDismiss after the animation's total
 * length.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;

import com.accordion.mockup.R;

import prilaren.com.pack.databinding.DialogBlingAnimBinding;
import prilaren.com.pack.utils.ThreadUtils;

public class BlingAnimDialog extends BaseDialog {

    private DialogBlingAnimBinding binding;

    public BlingAnimDialog(Context context) {
        super(context, R.style.CommonNotFloatingDialog);
    }

    private void hideAndDismiss() {
        // Clears the image so the view no longer holds the drawable after the dialog closes.
        binding.showImage.setImageDrawable(null);
        dismiss();
    }

    private void playAnimation() {
        if (binding.showImage.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable drawable = (AnimationDrawable) binding.showImage.getDrawable();
            // Sum of every frame's duration, e.g. three 100 ms frames give 300 ms; if the image is
            // not an AnimationDrawable, nothing is scheduled and the dialog stays open.
            int duration = 0;
            for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
                duration += drawable.getDuration(i);
            }

            // Close once every frame has been played
            ThreadUtils.postDelayed(this::hideAndDismiss, duration);
            drawable.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogBlingAnimBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        playAnimation();
    }

    @Override
    public void show() {
        super.show();
    }
}
