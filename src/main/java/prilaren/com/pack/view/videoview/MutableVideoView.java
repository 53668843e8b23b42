/*
 * A MutedVideoView that plays an asset by copying it into the cache folder and passing the copy's
 * path to setVideoPath. It also has a helper that runs a task and logs any Exception the task
 * throws.
 */
package prilaren.com.pack.view.videoview;

import android.content.Context;
import android.util.AttributeSet;

import com.prilaren.utils.Logger;

import java.io.File;

import prilaren.com.pack.utils.AssetFileUtils;
import prilaren.com.pack.view.MutedVideoView;

/**
 * Muted video that can also play a video bundled in the assets.
 */
public class MutableVideoView extends MutedVideoView {

    private static final String TAG = "MutableVideoView";

    public MutableVideoView(Context context) {
        super(context);
    }

    public MutableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The player can't open an asset by path, so the asset is copied once into the cache folder
     * (under the same relative path) and played from there.
     */
    public void setVideoAssetPath(String assetPath) {
        File file = new File(getContext().getCacheDir(), assetPath);
        // The copy runs only when the cache file is missing, so later calls reuse it. When the
        // copy fails, the current video is left as it was.
        if (!file.exists() && !AssetFileUtils.copy(assetPath, file.getPath())) {
            Logger.error(TAG, "setVideoAssetPath: no asset " + assetPath, null);
            return;
        }
        setVideoPath(file.getPath());
    }

    /**
     * Runs the task and logs what it throws instead of passing it on, for tasks that arrive from
     * downloads after the view may have gone.
     */
    public void runSafely(Runnable runnable) {
        // The task runs on the caller's thread, and Errors are not caught.
        try {
            runnable.run();
        } catch (Exception e) {
            Logger.error(TAG, "runSafely: ", e);
        }
    }
}
