// Stand-in for the maker's media-engine file helper: reads a file bundled in the app's assets.
package com.prilaren.vavcomposition.utils.file;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.Logger;

import java.io.IOException;

import prilaren.com.pack.App;

public class FileUtil {

    /**
     * @return the asset's text, or null when it can't be read
     */
    public static String readText(String assetPath) {
        try {
            return FileUtils.readString(App.context.getAssets().open(assetPath));
        } catch (IOException e) {
            Logger.error("FileUtil", "readText: " + assetPath, e);
            return null;
        }
    }
}
