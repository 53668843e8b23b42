/*
 * Guide page bean that builds paths from its fields: an asset URL for the placeholder, a local
 * path under the resource dir for the video copy, and the asset source that copyFile reads.
 * isHaveCopy checks for the local file, so callers can skip copyFile once the copy exists.
 */
package prilaren.com.pack.bean;

import android.content.Context;

import java.io.File;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.config.FileManager;
import prilaren.com.pack.utils.AssetFileUtils;
import prilaren.com.pack.utils.ChannelUtils;
import prilaren.com.pack.utils.ThreadUtils;

/**
 * One page of the eraser guide. The video ships in the assets and is played from a local copy,
 * made once by copyFile.
 */
public class EraserGuide {

    public String video;
    public String placeholder;
    public String tips;
    public LocalizedCategory localizedTips;

    public String getLcTips() {
        // ChannelUtils.getLocalizedText chooses between localizedTips and tips.
        return ChannelUtils.getLocalizedText(localizedTips, tips);
    }

    public String getPlaceholderPath() {
        return "file:///android_asset/guides/placeholder/" + placeholder;
    }

    public String getLocalVideoPath() {
        // The resource dir is joined straight to "guides/", so it must end with a separator.
        return FileManager.getInstance().getResourceDir() + "guides/" + video;
    }

    public boolean isHaveCopy() {
        return new File(getLocalVideoPath()).exists();
    }

    /**
     * Copies the bundled video to getLocalVideoPath on a background thread. The callback runs
     * there, with false when the copy failed; a failed copy leaves no file behind.
     */
    public void copyFile(Context context, ResultCallback<Boolean> callback) {
        ThreadUtils.runBackground(() -> callback.onResult(AssetFileUtils.copy("guides/video/" + video, getLocalVideoPath())));
    }
}
