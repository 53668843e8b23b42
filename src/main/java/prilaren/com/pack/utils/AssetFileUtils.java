/*
 * Opens bundled assets through the application context. exists and copy both go through the single
 * instance's open, so an asset counts as present exactly when open can read it.
 */
package prilaren.com.pack.utils;

import com.prilaren.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import prilaren.com.pack.App;

/**
 * Reads the files bundled in the app's assets.
 */
public class AssetFileUtils {

    public static final AssetFileUtils instance = new AssetFileUtils();

    public InputStream open(String assetPath) throws IOException {
        return App.context.getAssets().open(assetPath);
    }

    public static boolean exists(String assetPath) {
        // The stream is opened only as a test and closed at once; any IOException, including a
        // missing asset, gives false.
        try (InputStream ignored = instance.open(assetPath)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies a bundled file to a path. Returns false when the copy failed, leaving no file behind.
     */
    public static boolean copy(String assetPath, String dstPath) {
        File dst = new File(dstPath);
        // Try-with-resources closes both streams before the catch runs, so the delete below acts
        // on a closed file.
        try (InputStream in = instance.open(assetPath); OutputStream out = FileUtils.openOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            dst.delete();
            return false;
        }
    }
}
