/*
 * Records one cutout source image with its pack id, file path and mask path. fixedCutA reads the
 * image's metadata from filePath each time it is called.
 */
package prilaren.com.pack.bean.cutout;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

/**
 * An image of the cutout sources: its id in the resource pack, its file, and the mask file the
 * cutout made of it (null until a cutout ran).
 */
public class MediaInfo {
    public String fileId;
    public String filePath;
    public String cutoutPath;

    public MediaInfo() {
    }

    public MediaInfo(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The aspect (width / height) of the image as shown, its orientation applied.
     */
    public float fixedCutA() {
        MediaMetadata metadata = new MediaMetadata(MediaType.STATIC_IMAGE, filePath);
        // The 1f makes the division floating point: a shown size of 1080 x 1920 gives 0.5625, and
        // a zero height gives infinity or NaN.
        return 1f * metadata.fixedW() / metadata.fixedH();
    }
}
