/*
 * Describes a brush resource that is either built into the app's assets (empty zipPath) or fetched
 * as a zip from a server and unpacked under the app's base directory. downloadBrush drives the
 * remote case: DownloadHelper writes the zip to getFileZipPath, unZipFile extracts it beside
 * itself and deletes it, and downloadState records the outcome. updateDownloadState later rebuilds
 * that state from whether the brush's local folder exists, and deleteLocalFile removes that
 * folder. All path helpers build on the shared "brush/" prefix, so asset, local and server paths
 * line up by brush name.
 */
package prilaren.com.pack.bean.brush;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.config.BrushBitmapLoader;
import prilaren.com.pack.config.FileManager;
import prilaren.com.pack.net.AssetUtils;
import prilaren.com.pack.utils.AssetFileUtils;
import prilaren.com.pack.utils.BitmapUtils;
import prilaren.com.pack.utils.ChannelUtils;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

public class Brush {

    private static final String TAG = "Brush";
    /**
     * Ends with a slash so a name can be appended directly; the same relative prefix is used for
     * assets, the local base directory and server URLs.
     */
    private static final String DIR_NAME = "brush/";
    private static final String THUMBNAIL_DIR_NAME = DIR_NAME + "thumbnail/";

    public int id;
    public String name;
    public String thumbnail;
    /**
     * A value of 0 is the only one isFree counts as free.
     */
    public int state;
    /**
     * Null or empty means the brush ships in the app's assets; otherwise a file name under brush/
     * on the server, e.g. "pen.zip" is fetched from the URL for brush/pen.zip.
     */
    public String zipPath;
    public List<String> images;
    public LocalizedCategory localizedCategory;

    /**
     * Starts as FAIL, meaning not known to be on disk, until download or updateDownloadState sets
     * it.
     */
    public DownloadState downloadState = DownloadState.FAIL;

    public void download(ResultCallback<DownloadState> callback) {
        downloadBrush(this, callback);
    }

    /**
     * A null brush reports FAIL and a built-in brush SUCCESS, and each stops there. The callback
     * can fire many times, with ING for progress and then a final state.
     */
    public static void downloadBrush(Brush brush, ResultCallback<DownloadState> callback) {
        if (brush == null) {
            callback.onResult(DownloadState.FAIL);
            return;
        }
        if (brush.isLocalSource()) {
            callback.onResult(brush.downloadState = DownloadState.SUCCESS);
            return;
        }

        // Fetches getZipFileUrl into getFileZipPath, which for a remote brush lies inside the
        // brush's own local folder.
        DownloadHelper.getInstance().download(brush.name, brush.getZipFileUrl(), brush.getFileZipPath(),
                (name, current, total, state) -> {
                    //下载成功 开始解压
                    if (state == DownloadState.SUCCESS) {
                        // Unpacking runs before the callback, so brush.downloadState is final when
                        // the callback runs. The callback gets the download state even if
                        // unpacking fails; only brush.downloadState shows that failure. A failed
                        // unpack drops the brush's folder, so it does not count as downloaded.
                        if (brush.unZipFile()) {
                            brush.downloadState = DownloadState.SUCCESS;
                        } else {
                            brush.deleteLocalFile(true);
                        }
                        callback.onResult(state);

                    } else if (state == DownloadState.ING) {
                        brush.downloadState = DownloadState.ING;
                        callback.onResult(state);

                    } else {
                        // Any state other than SUCCESS or ING counts as a failure.
                        brush.downloadState = DownloadState.FAIL;
                        callback.onResult(state);
                    }
                });
    }

    private boolean isLocalSource() {
        // TextUtils.isEmpty is true for both null and "", so either marks a built-in brush.
        return TextUtils.isEmpty(zipPath);
    }

    @JsonIgnore
    public boolean isFree() {
        return state == 0;
    }

    @JsonIgnore
    public List<Bitmap> getImageBitmaps() {
        return BrushBitmapLoader.loadBitmaps(this);
    }
    /**
     * 获取本地文件路径的文件夹
     */
    @JsonIgnore
    public String getLocalFileDir() {
        // Example: name "pen" gives <base>/brush/pen; for a remote brush this is where the zip is
        // unpacked and what updateDownloadState checks.
        return FileManager.getInstance().getBaseDir() + DIR_NAME + name;
    }

