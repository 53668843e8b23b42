/*
 * Holds one gallery media file's path, title, dates, content URI, id and media type. The type is
 * set after construction through setType, and getParentPath gives the folder used for grouping.
 */
package prilaren.com.pack.bean.file;

import java.io.File;

import prilaren.com.pack.media.MediaType;

/**
 * One media file of the gallery, as read from the MediaStore.
 */
public class FileItem {

    public String path;
    public String title;
    public String dateAdded;
    public long dateModified;
    public String contentUri;
    public int id;
    public MediaType type;

    public FileItem() {
    }

    public FileItem(String path, String title, String dateAdded, long dateModified, String contentUri, int id) {
        this.path = path;
        this.title = title;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
        this.contentUri = contentUri;
        this.id = id;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.contentUri = uri;
    }

    /**
     * The folder that holds the file; the gallery groups files by it.
     */
    public String getParentPath() {
        // File.getParent returns null for a path with no folder part, such as "a.jpg". A null path
        // throws NullPointerException.
        return new File(path).getParent();
    }

    public long getDateModified() {
        return dateModified;
    }
}
