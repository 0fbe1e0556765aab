/*
 * Gathers local suggestions for a typed query from the history repository, merging up to three
 * sources chosen by bits in flags. search asks the repository for each enabled source with a limit
 * of five and converts each hit list with toSuggestions. It then concatenates the lists and drops
 * later entries whose URL repeats. flags must be set before search runs; SuggestionConfig assigns
 * it in its constructor.
 */
package app.search.local;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.history.HistoryRepository;
import app.config.HistoryItem;
import app.search2.SearchSuggestion;
import app.search2.SuggestionProvider;

import timber.log.Timber;

public class LocalSuggestionProvider implements SuggestionProvider {

    public final HistoryRepository historyStore;

    /**
     * Bit 1 enables typed entries, bit 2 history and bit 8 websites; the same bit value becomes
     * the type of each suggestion from that source.
     */
    public int flags;

    public LocalSuggestionProvider(HistoryRepository store) {
        this.historyStore = store;
    }

    @Override
    public List<SearchSuggestion> search(final String query) {

        // An empty query returns null without touching the repository; a null query throws here,
        // so callers trim and null-check first.
        if (!query.isEmpty()) {
            //加载本地历史记录，暂不加载书签
            final int limit = 5;

            // each source flag is also used as the suggestion type
            List<SearchSuggestion>[] source = new List[]{
                    ((this.flags & 1) == 1 ? this.toSuggestions(this.historyStore.searchTyped(query, limit), 1) : null),
                    ((this.flags & 2) == 2 ? this.toSuggestions(this.historyStore.searchHistory(query, limit), 2) : null),
                    ((flags & 8) == 8 ? this.toSuggestions(this.historyStore.searchWebsites(query, limit), 8) : null)
            };
            // The first non-empty source list becomes the result and later ones are appended into
            // it, keeping typed, history, websites order; null comes back when every source is off
            // or empty.
            List<SearchSuggestion> result = null;
            for (List<SearchSuggestion> suggestions : source) {
                if (suggestions != null && !suggestions.isEmpty()) {
                    if (result == null) {
                        result = suggestions;
                    } else {
                        result.addAll(suggestions);
                    }
                }
            }
            Timber.d("result: %s", new Object[]{result});

            // Keeps the first occurrence of each URL, e.g. typed [a.com] plus history [a.com,
            // b.com] gives [a.com as type 1, b.com as type 2]; entries with a null or empty URL
            // are never removed.
            if (result != null && result.size() > 1) {
                //做去重
                HashSet<String> urlSet = new HashSet<>();

                Iterator<SearchSuggestion> iterator = result.iterator();
                while (iterator.hasNext()) {
                    SearchSuggestion suggestion = iterator.next();
                    String url = suggestion.url;
                    if (url != null && !url.isEmpty()) {
                        if (urlSet.contains(url)) {
                            iterator.remove();
                        } else {
                            urlSet.add(url);
                        }
                    }
                }
            }

            return result;
        }
        return null;
    }

    /**
     * Returns null rather than an empty list for null or empty input, which search skips.
     */
    public final List<SearchSuggestion> toSuggestions(List<HistoryItem> items, int type) {
        ArrayList<SearchSuggestion> results = null;
        if (items != null && !items.isEmpty()) {
            results = (new ArrayList());
            Iterator<HistoryItem> it = items.iterator();

            while (it.hasNext()) {
                HistoryItem entity = it.next();
                String url = entity.getUrl();
                String title = entity.getTitle();
                SearchSuggestion result = new SearchSuggestion(0, title, url, type);
                results.add(result);
            }
        }
        return results;
    }
}
