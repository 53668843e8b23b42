/*
 * Decodes images from assets and files within size limits, saves them as PNG, and scans mask
 * pixels for painted area, colour share and painted bounds. Size-limited decodes first read only
 * the bounds, then pick a power-of-two sample size; some then scale the result to an exact size.
 * Intermediate bitmaps these methods make are recycled, while a caller's bitmap is freed only when
 * asked.
 */
package prilaren.com.pack.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import prilaren.com.pack.utils.AspectFitUtils.FitRect;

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
        // The bounds pass fills only outWidth and outHeight. When the asset is missing or not an
        // image, null is returned before any pixels are decoded.
        if (!decodeAsset(assetPath, options)) {
            return null;
        }
        // For example, a 4000 x 3000 asset requested at 1000 x 1000 gets sample 2 (2000 x 1500),
        // since sample 4 would make the height 750. A larger minSampleSize wins.
        options.inSampleSize = Math.max(minSampleSize, sampleSize(options, width, height));
        options.inJustDecodeBounds = false;
        // The asset is opened a second time because the bounds pass has already read through the
        // first stream.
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
        // BitmapFactory leaves the sizes at -1 when the file is missing or not an image, so this
        // returns null without a full decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Unlike decodeAssetBitmap there is no minimum sample here, so a source smaller than the
        // request decodes at full size.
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
        // Any other fileFrom value reads the path as a plain file.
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
        // A folder path also counts as present, since only existence is checked.
        return path == null || !new File(path).exists();
    }

    public static Bitmap copy(Bitmap bitmap) {
        // The copy is mutable and keeps the source's config; the source bitmap is left as it is.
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

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private static boolean decodeAsset(String assetPath, BitmapFactory.Options options) {
        try (InputStream in = AssetFileUtils.instance.open(assetPath)) {
            BitmapFactory.decodeStream(in, null, options);
            // A zero or negative size means the stream was not a decodable image.
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // Doubles the sample while one more halving still leaves both sides at least width and
        // height, so the decode never drops below the requested size. A source already smaller
        // keeps sample 1.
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
        // fit only ever shrinks. For example, maxSize 1000 with 2000 x 1000 gives fit 0.5 and a
        // 1000 x 500 target, while 800 x 600 keeps fit 1.
        float fit = Math.min(1f, maxSize / (float) Math.max(width, height));
        // Math.max(1, ...) keeps each side at least one pixel for very thin targets.
        int w = Math.max(1, Math.round(width * fit));
        int h = Math.max(1, Math.round(height * fit));
        Bitmap decoded = decodeFileBitmap(path, w, h);
        if (decoded == null) {
            return null;
        }
        // The sampled decode is scaled to exactly w x h, which stretches it if the file's shape
        // differs from width x height.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
        // createScaledBitmap can hand back the same bitmap when the size already matches, so the
        // decode is recycled only when a new bitmap was made.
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
            // Alpha is the top byte. Counting stops as soon as minPixels painted pixels are seen,
            // so a mask with enough paint exits early.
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
        // Compared in long so count * 100 cannot overflow on large masks. For example, with 100
        // pixels and maxPercent 30, 31 matches give true and exactly 30 give false.
        return count * 100L > (long) pixels.length * maxPercent;
    }

    /**
     * Turns an eraser mask (painted where erased) into a plain mask: white where erased, black
     * where kept, grey where partly erased. Null for a null or recycled mask.
     */
    public static Bitmap toMaskBitmap(Bitmap eraserMask) {
        if (!isValid(eraserMask)) {
            return null;
        }
        int[] pixels = new int[eraserMask.getWidth() * eraserMask.getHeight()];
        eraserMask.getPixels(pixels, 0, eraserMask.getWidth(), 0, 0, eraserMask.getWidth(), eraserMask.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >>> 24;
            // Alpha is copied into red, green and blue at full opacity; for example, alpha 0x80
            // becomes 0xFF808080.
            pixels[i] = 0xFF000000 | alpha << 16 | alpha << 8 | alpha;
        }
        // Returns a new bitmap; the eraser mask itself is neither changed nor recycled.
        return Bitmap.createBitmap(pixels, eraserMask.getWidth(), eraserMask.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes the bitmap as a PNG, making the file's folder. Returns false on failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try (OutputStream out = FileUtils.openOutputStream(new File(path))) {
            // Returns what compress reports; a stream that fails to open gives false through the
            // catch.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Like saveBitmap(bitmap, path), and then frees the bitmap when recycle is set.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        boolean saved = saveBitmap(bitmap, path);
        if (recycle) {
            // The bitmap is recycled whether or not the save succeeded.
            recycle(bitmap);
        }
        return saved;
    }

    /**
     * Decodes an image file at full size; null when it does not decode.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * How loadBitmap bounds a decode: SAMPLED samples down by powers of two only, EXACT then scales
     * to the bound, as decodeBitmap does.
     */
    public enum DecodeMode {
        SAMPLED, EXACT
    }

    /**
     * Decodes an image file with at most size pixels, or, with size 0, at most width x height
     * pixels; at full size with neither. Null when it does not decode.
     */
    public static Bitmap loadBitmap(String path, int size, int width, int height, DecodeMode mode) {
        // size takes precedence. For example, size 0 with 1000 x 800 gives maxPixels 800000, and a
        // non-positive result falls back to a full-size decode.
        int maxPixels = size > 0 ? size : width * height;
        return maxPixels > 0 ? decodeBitmap(path, maxPixels, mode == DecodeMode.EXACT) : loadBitmap(path);
    }

    /**
     * Decodes an image file with at most maxPixels pixels: sampled down by powers of two, and with
     * exact then scaled to just maxPixels (sampled only as far as it stays above that). Null when
     * it does not decode.
     */
    public static Bitmap decodeBitmap(String path, int maxPixels, boolean exact) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        long pixels = (long) options.outWidth * options.outHeight;
        int sample = 1;
        // Without exact, the sample doubles while the current one still leaves more than
        // maxPixels. With exact, it doubles only while the next sample would still leave at least
        // maxPixels. For a 4000 x 3000 file (12M pixels) and maxPixels 1M, that gives sample 4
        // (1000 x 750) or sample 2 (2000 x 1500) respectively.
        while (exact ? pixels / (4L * sample * sample) >= maxPixels : pixels / ((long) sample * sample) > maxPixels) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A decode already within maxPixels, or a failed one, is returned as is.
        if (bitmap == null || (long) bitmap.getWidth() * bitmap.getHeight() <= maxPixels) {
            return bitmap;
        }
        // The square root shrinks both sides by the same factor. For 2000 x 1500 and maxPixels 1M
        // the factor is about 0.577, giving 1154 x 866 (999364 pixels), because the int cast
        // rounds down.
        double scale = Math.sqrt(maxPixels / ((double) bitmap.getWidth() * bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        // The intermediate decode is freed once the scaled copy exists.
        recycle(bitmap);
        return scaled;
    }

    /**
     * Draws the view, at its own size and without its transform, into a new bitmap; null when it
     * has no size yet.
     */
    public static Bitmap captureView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // view.draw paints the view and its children onto the canvas, starting at the view's own
        // origin.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Crops the bitmap to the bounds of its painted (not fully transparent) pixels and writes those
     * bounds, in the bitmap's pixels, to out. Returns null, leaving out alone, when the bitmap is
     * null or nothing is painted.
     */
    public static Bitmap cropToArea(Bitmap bitmap, FitRect out) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // left and top start past the last pixel and right and bottom at -1, so any painted pixel
        // moves all four. If right is still -1 afterwards, nothing was painted.
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((pixels[y * w + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return null;
        }
        out.x = left;
        out.y = top;
        out.width = right - left + 1;
        out.height = bottom - top + 1;
        // For example, a 10 x 10 bitmap painted only at (3, 5) and (7, 9) crops to 5 x 5 at (3,
        // 5).
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
