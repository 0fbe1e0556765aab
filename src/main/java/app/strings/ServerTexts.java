package app.strings;

/**
 * The chosen sync server's addresses (R.array.c) with their scheme and host replaced by the base
 * URL the settings name (SettingsAccessor.getSyncServerUrl), such as a server on this machine;
 * unchanged while none is set.
 */
public class ServerTexts implements Texts {
    public final Texts texts;
    public final String base;

    public ServerTexts(Texts texts, String base) {
        this.texts = texts;
        this.base = base;
    }

    /** "https://host/api/user?" on base "http://127.0.0.1:8766" gives "http://127.0.0.1:8766/api/user?". */
    public final String rebase(String url) {
        if (base == null || base.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return base + (path < 0 ? "" : url.substring(path));
    }

    @Override
    public String getAllFoldersLabel() {
        return rebase(texts.getAllFoldersLabel());
    }

    @Override
    public String getDefaultFolderName() {
        return rebase(texts.getDefaultFolderName());
    }

    @Override
    public String getNewFolderLabel() {
        return rebase(texts.getNewFolderLabel());
    }

    @Override
    public String getRootFolderName() {
        return rebase(texts.getRootFolderName());
    }

    @Override
    public String getBookmarksLabel() {
        return rebase(texts.getBookmarksLabel());
    }
}
