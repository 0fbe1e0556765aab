package app.browser2;

import java.util.List;

import app.browser.data.bookmarks.BookmarkStore;
import app.browser.data.sync.ScriptSync;
import lib.core.script.ScriptHost;
import app.script.model.ScriptEntry;
import lib.core.script.store.DataStore;

public class SaveTabsRunnable implements Runnable {
    public final BrowserFragment presenter;
    
    public SaveTabsRunnable(BrowserFragment presenter) {
        this.presenter = presenter;
    }
    
    /**
     * Does nothing when either store is missing. The bookmark store is flushed only after the
     * scripts are synced, and not at all when no entries were built.
     */
    @Override
    public final void run() {
        BrowserFragment presenter = this.presenter;
        
        BookmarkStore bookmarkStore = ScriptSync.getBookmarkStore();
        DataStore dataStore = ((ScriptHost) presenter.appContainer).dataStore;
        
        if (bookmarkStore != null && dataStore != null) {
            List<ScriptEntry> content = ScriptSync.buildScriptEntries(bookmarkStore.getEntries());
            if (content != null) {
                ScriptSync.syncScripts(dataStore, content);
                bookmarkStore.flush();
            }
        }
    }
}
