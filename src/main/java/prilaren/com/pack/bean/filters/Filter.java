/*
 * Describes a LUT filter and tracks whether its LUT is available. updateDownloadState checks the
 * none name, then the bundled asset, then the downloaded file. download fetches the LUT to the
 * same local path that check uses and updates downloadState on every callback. clone is shallow,
 * but the fields are primitives, strings and an enum, so copies do not share mutable state.
 * Equality by name lets a copy match its catalogue entry.
 */
package prilaren.com.pack.bean.filters;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.Objects;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.config.FileManager;
import prilaren.com.pack.net.AssetUtils;
import prilaren.com.pack.utils.AssetFileUtils;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

/**
 * A LUT filter. Its LUT image ships in the assets under filter/ or is downloaded into the resource
 * folder under filter/. lutPercent is the default intensity (0..1) and currLutPercent the one in
 * use. A clip keeps its filter in the saved project.
 */
public class Filter implements Cloneable {

    private static final String DIR_NAME = "filter/";
    private static final String NONE_NAME = "none";

    public String name;
    public String lut;
    /**
     * Both intensities start at full strength.
     */
    public float lutPercent = 1f;
    public float currLutPercent = 1f;
    /**
     * 0 is free, any other value needs pro.
     */
    public int state;
    /**
     * The clip's flips since the filter was set, so the filter follows the flipped image.
     */
    public boolean HFlip;
    public boolean VFlip;

    /**
     * Stays FAIL until updateDownloadState or a download changes it; getNoneFilter sets SUCCESS
     * right away.
     */
    public DownloadState downloadState = DownloadState.FAIL;

    /**
     * A new "none" filter, which means no filter effect.
     */
    public static Filter getNoneFilter() {
        Filter filter = new Filter();
        filter.name = NONE_NAME;
        filter.downloadState = DownloadState.SUCCESS;
        return filter;
    }

    @JsonIgnore
    public boolean isNoneFilter() {
        // Compared by name only, so any filter named "none" counts, not just those made by
        // getNoneFilter.
        return NONE_NAME.equals(name);
    }

    @JsonIgnore
    public boolean isFree() {
        return state == 0;
    }

    private String getLocalPath() {
        // Downloads land here: a lut of "a.png" goes to filter/a.png under the resource folder.
        return FileManager.getInstance().getResourceDir() + DIR_NAME + lut;
    }

    /**
     * The none filter and a bundled LUT count as downloaded.
     */
    public boolean updateDownloadState() {
        // The checks short-circuit: the none filter never touches the disk, and a bundled asset is
        // accepted before the file check runs.
        if (isNoneFilter() || AssetFileUtils.exists(DIR_NAME + lut) || new File(getLocalPath()).exists()) {
            downloadState = DownloadState.SUCCESS;
            return true;
        }
        downloadState = DownloadState.FAIL;
        return false;
    }

    /**
     * The callback can fire many times, with ING for progress and then SUCCESS or FAIL.
     */
    public void download(ResultCallback<DownloadState> callback) {
        // The filter name is the download key. The URL and the local path both use filter/ plus
        // lut.
        DownloadHelper.getInstance().download(name, AssetUtils.getResourceUrl(DIR_NAME + lut), getLocalPath(),
                (key, current, total, state) -> {
                    // The state is stored before the callback, so the listener already sees the
                    // updated filter.
                    downloadState = state;
                    callback.onResult(state);
                });
    }

    @Override
    public Filter clone() {
        try {
            return (Filter) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // A clone or a filter read back from a project matches the list entry of the same name.
        return Objects.equals(name, ((Filter) o).name);
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, to stay consistent with equals.
        return Objects.hashCode(name);
    }
}
