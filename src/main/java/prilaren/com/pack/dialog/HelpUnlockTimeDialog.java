/*
 * Modal guide dialog that shows a countdown GIF from the app assets in a rounded box sized to the
 * screen. The constructor makes it non-cancelable and sets its height to wrap content; onCreate
 * inflates the binding and calls setupViews, which sizes the container and image, wires the close
 * button, clips the container to rounded corners and starts the Glide load. Back presses and
 * outside touches are disabled, so the close button is the only way out.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.accordion.mockup.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import prilaren.com.pack.databinding.DialogHelpUnlocktimeBinding;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.view.RoundOutlineProvider;

public class HelpUnlockTimeDialog extends BaseDialog {

    private DialogHelpUnlocktimeBinding binding;
    private final String gifUrl = "file:///android_asset/video/countdown_guide.gif";
    /**
     * Image height over width: 520/640 = 0.8125.
     */
    private final float aspectRatio = 520f / 640f;

    public HelpUnlockTimeDialog(Context context) {
        super(context, R.style.CommonMaskDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void resizeViews() {
        // Screen width less dp(60), capped at 640 px; e.g. a 1080 px screen where dp(60) is 180
        // gives 900, capped to 640, so imageHeight is 640 × 0.8125 = 520.
        int containerWidth = Math.min(DensityUtils.getScreenWidth() - DensityUtils.dp(60), 640);
        int imageHeight = (int) (containerWidth * aspectRatio);

        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) binding.guideContainer.getLayoutParams();
        containerParams.width = containerWidth;
        // Container height is the image height plus dp(50), e.g. 520 plus dp(50).
        containerParams.height = imageHeight + DensityUtils.dp(50);
        binding.guideContainer.requestLayout();

        // Posted so the container becomes visible on a later pass of the message queue, after the
        // new size has been requested.
        binding.guideContainer.post(this::showGuide);

        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) binding.guideImage.getLayoutParams();
        imageParams.width = containerWidth;
        imageParams.height = imageHeight;
        binding.guideImage.requestLayout();
    }

    private void setupViews() {
        resizeViews();
        binding.closeButton.setOnClickListener(this::onCloseClick);

        binding.guideContainer.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dp(10)));
        binding.guideContainer.setClipToOutline(true);

        Glide.with(getContext())
                .asGif()
                .load(gifUrl)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // No custom handling on failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        resource.start();
                        return false;
                    }
                })
                .into(binding.guideImage);
    }

    private void showGuide() {
        binding.guideContainer.setVisibility(View.VISIBLE);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogHelpUnlocktimeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupViews();
    }
}
