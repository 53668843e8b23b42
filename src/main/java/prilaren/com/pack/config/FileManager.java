/*
 * Builds the app's storage paths from the context's files and cache folders. Each folder is
 * created when its path is asked for, so callers can write straight into the returned path. One
 * shared instance serves all callers.
 */
package prilaren.com.pack.config;

import java.io.File;

import prilaren.com.pack.App;

/**
 * Where the app keeps its files: user data and designs under the files folder, downloaded
 * resources beside them, and the downloaded configs in the cache folder. Every "Path" and "Dir"
 * ends with "/"; getRootPath does not.
 */
public class FileManager {
    /**
     * The instance is created eagerly but reads App.context on every call, so the context must be
     * set before any path is requested.
     */
    private static final FileManager instance = new FileManager();

    public static FileManager getInstance() {
        return instance;
    }

    public String getRootPath() {
        return App.context.getFilesDir().getAbsolutePath();
    }

    public String getBaseDir() {
        return getRootPath() + "/";
    }

    public String getDataPath() {
        return makeDirs(getBaseDir() + "data/");
    }

    public String getDesignPath() {
        return makeDirs(getBaseDir() + "design/");
    }

    public String getResourceDir() {
        return makeDirs(getBaseDir() + "resource/");
    }

    public String getConfigCachePath() {
        return makeDirs(App.context.getCacheDir().getAbsolutePath() + "/config/");
    }

    public String getResourceCachePath() {
        return makeDirs(App.context.getCacheDir().getAbsolutePath() + "/resource/");
    }

    /**
     * The mkdirs result is ignored: a folder that already exists, or that cannot be made, still
     * returns the same path.
     */
    public String makeDirs(String path) {
        new File(path).mkdirs();
        return path;
    }
}
