// Stand-in for the app-wide config StickerDesigner frees when its renderer is released; no file shows what it holds, so it holds nothing.
package prilaren.com.pack.config;

public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Frees what the config keeps for rendering; called on the render thread.
     */
    public void release() {
    }
}
