// Stand-in for the maker's native inpaint library: fills the masked pixels from their row neighbours in plain Java.
package com.prilaren.hdl.inpaint;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Inpaint {

    /**
     * Black mask pixels (on white) mark the area to fill; src is changed in place.
     */
    public static void inpaintPixMixAlex(Bitmap src, Bitmap mask) {
        fill(src, mask, Color.BLACK);
    }

    /**
     * Each run of masked pixels in a row (mask pixels nearer maskColor than its opposite) takes the
     * average of the unmasked pixels just left and right of it, or the one that exists. A row with
     * no unmasked pixel is left as it is. src must be mutable and the size of mask.
     */
    public static void fill(Bitmap src, Bitmap mask, int maskColor) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] row = new int[w];
        int[] maskRow = new int[w];
        for (int y = 0; y < h; y++) {
            src.getPixels(row, 0, w, 0, y, w, 1);
            mask.getPixels(maskRow, 0, w, 0, y, w, 1);
            int x = 0;
            while (x < w) {
                if (!isMasked(maskRow[x], maskColor)) {
                    x++;
                    continue;
                }
                int end = x;
                while (end < w && isMasked(maskRow[end], maskColor)) {
                    end++;
                }
                if (x > 0 || end < w) {
                    int left = x > 0 ? row[x - 1] : row[end];
                    int right = end < w ? row[end] : row[x - 1];
                    int color = Color.argb((Color.alpha(left) + Color.alpha(right)) / 2,
                            (Color.red(left) + Color.red(right)) / 2,
                            (Color.green(left) + Color.green(right)) / 2,
                            (Color.blue(left) + Color.blue(right)) / 2);
                    java.util.Arrays.fill(row, x, end, color);
                }
                x = end;
            }
            src.setPixels(row, 0, w, 0, y, w, 1);
        }
    }

    private static boolean isMasked(int maskPixel, int maskColor) {
        return Math.abs(Color.red(maskPixel) - Color.red(maskColor)) < 128;
    }
}
