package prilaren.com.pack.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding, saving and checking of images.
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

    /**
     * Reads only the size of an image file or, with fileFrom MediaMetadata.FROM_ASSET, of a
     * bundled image: outWidth and outHeight, -1 when it cannot be read.
     */
    public static BitmapFactory.Options decodeBounds(String path, int fileFrom) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (fileFrom == MediaMetadata.FROM_ASSET) {
            decodeAsset(path, options);
        } else {
            BitmapFactory.decodeFile(path, options);
        }
        return options;
    }

    /**
     * True when no file is at the path.
     */
    public static boolean isFileInvalid(String path) {
        return path == null || !new File(path).exists();
    }

    public static Bitmap copy(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig(), true);
    }

    /**
     * Frees the bitmap's pixels; null or an already recycled bitmap is left alone.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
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

    /**
     * Decodes a file and scales it to width x height; when the longer side would pass maxSize, both
     * sides shrink by the same factor to fit. Returns null when the file does not decode.
     */
    public static Bitmap loadScaledBitmap(String path, int maxSize, int width, int height) {
        float fit = Math.min(1f, maxSize / (float) Math.max(width, height));
        int w = Math.max(1, Math.round(width * fit));
        int h = Math.max(1, Math.round(height * fit));
        Bitmap decoded = decodeFileBitmap(path, w, h);
        if (decoded == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * True when fewer than minPixels pixels of the mask are painted (not fully transparent).
     */
    public static boolean isAreaTooSmall(Bitmap mask, int minPixels) {
        int[] pixels = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        int painted = 0;
        for (int pixel : pixels) {
            if ((pixel >>> 24) != 0 && ++painted >= minPixels) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when more than maxPercent percent of the mask's pixels are exactly color.
     */
    public static boolean isAreaTooBig(Bitmap mask, int color, int maxPercent) {
        int[] pixels = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            if (pixel == color) {
                count++;
            }
        }
        return count * 100L > (long) pixels.length * maxPercent;
    }

    /**
     * Writes the bitmap as a PNG, making the file's folder. Returns false on failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try (OutputStream out = FileUtils.openOutputStream(new File(path))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
