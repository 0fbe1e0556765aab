/*
 * Contract for every suggestion source: map a query to a list of suggestions, which
 * implementations here may return as null.
 */
package app.search2;

import java.util.List;

public interface SuggestionProvider {

    List<SearchSuggestion> search(String query);
}
