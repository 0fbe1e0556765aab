package app.storage.folders;

import java.util.List;

/**
 * FolderSource is a provider of collections of {@link FolderEntry} and deletion of folders.
 */
public interface FolderSource {

    /**
     * Lists the folders.
     *
     * @return folders list (may be empty)
     */
    List<FolderEntry> listFolders();

    /**
     * Delete a folder by name.
     * Return true on success false otherwise.
     */
    boolean deleteFolder(String folderName);
}
