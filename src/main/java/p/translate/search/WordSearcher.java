/*
 * Turns history items into search suggestions by case-sensitive substring matching on the title,
 * and also on the URL once the query is long enough. Items whose URL lacks an http scheme are
 * skipped. Returns null rather than an empty list when there is no input or nothing matches.
 */
package p.translate.search;

import java.util.ArrayList;
import java.util.List;

import app.config.HistoryItem;
import app.search2.SearchSuggestion;
import app.search2.SuggestionProvider;
import app.url.UrlUtils;

/**
 * Searches history items by title, and also by URL for queries longer than 4 characters
 */
public class WordSearcher implements SuggestionProvider {
    
    public List<HistoryItem> entries;
    
    public WordSearcher(List<HistoryItem> entries) {
        this.entries = entries;
    }
    
    @Override
    public List<SearchSuggestion> search(String query) {
        
        // A null query throws here, because only the entries list is checked for null.
        if (entries == null || entries.isEmpty() || query.isEmpty()) {
            return null;
        }
        
        // For example, "abcd" (length 4) searches titles only, while "abcde" also searches URLs.
        boolean allowSearchInUrl = query.length() > 4;
        
        List<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
        
        for (HistoryItem e : entries) {
            
            if (UrlUtils.hasHttpScheme(e.getUrl()) &&
                (e.getTitle().contains(query) || (allowSearchInUrl && e.getUrl().contains(query)))) {
                
                SearchSuggestion s = new SearchSuggestion(e.id, e.getTitle(), e.getUrl(), 4);
                suggestions.add(s);
            }
        }
        
        return !suggestions.isEmpty() ? suggestions : null;
    }
}
