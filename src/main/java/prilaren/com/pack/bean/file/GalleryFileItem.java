/*
 * A snapshot of a FileItem's path, URI, id and modification time. equals and hashCode use only
 * path, so sets and list lookups treat two entries with the same path as one even when the other
 * fields differ.
 */
package prilaren.com.pack.bean.file;

import java.util.Objects;

/**
 * A recently used gallery file, as saved in recentlyUsedMedia.json. Two items are the same file
 * when their paths match.
 */
public class GalleryFileItem {

    public String path;
    public String contentUri;
    public int id;
    public long dateModified;

    public GalleryFileItem() {
    }

    public GalleryFileItem(FileItem item) {
        this.path = item.path;
        this.contentUri = item.contentUri;
        this.id = item.id;
        this.dateModified = item.dateModified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass never equals an instance of the base
        // class.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(path, ((GalleryFileItem) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
