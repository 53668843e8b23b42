package prilaren.com.pack.bean.cutout;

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
}
