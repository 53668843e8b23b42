package prilaren.com.pack.utils;

/**
 * Tells remote addresses from local paths.
 */
public class UrlUtils {

    /**
     * True for an http or https address; false for a file path, an asset URI or null.
     */
    public static boolean isUrl(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }
}
