/*
 * Builds full remote addresses by plain string joining: the server, then a configs/ or resources/
 * folder, then the caller's relative path.
 */
package prilaren.com.pack.net;

/**
 * Addresses of the remote configs and resources. The server is the system property
 * "mockup.server" (default: a server on this machine).
 */
public class AssetUtils {

    /**
     * Read on every call, so setting the property later changes all following URLs.
     */
    private static String getServer() {
        return System.getProperty("mockup.server", "http://localhost:8080/");
    }

    /**
     * No slash is added between the parts, so the server must end with one, as the default does.
     */
    public static String getUrl(String relativePath) {
        return getServer() + relativePath;
    }

    public static String getConfigUrl(String relativePath) {
        return getUrl("configs/" + relativePath);
    }

    public static String getResourceUrl(String relativePath) {
        return getUrl("resources/" + relativePath);
    }
}
