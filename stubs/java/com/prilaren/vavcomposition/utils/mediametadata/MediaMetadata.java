// Stand-in for the maker's vavcomposition library: a media file (kind, path, and whether the path is a file or an asset).
package com.prilaren.vavcomposition.utils.mediametadata;

import android.graphics.BitmapFactory;

import java.util.Objects;

public class MediaMetadata {
    /**
     * fileFrom of a path on the file system.
     */
    public static final int FROM_FILE = 0;
    /**
     * fileFrom of a path inside the app's assets.
     */
    public static final int FROM_ASSET = 1;

    public MediaType mediaType;
    public String filePath;
    public int fileFrom;

    public MediaMetadata() {
    }

    public MediaMetadata(MediaType mediaType, String filePath) {
        this(mediaType, filePath, FROM_FILE);
    }

    public MediaMetadata(MediaType mediaType, String filePath, int fileFrom) {
        this.mediaType = mediaType;
        this.filePath = filePath;
        this.fileFrom = fileFrom;
    }

    /**
     * Width of the image file in pixels, -1 when it cannot be read. The stand-in reads the file's
     * bounds and does not turn them by the EXIF orientation.
     */
    public int fixedW() {
        return readBounds().outWidth;
    }

    public int fixedH() {
        return readBounds().outHeight;
    }

    /**
     * Width over height.
     */
    public float fixedA() {
        BitmapFactory.Options options = readBounds();
        return options.outWidth / (float) options.outHeight;
    }

    private BitmapFactory.Options readBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaMetadata that = (MediaMetadata) o;
        return fileFrom == that.fileFrom && mediaType == that.mediaType && Objects.equals(filePath, that.filePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaType, filePath, fileFrom);
    }
}
