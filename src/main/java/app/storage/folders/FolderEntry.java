package app.storage.folders;

/**
 * FolderEntry is a utility class to represent a simple object to hold a folder.
 */
public class FolderEntry {

    public String name;
    public String path;
    public long lastModified;

    /**
     * Nothing is checked or copied, so any field may be null or changed after construction.
     */
    public FolderEntry(String name, String path, long lastModified) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
    }
}
