/*
 * Builds one splash guide page from its layout, with two tip texts, a next button and a looping
 * video. The constructor sizes the video area from the parent's width. bind() then fills in the
 * text for one guide and starts the video setup, which plays the local copy when it exists.
 * Otherwise it copies the file first and sets the path on the UI thread once the copy succeeds and
 * the activity is still alive. The next button reports the bound position through the Callback,
 * and release() drops the activity so that a late copy result loads nothing.
 */
package prilaren.com.pack.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import prilaren.com.pack.bean.SplashGuide;
import prilaren.com.pack.callback.Callback;
import prilaren.com.pack.databinding.ItemSplashGuideBinding;
import prilaren.com.pack.utils.FontManager;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.ThreadUtils;

public class SplashGuideHolder {
    private SplashGuide guide;
    private float aspectRatio = 0.7f;
    private Activity activity;
    private ItemSplashGuideBinding binding;
    private Callback<Integer> callback;
    private int guideIndex;

    public SplashGuideHolder(Activity activity, ViewGroup parent, Callback<Integer> callback) {
        this.activity = activity;
        this.callback = callback;
        binding = ItemSplashGuideBinding.inflate(LayoutInflater.from(activity), parent, false);
        ViewGroup.LayoutParams params = binding.videoPlayer.getLayoutParams();
        // The parent must already be laid out for this to work. For example, a 1080px parent at 3x
        // density gives 1080 - 24 = 1056px wide and 1056 / 0.7 ≈ 1508px tall.
        params.width = parent.getWidth() - DensityUtils.dp(8);
        params.height = (int) (params.width / aspectRatio);
        binding.videoPlayer.setLayoutParams(params);
    }

    private void setupVideo() {
        // The listeners are attached before any path is set, so the prepare, completion and error
        // events of the first load are all received.
        binding.videoPlayer.setOnPreparedListener(this::onPrepared);
        binding.videoPlayer.setOnCompletionListener(this::onCompletion);
        binding.videoPlayer.setOnErrorListener(this::onError);
        if (guide.isHaveCopy()) {
            binding.videoPlayer.setVideoPath(guide.getLocalVideoPath());
        } else {
            guide.copyFile(activity, this::onCopyFinished);
        }
    }

    private void onPrepared(MediaPlayer mp) {
        binding.videoPlayer.setVisibility(View.VISIBLE);
        // On prepare the video is only made visible and rewound; nothing here starts playback.
        binding.videoPlayer.seekTo(0);
    }

    private void onCompletion(MediaPlayer mp) {
        // Restarting on completion makes the video loop for as long as the page exists.
        binding.videoPlayer.start();
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            binding.videoPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true reports the error as handled by this listener.
        return true;
    }

    private void reloadVideo() {
        // This runs after an asynchronous copy, so the activity may have been released or closed
        // in the meantime. In that case no video is loaded and the reference is dropped.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            activity = null;
            return;
        }
        binding.videoPlayer.setVideoPath(guide.getLocalVideoPath());
    }

    private void onCopyFinished(Boolean success) {
        // A failed copy leaves the video without a path.
        if (success) {
            ThreadUtils.runOnUiThread(this::reloadVideo);
        }
    }

    private void onItemClick(int position, View view){
        callback.onCallback(position);
    }

    public MutedVideoView getVideoView(){
        return binding.videoPlayer;
    }

    public View getView(){
        return binding.getRoot();
    }

    public void release(){
        activity = null;
    }

    public void bind(List<SplashGuide> guideList, int position) {
        guide = guideList.get(position);
        guideIndex = position;
        binding.tvTips1.setTypeface(FontManager.getInstance().getTypeface());
        binding.btnNext.setTypeface(FontManager.getInstance().getTypeface());
        binding.tvTips1.setText(guide.getLcTip1());
        binding.tvTips2.setText(guide.getLcTip2());
        // The position captured at bind time is what the callback reports, not the current index.
        binding.btnNext.setOnClickListener(v -> onItemClick(position, v));
        setupVideo();
    }

}
