/*
 * Inflates one guide item and fills its title and tip text; when bound with a context, it also
 * loads the placeholder image, sizes the video and placeholder to the screen width minus 40 dp at
 * a 320:260 ratio, and rounds the root's corners. If the guide has a video, it plays it from
 * assets, starting once prepared and again on completion, so it loops. detach() clears the context
 * and pauses playback, after which bind() sets only the text.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

import prilaren.com.pack.bean.GuideInfo;
import prilaren.com.pack.databinding.ItemGuideInfoBinding;
import prilaren.com.pack.utils.DensityUtils;

public class GuideInfoHolder {

    private Context context;
    private GuideInfo guide;

    private final ItemGuideInfoBinding binding;

    private boolean playing;

    public GuideInfoHolder(Context context, ViewGroup parent) {
        this.context = context;
        binding = ItemGuideInfoBinding.inflate(LayoutInflater.from(context), parent, false);
    }

    private void setupVideo() {
        binding.videoPlayer.setOnCompletionListener(this::onCompletion);
        binding.videoPlayer.setOnErrorListener(this::onError);
        binding.videoPlayer.setOnPreparedListener(this::onPrepared);

        // Listeners are set before the asset path, so onPrepared can start playback.
        binding.videoPlayer.setVideoAssetPath(guide.getAssetVideoName());
    }

    private void onCompletion(MediaPlayer mp) {
        binding.videoPlayer.start();
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors are marked handled with no other action, so VideoView shows no error dialog.
        return true;
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        binding.videoPlayer.start();
    }

    private void applyRoundCorners() {
        // The root is clipped to an outline with a 15 dp corner radius.
        binding.getRoot().setOutlineProvider(new RoundOutlineProvider(DensityUtils.dp(15)));
        binding.getRoot().setClipToOutline(true);
    }

    public View getView() {
        return binding.getRoot();
    }

    public void detach() {
        context = null;
        playing = false;
        if (binding.videoPlayer.canPause()) {
            binding.videoPlayer.pause();
        }
    }

    public void bind(GuideInfo guide) {
        if (guide == null) {
            return;
        }
        this.guide = guide;

        binding.tvTips.setText(guide.getLcTips());
        binding.tvTitle.setText(guide.getLcTitle());

        if (context == null) {
            return;
        }

        // A null placeholder skips the image load.
        if (guide.placeholder != null) {
                Glide
                        .with(context)
                        .load(guide.getPlaceholderPath())
                        .into(binding.ivPlaceholder);
        }

        if (context != null) {
            int measureW = DensityUtils.getScreenWidth() - DensityUtils.dp(40);
            // Height is the width times 260/320; a width of 960 px gives a height of about 780 px.
            int targetH = (int) (measureW / (320 * 1f / 260));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(measureW, targetH);
            binding.videoPlayer.setLayoutParams(params);
            binding.ivPlaceholder.setLayoutParams(params);

            // Posted so the outline is set once the root has a size.
            binding.getRoot().post(() -> applyRoundCorners());
        }

        // Without a video, only the placeholder is shown.
        if (guide.video != null) {
            setupVideo();
        }
    }

    public void replay() {
        playing = true;
        binding.videoPlayer.seekTo(0);
        binding.videoPlayer.start();
    }
}
