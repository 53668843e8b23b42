/*
 * Upsell dialog that loops a preview video and links to the VIP screen. The binding is inflated in
 * the constructor, so it exists before onCreate and dismiss can always release the video. onCreate
 * sets the binding as content, calls bindClicks, which sets up the video and the buttons, and logs
 * a view event. The video plays from a local file when that file exists. Otherwise a bundled cover
 * image is shown while the file downloads, and playback starts once the download reports success.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.accordion.mockup.R;
import com.bumptech.glide.Glide;

import java.io.File;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.DialogUnlockCustomBinding;
import prilaren.com.pack.net.AssetUtils;
import prilaren.com.pack.config.FileManager;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;
import prilaren.com.pack.utils.DensityUtils;

public class UnlockCustomDialog extends BaseDialog {
    private final Activity activity;

    private final DialogUnlockCustomBinding binding;

    public UnlockCustomDialog(Activity activity) {
        super(activity, R.style.CommonNotFloatingDialog);
        this.activity = activity;
        binding = DialogUnlockCustomBinding.inflate(getLayoutInflater());
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onVipClick(View view) {
        VipActivity.start(activity, false, null);
        EventTracker.track("内购页_进入_自定义样机");
        dismiss();
    }

    private void setupVideo() {
        ViewGroup.LayoutParams layoutParams = binding.customVideo.getLayoutParams();
        layoutParams.width = DensityUtils.getScreenWidth() - DensityUtils.dp(40);
        // Width-to-height ratio. height = width / aspectRatio, so 1000px wide gives 1400px tall.
        float aspectRatio = 0.71428573F;
        layoutParams.height = (int) (layoutParams.width / aspectRatio);
        binding.customVideo.setLayoutParams(layoutParams);

        binding.customVideo.setOnCompletionListener(this::onVideoCompletion);
        // Returning true marks playback errors as handled, so nothing further is done with them.
        binding.customVideo.setOnErrorListener((mp, what, extra) -> true);
        binding.customVideo.setOnPreparedListener(this::onVideoPrepared);

        String localPath = FileManager.getInstance().getResourceDir() + "custom/custom_upgrade_video.mp4";
        File videoFile = new File(localPath);
        // Show the cover image until the preview video has been downloaded
        if (!videoFile.exists()) {
            Glide.with(activity)
                    .load("file:///android_asset/custom/custom_upgrade_cover.jpg")
                    .into(binding.customImage);
            // The download is keyed by this dialog's class name, taken from BaseDialog, and uses
            // the same relative path for both the URL and the local file.
            DownloadHelper.getInstance().download(tag,
                    AssetUtils.getResourceUrl("custom/custom_upgrade_video.mp4"),
                    localPath,
                    (url, completed, total, downloadState) -> onDownloadState(localPath, url, completed, total, downloadState));
        } else {
            // The file is already on disk, so the cover is hidden and the video plays at once.
            binding.customImage.setVisibility(View.GONE);
            binding.customVideo.setVideoPath(localPath);
        }
    }

    private void bindClicks() {
        setupVideo();

        binding.upgradeButton.setOnClickListener(this::onVipClick);
        binding.closeButton.setOnClickListener(this::onCloseClick);
    }

    /**
     * Restarting on completion keeps the preview looping.
     */
    private void onVideoCompletion(MediaPlayer mp) {
        binding.customVideo.start();
    }

    private void onVideoPrepared(MediaPlayer mp) {
        binding.customVideo.start();
    }

    private void playLocalVideo(String path) {
        binding.customImage.setVisibility(View.GONE);
        binding.customVideo.setVideoPath(path);
    }

    private void playVideoLater(String path) {
        // Posted onto the video view's message queue before switching from the cover to the video.
        binding.customVideo.post(() -> playLocalVideo(path));
    }

    /**
     * Only SUCCESS acts; every other state leaves the cover image showing.
     */
    private void onDownloadState(String localPath, String url, long completed, long total, DownloadState downloadState) {
        if (downloadState == DownloadState.SUCCESS) {
            binding.customVideo.runSafely(() -> playVideoLater(localPath));
        }
    }

    @Override
    public void dismiss() {
        // The video is released before super.dismiss, and the release runs even if the base class
        // then declines to close, e.g. when the Activity is finishing.
        binding.customVideo.release();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());
        bindClicks();
        EventTracker.track("首页_新自定义_效果展示");
    }
}
