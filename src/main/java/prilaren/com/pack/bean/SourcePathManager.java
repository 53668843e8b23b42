/*
 * Names image files in the base folder's imageSources/ directory. It also keeps a static map from
 * owner to paths, so an owner's temporary files can be deleted in one call when it is done. Both
 * map methods are synchronized on the class, so they can be called from several threads.
 */
package prilaren.com.pack.bean;

import com.prilaren.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.config.FileManager;

/**
 * Paths of the image files the editors make, and the temporary ones each owner registers until
 * it releases them.
 */
public class SourcePathManager {
    private static final Map<String, List<String>> tempPaths = new HashMap<>();

    /**
     * A new path, named after the current time.
     */
    public static String getImageSourcesFilePath() {
        // Two calls in the same millisecond get the same name and therefore the same file.
        return getImageSourcesFilePath(String.valueOf(System.currentTimeMillis()));
    }

    public static String getImageSourcesFilePath(String name) {
        // The folder path comes back from makeDirs, then name and .png are appended; name "a"
        // gives <base>imageSources/a.png.
        return FileManager.getInstance().makeDirs(FileManager.getInstance().getBaseDir() + "imageSources/") + name + ".png";
    }

    public static synchronized void addTempPath(String owner, String path) {
        // The list is created on first use. A path added twice is stored twice.
        List<String> paths = tempPaths.get(owner);
        if (paths == null) {
            paths = new ArrayList<>();
            tempPaths.put(owner, paths);
        }
        paths.add(path);
    }

    /**
     * Deletes the owner's temporary files, except those listed, and forgets the owner.
     */
    public static synchronized void clearTempPath(String owner, List<String> exceptList) {
        // The entry is removed first, so the owner is forgotten even if a delete fails; an unknown
        // owner does nothing. A null exceptList deletes every path.
        List<String> paths = tempPaths.remove(owner);
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (exceptList == null || !exceptList.contains(path)) {
                FileUtils.deleteFile(path);
            }
        }
    }
}
