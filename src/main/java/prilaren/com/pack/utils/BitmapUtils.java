package prilaren.com.pack.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding of bundled and saved images.
 */
public class BitmapUtils {

    /**
     * Decodes an asset, sampled down by at least minSampleSize, and further by powers of two while
     * it stays at least width x height.
     */
    public static Bitmap decodeAssetBitmap(String assetPath, int minSampleSize, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!decodeAsset(assetPath, options)) {
            return null;
        }
        options.inSampleSize = Math.max(minSampleSize, sampleSize(options, width, height));
        options.inJustDecodeBounds = false;
        try (InputStream in = AssetFileUtils.instance.open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeFileBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static boolean decodeAsset(String assetPath, BitmapFactory.Options options) {
        try (InputStream in = AssetFileUtils.instance.open(assetPath)) {
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
