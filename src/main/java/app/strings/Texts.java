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

    // The sync server's addresses under the names the account screens use (CloudFragment,
    // LoginFragment): the account query, the data query and the upload.
    default String getLoginUrl() { return getBookmarksLabel(); }

    default String getFetchUrl() { return getRootFolderName(); }

    default String getPostUrl() { return getAllFoldersLabel(); }
}
