package app.storage.folders;

import java.util.List;

/**
 * ForwardingFolderSource is a {@link FolderSource} that forwards every call to another
 * FolderSource.
 */
public class ForwardingFolderSource implements FolderSource {

    /**
     * Every call is passed on unchanged; a null delegate only fails once a method is called.
     */
    public final FolderSource delegate;

    public ForwardingFolderSource(FolderSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<FolderEntry> listFolders() {
        return delegate.listFolders();
    }

    @Override
    public boolean deleteFolder(String folderName) {
        return delegate.deleteFolder(folderName);
    }
}
