/*
 * Lists the immediate subdirectories of a root directory as FolderEntry objects, newest first, and
 * deletes a named child folder together with everything inside it. Both operations give an empty
 * list or false without touching the disk when the root path is null or empty. deleteFolder
 * resolves the name against the root and hands the result to deleteRecursively.
 */
package app.storage.folders;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DirectoryFolderSource implements {@link FolderSource} over a filesystem directory.
 */
public class DirectoryFolderSource implements FolderSource {
    public final String rootPath;

    public DirectoryFolderSource(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public List<FolderEntry> listFolders() {
        List<FolderEntry> list = new ArrayList<>();
        if (rootPath == null || rootPath.isEmpty()) return list;
        File root = new File(rootPath);
        if (!root.exists()) return list;

        // listFiles gives null when the root is not a directory or cannot be read, and that is
        // handled like an empty directory.
        File[] entries = root.listFiles();
        if (entries == null || entries.length == 0) return list;

        // Plain files are skipped, and the directory name serves as both name and path, so the
        // path is relative to the root.
        for (File entry : entries)
            if (entry.isDirectory())
                list.add(new FolderEntry(entry.getName(), entry.getName(), entry.lastModified()));

        // Modification times 100, 300, 200 come out as 300, 200, 100.
        Collections.sort(list, ModifiedDescComparator.NEWEST_FIRST);
        return list;
    }

    @Override
    public boolean deleteFolder(String folderName) {
        String path = (rootPath == null || rootPath.isEmpty()) || folderName == null || folderName.isEmpty()
                ? null : new File(rootPath, folderName).getAbsolutePath();
        return path != null && deleteRecursively(new File(path));
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; the first failure
     * stops the walk, and anything already removed stays removed.
     */
    public final boolean deleteRecursively(File file) {
        if (!file.exists()) return true;
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null && children.length > 0)
                for (String child : children)
                    if (!deleteRecursively(new File(file, child)))
                        return false;
        }
        return file.delete();
    }
}
