/*
 * Inflates one eraser guide item and, once bound to an EraserGuide, shows its tip text and a
 * placeholder image, sizes the video area to the parent's width at a fixed aspect ratio, then
 * plays the guide video in a loop. bind() loads the placeholder and posts applyLayout() onto the
 * parent so the parent's width is known by then. applyLayout() then calls setupPlayer(), which
 * plays at once if the guide already has a local copy, or first copies it and plays on the UI
 * thread if the copy succeeds. detach() clears the context, which stops later copy callbacks and
 * sizing, and pauses the player.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.EraserGuide;
import prilaren.com.pack.databinding.ItemEraserGuideBinding;
import prilaren.com.pack.utils.ThreadUtils;

public class EraserGuideHolder {

    private Context context;
    private ItemEraserGuideBinding binding;

    private EraserGuide guide;
    private ViewGroup parent;

    /**
     * Example: a parent 1080 px wide gives a height of (int)(1080 / 1.3913044) = 776 px.
     */
    private final float aspectRatio = 1.3913044F;//视频原始比例 固定值

    private boolean playing;

    public EraserGuideHolder(Context context, ViewGroup parent) {
        this.context = context;
        binding = ItemEraserGuideBinding.inflate(LayoutInflater.from(context), parent, false);
        this.parent = parent;
    }

    private void setupPlayer() {
        // Listeners are set before any video path is given, so onPrepared can hide the placeholder
        // once the first frame is ready.
        binding.videoPlayer.setOnPreparedListener(this::onPrepared);
        binding.videoPlayer.setOnCompletionListener(this::onCompletion);
        binding.videoPlayer.setOnErrorListener(this::onError);

        Runnable callback = this::playVideo;
        // With a local copy the video plays at once; otherwise playback waits for onCopyFinished.
        if (guide.isHaveCopy()) {
            callback.run();
        } else {
            // After detach() no copy is started, so nothing plays.
            if (context == null) {
                return;
            }
            guide.copyFile(context, success -> onCopyFinished(callback, success));
        }
    }

    private void onPrepared(MediaPlayer mp) {
        // INVISIBLE rather than GONE keeps the placeholder's layout space.
        binding.ivPlaceholder.setVisibility(View.INVISIBLE);
    }

    private void onCompletion(MediaPlayer mp) {
        // Restarting on completion makes the guide loop.
        binding.videoPlayer.start();
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        EventTracker.track("编辑页面","编二_图片_橡皮擦_加载失败");
        try {
            binding.videoPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true marks the error handled, so VideoView shows no error dialog of its own.
        return true;
    }

    private void playVideo() {
        binding.videoPlayer.setVideoPath(guide.getLocalVideoPath());
        // The isPlaying guard avoids a second start call while playback is already running.
        if (!binding.videoPlayer.isPlaying()) {
            binding.videoPlayer.start();
        }
    }

    private void runIfAttached(Runnable runnable) {
        if (context != null) {
            runnable.run();
        }
    }

    private void onCopyFinished(Runnable callback, Boolean success) {
        // A failed copy does nothing; on success, playback moves to the UI thread and is skipped
        // if detach() cleared the context in the meantime.
        if (success) ThreadUtils.runOnUiThread(() -> this.runIfAttached(callback));
    }

    private void applyLayout() {
        if (context != null) {
            // This runs from a runnable posted to the parent, so the parent has a width; a width
            // of 0 gives a height of 0.
            int measureW = parent.getWidth();
            int targetH = (int) (measureW / aspectRatio);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(measureW, targetH);
            binding.videoPlayer.setLayoutParams(params);
            binding.ivPlaceholder.setLayoutParams(params);
        }

        // setupPlayer runs even when sizing was skipped, so a guide with a local copy still plays.
        setupPlayer();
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

    /**
     * A null guide is ignored; the tip text is set even when detached, but the image load and
     * layout are skipped without a context.
     */
    public void bind(EraserGuide guide) {
        if (guide == null) {
            return;
        }
        this.guide = guide;
        binding.tvTips.setText(guide.getLcTips());

        if (context == null) {
            return;
        }

        Glide
                .with(context)
                .load(guide.getPlaceholderPath())
                .into(binding.ivPlaceholder);

        // Posting defers sizing and playback until the parent has been measured.
        parent.post(() -> applyLayout());
    }

    public void replay() {
        playing = true;
        binding.videoPlayer.seekTo(0);
        binding.videoPlayer.start();
    }
}
