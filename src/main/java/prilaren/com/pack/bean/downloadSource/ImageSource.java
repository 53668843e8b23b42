/*
 * Maps an image file name both to its local path under the resource folder's image/ directory and
 * to its download URL. Both are built from the same relative path, image/ plus the name.
 */
package prilaren.com.pack.bean.downloadSource;

import prilaren.com.pack.config.FileManager;
import prilaren.com.pack.net.AssetUtils;

/**
 * A downloadable image (pattern, gradient, theme, sticker material). Images are downloaded by file
 * name into the resource folder under image/.
 */
public class ImageSource {

    private static final String DIR_NAME = "image/";

    public String name;

    public static String getImagePath(String name) {
        return FileManager.getInstance().getResourceDir() + DIR_NAME + name;
    }

    public static String getImageUrl(String name) {
        return AssetUtils.getResourceUrl(DIR_NAME + name);
    }
}
