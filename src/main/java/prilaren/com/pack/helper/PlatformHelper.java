/*
 * Maps App's isGoogle flag to the engine switches the editor checks.
 */
package prilaren.com.pack.helper;

import prilaren.com.pack.App;

/**
 * Which platform-specific engines this build uses.
 */
public class PlatformHelper {

    /**
     * The retouch brush inpaints with PMRetouchUtil on the Google Play build, with Inpaint otherwise.
     */
    public static boolean isPmRetouchEnabled() {
        return App.isGoogle;
    }
}
