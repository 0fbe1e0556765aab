/*
 * Runs the remote suggestion lookup for one query as a Callable, consulting the config's per-query
 * cache before the secondary provider. It returns an empty list without any lookup when the
 * trimmed query is blank or bit 0x10 of the source flags is clear.
 */
package app.search2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class RemoteSuggestionTask implements Callable {
    public final SuggestionConfig config;
    public final String query;

    public RemoteSuggestionTask(SuggestionConfig config, String query) {
        this.config = config;
        this.query = query;
    }

    @Override
    public final Object call() {
        SuggestionConfig config = this.config;
        String query = this.query;
        ArrayList results = new ArrayList();

        if (query == null || (query = query.trim()).isEmpty() || (config.sourceFlags & 0x10) == 0) {
            return results;
        }

        List<SearchSuggestion> result = null;
        // The cache is keyed by the trimmed query and created on the first non-null remote answer;
        // a hit skips the provider, and null answers are not stored, so they are asked for again
        // next time.
        if (config.remoteCache != null) {
            result = config.remoteCache.get(query);
        }
        if (config.secondaryProvider != null && result == null) {
            result = config.secondaryProvider.search(query);
            if (result != null) {
                if (config.remoteCache == null) {
                    config.remoteCache = new HashMap<>();
                }
                config.remoteCache.put(query, result);
            }
        }
        if (result != null) {
            results.addAll(result);
        }
        Timber.d("load remote suggestions, query: %s, suggestions: %s", new Object[]{query, results});
        return results;
    }
}
