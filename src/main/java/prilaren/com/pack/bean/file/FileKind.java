/*
 * Pairs a folder path with its file list. The list is kept as given, not copied, and dateModified
 * stays 0 until someone sets it.
 */
package prilaren.com.pack.bean.file;

import java.util.List;

/**
 * The gallery files of one folder. dateModified is that of the newest file in it.
 */
public class FileKind {

    public String folder;
    public long dateModified;
    private final List<FileItem> fileItems;

    public FileKind(String folder, List<FileItem> fileItems) {
        this.folder = folder;
        this.fileItems = fileItems;
    }

    public List<FileItem> getFileItems() {
        return fileItems;
    }
}
