package app.browser2;

import java.util.concurrent.Callable;

import app.script.model.ScriptContent;
import app.script.model.ScriptEntry;
import app.script.model.ScriptPattern;
import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;
import timber.log.Timber;

/**
 * Fetches the entry's @require/@resource files, then stores the entry. Returns 0 when it is
 * stored, -102 when the insert or update failed, and -101 when there is no pattern or a file
 * could not be fetched.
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
        DataStore dataStore = SessionHolder.getSession().dataStore;
        ScriptContent content = request.content;
        ScriptDatabase store = (ScriptDatabase) dataStore;
        ScriptPattern pattern = ScriptPattern.fromContent(content);

        boolean hasPattern;
        if (pattern == null) {
            hasPattern = false;
        } else {
            hasPattern = store.downloadDependencies(pattern);
        }

        Timber.d("download dependencies: %s", new Object[] { hasPattern });

        // A positive position updates that row; zero or a negative position inserts a new one.
        return hasPattern ?
                position > 0 ?
                        (store.updateEntry(position, request) ?
                            0 :
                            -102) :
                                (store.insertEntry(request) > 0 ?
                                        0 :
                                        -102)
                        :
                        -101;
    }
}