    /**
     * 获取内置资源文件夹路径
     */
    @JsonIgnore
    public String getAssetFileDir() {
        // Relative path inside the app assets, e.g. brush/pen for name "pen".
        return DIR_NAME + name;
    }

    @JsonIgnore
    public List<Bitmap> addImageBitmaps() {
        // images must be non-null here; each entry is decoded at 100 by 100 from assets for a
        // built-in brush or from the unpacked folder otherwise, and entries that fail to decode
        // are dropped, so the result can be shorter than images.
        List<Bitmap> bitmaps = new ArrayList<>();
        for (String image : images) {
            Bitmap bitmap;
            if (isLocalSource()) {
                bitmap = BitmapUtils.decodeAssetBitmap(getAssetFileDir() + "/" + image, 1, 100, 100);
            } else {
                bitmap = BitmapUtils.decodeFileBitmap(getLocalFileDir() + "/" + image, 100, 100);
            }

            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        return bitmaps;
    }

    /**
     * 获取本地下载的zip路径 手机本地文件的具体路径
     */
    @JsonIgnore
    public String getFileZipPath() {
        // A built-in "pen" gives <base>/brush/pen.zip; a remote one with zipPath "pen.zip" gives
        // <base>/brush/pen/pen.zip, whose parent folder is getLocalFileDir.
        if (isLocalSource()) {
            return FileManager.getInstance().getBaseDir() + DIR_NAME + name + ".zip";
        } else {
            //远程资源先放到本地下载目录里  后面进行解压缩
            return FileManager.getInstance().getBaseDir() + getZipDirPath();
        }
    }

    /**
     * 获取zip资源目前的服务器下载路径路径
     */
    @JsonIgnore
    public String getZipFileUrl() {
        // Only null gives an empty URL; an empty zipPath still reaches AssetUtils.getUrl with just
        // brush/.
        if (zipPath == null) {
            return "";
        }
        return AssetUtils.getUrl(getZipUrlDirPath());
    }

    @JsonIgnore
    public String getZipUrlDirPath() {
        // Server-relative path without the brush name, unlike getZipDirPath, which nests the zip
        // under the name.
        return DIR_NAME + zipPath;
    }

    @JsonIgnore
    public String getZipDirPath() {
        return DIR_NAME + name + "/" + zipPath;
    }

    @JsonIgnore
    public String getLocalizedName() {
        return ChannelUtils.getLocalizedText(localizedCategory,name);
    }

    /**
     * 解压下载的zip文件
     */
    @JsonIgnore
    public boolean unZipFile() {
        File file = new File(getFileZipPath());
        // Extracts into the zip's own folder, which for a remote brush is the brush's local
        // folder, then deletes the zip whether or not extraction worked; returns false as well
        // when no zip exists.
        String targetPath = file.getParent();
        boolean unzip = false;
        if (file.exists()) {
            unzip = FileUtils.unzip(file.getAbsolutePath(), targetPath);
            FileUtils.deleteFile(file);
        }
        return unzip;
    }


    @JsonIgnore
    public String getThumbnailPath() {
        String assetPath = THUMBNAIL_DIR_NAME + thumbnail;
        // The asset copy wins; otherwise the same relative path, brush/thumbnail/<thumbnail>, is
        // turned into a server URL.
        if (AssetFileUtils.exists(assetPath)) {
            return "file:///android_asset/" + assetPath;
        } else {
            return AssetUtils.getUrl(assetPath);
        }
    }

    public void deleteLocalFile(boolean updateState) {
        // With updateState false, downloadState keeps its value even though the folder is gone.
        FileUtils.deleteFile(getLocalFileDir());
        if (updateState) {
            downloadState = DownloadState.FAIL;
        }
    }

    /**
     * 检查本地下载文件 ---- 内置资源返回true
     * 1.检查本地下载的brush文件夹
     */
    @JsonIgnore
    public boolean updateDownloadState() {
        // Built-in brushes always count as downloaded; remote ones only if the unpacked folder
        // exists, without checking what is inside it.
        if (isLocalSource()) {
            downloadState = DownloadState.SUCCESS;
            return true;
        } else {
            if (new File(getLocalFileDir()).exists()) {
                downloadState = DownloadState.SUCCESS;
                return true;
            }
        }
        downloadState = DownloadState.FAIL;
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Brush brush = (Brush) o;
        // Identity is id plus name; hashCode uses the same two fields, so equal brushes hash alike
        // in hash collections.
        return id == brush.id && Objects.equals(name, brush.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }



}
