/*
 * Runs the local suggestion lookup for one query as a Callable. It trims the query, asks the
 * bookmark provider first when bit 4 of the config's source flags is set, then asks the primary
 * provider, and appends both results in that order. The result is a fresh list that is never null
 * and is empty for a null or blank query.
 */
package app.search2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class LocalSuggestionTask implements Callable {
    public final SuggestionConfig config;
    public final String query;

    public LocalSuggestionTask(SuggestionConfig config, String query) {
        this.config = config;
        this.query = query;
    }

    @Override
    public final Object call() {
        SuggestionConfig config = this.config;
        String query = this.query;

        ArrayList results = new ArrayList();

        // load suggestion from local, include: bookmark, history(query & website)
        if (query != null) {
            // Providers receive the trimmed text, e.g. "abc" for "  abc ".
            query = query.trim();
            if (!query.isEmpty()) {
                // A null list from either provider adds nothing.
                if (config.bookmarkProvider != null && (config.sourceFlags & 4) == 4) {
                    List<SearchSuggestion> suggestions = config.bookmarkProvider.search(query);
                    if (suggestions != null) {
                        results.addAll(suggestions);
                    }
                }

                if (config.primaryProvider != null) {
                    List<SearchSuggestion> suggestions = config.primaryProvider.search(query);
                    if (suggestions != null) {
                        results.addAll(suggestions);
                    }
                }
                Timber.d("load local suggestions, query: %s, suggestions: %s", new Object[]{query, results});
            }
        }
        return results;
    }
}
