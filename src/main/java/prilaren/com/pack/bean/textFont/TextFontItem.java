/*
 * Describes one text font by its shown name and its file name, and tracks whether that file is on
 * hand. updateDownloadState looks first in the bundled assets, then at the local copy in the
 * resource folder. downloadText fetches the file from the resource URL into that same local path
 * and mirrors each reported state into downloadState before passing it on.
 */
package prilaren.com.pack.bean.textFont;

import java.io.File;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.config.FileManager;
import prilaren.com.pack.net.AssetUtils;
import prilaren.com.pack.utils.AssetFileUtils;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

/**
 * A text font. Its file ships in the assets under font/ or is downloaded into the resource folder
 * under font/.
 */
public class TextFontItem {

    private static final String DIR_NAME = "font/";

    public String name;
    public String file;

    /**
     * Starts at FAIL until updateDownloadState or a download callback sets it.
     */
    public DownloadState downloadState = DownloadState.FAIL;

    private String getLocalPath() {
        return FileManager.getInstance().getResourceDir() + DIR_NAME + file;
    }

    /**
     * A bundled font counts as downloaded.
     */
    public boolean updateDownloadState() {
        if (AssetFileUtils.exists(DIR_NAME + file) || new File(getLocalPath()).exists()) {
            downloadState = DownloadState.SUCCESS;
            return true;
        }
        downloadState = DownloadState.FAIL;
        return false;
    }

    /**
     * The callback can fire many times, with ING for progress and then SUCCESS or FAIL.
     */
    public void downloadText(ResultCallback<DownloadState> callback) {
        // The font name is the download key. The state is stored before the callback runs, so a
        // callback that reads downloadState already sees the new value.
        DownloadHelper.getInstance().download(name, AssetUtils.getResourceUrl(DIR_NAME + file), getLocalPath(),
                (key, current, total, state) -> {
                    downloadState = state;
                    callback.onResult(state);
                });
    }
}
