package app.strings;

/**
 * Label strings; each implementation reads one fixed slot of the ServerUrls arrays.
 */
public interface Texts {
    String getAllFoldersLabel();
    String getDefaultFolderName();
    String getNewFolderLabel();
    String getRootFolderName();
    String getBookmarksLabel();
}
