package app.browser2;

import java.util.concurrent.Callable;

import lib.core.script.ScriptHost;
import app.script.model.ScriptContent;
import app.script.model.ScriptEntry;
import app.script.model.ScriptPattern;
import lib.core.script.store.DataStore;
import lib.core.script.store.ScriptDatabase;
import timber.log.Timber;

/**
 * Checks whether the entry's pattern is known to the store and matches. Returns 0 on a match, -102
 * when the pattern is known but nothing matches, and -101 when there is no pattern or the store
 * lacks it.
 */
public class DownloadDependenciesTask implements Callable<Integer>{
    public final ScriptEntry request;
    public final BrowserFragment presenter;
    public final int position;

    public DownloadDependenciesTask(BrowserFragment presenter, ScriptEntry request, int position) {
        this.presenter = presenter;
        this.request = request;
        this.position = position;
    }

    @Override
    public final Integer call() throws Exception {
        BrowserFragment presenter = this.presenter;
        ScriptEntry entry = this.request;
        int position = this.position;

        // Throws ClassCastException unless appContainer is a ScriptHost and its data store is a
        // ScriptDatabase.
        DataStore dataStore = ((ScriptHost) presenter.appContainer).dataStore;
        ScriptContent content = entry.content;
        ScriptDatabase store = (ScriptDatabase) dataStore;
        ScriptPattern pattern = ScriptPattern.from(content);

        boolean hasPattern;
        if (pattern == null) {
            hasPattern = false;
        } else {
            hasPattern = store.hasPattern(pattern);
        }

        Timber.d("download dependencies: %s", new Object[] { hasPattern });

        // A positive position checks only that slot; zero or a negative position counts all
        // matches for the entry.
        return hasPattern ?
                position > 0 ?
                        (store.matchAt(position, entry) ?
                            0 :
                            -102) :
                                (store.countMatches(entry) > 0 ?
                                        0 :
                                        -102)
                        :
                        -101;
    }
}
