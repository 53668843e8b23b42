/*
 * Describes a splash-guide page. The tips are localized through ChannelUtils, with the plain text
 * as the fallback. The video is copied from the assets' guides/video/ folder into the resource
 * folder's guides/ folder, and isHaveCopy tells whether that copy exists.
 */
package prilaren.com.pack.bean;

import android.app.Activity;

import java.io.File;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.config.FileManager;
import prilaren.com.pack.utils.AssetFileUtils;
import prilaren.com.pack.utils.ChannelUtils;
import prilaren.com.pack.utils.ThreadUtils;

/**
 * One page of the splash guide: a video and two tips. The video ships in the assets and is played
 * from a local copy, made once by copyFile.
 */
public class SplashGuide {

    public String video;
    public String tip1;
    public LocalizedCategory localizedTip1;
    public String tip2;
    public LocalizedCategory localizedTip2;

    public String getLcTip1() {
        // Passes tip1 as the fallback text for localizedTip1; getLcTip2 does the same for the
        // second tip.
        return ChannelUtils.getLocalizedText(localizedTip1, tip1);
    }

    public String getLcTip2() {
        return ChannelUtils.getLocalizedText(localizedTip2, tip2);
    }

    public String getLocalVideoPath() {
        // The copy sits in guides/ directly, not guides/video/, so a.mp4 goes to
        // <resource>guides/a.mp4.
        return FileManager.getInstance().getResourceDir() + "guides/" + video;
    }

    public boolean isHaveCopy() {
        return new File(getLocalVideoPath()).exists();
    }

    /**
     * Copies the bundled video to getLocalVideoPath on a background thread. The callback runs
     * there, with false when the copy failed; a failed copy leaves no file behind.
     */
    public void copyFile(Activity activity, ResultCallback<Boolean> callback) {
        // The boolean from AssetFileUtils.copy goes straight to the callback; nothing moves it
        // back to the main thread.
        ThreadUtils.runBackground(() -> callback.onResult(AssetFileUtils.copy("guides/video/" + video, getLocalVideoPath())));
    }
}
