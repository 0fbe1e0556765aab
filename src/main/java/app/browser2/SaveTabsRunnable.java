/*
 * Moves add-on entries from the bookmark store into the session's script data store. It converts
 * the listed add-ons into ScriptEntry objects, syncs them, and only then clears the add-ons.
 * Nothing happens when either store is missing or the conversion returns null.
 */
package app.browser2;

import java.util.List;

import app.history.HistoryRepository;
import app.net.PageHtml;
import app.script.model.ScriptEntry;
import lib.core.data.script.DataStore;

public class SaveTabsRunnable implements Runnable {
    public final BrowserFragment presenter;
    
    public SaveTabsRunnable(BrowserFragment presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void run() {
        HistoryRepository bookmarkStore = PageHtml.getBookmarkStore();
        DataStore dataStore = SessionHolder.getSession().dataStore;
        
        if (bookmarkStore != null && dataStore != null) {
            List<ScriptEntry> content = PageHtml.buildScriptEntries(bookmarkStore.listAddons());
            if (content != null) {
                PageHtml.syncScripts(dataStore, content);
                bookmarkStore.clearAddons();
            }
        }
    }
}
