/*
 * Holds one suggestion's title, optional URL and numeric type; ofTitle builds the URL-less kind
 * the remote providers return, with type 16, the same value as the remote bit RemoteSuggestionTask
 * checks.
 */
package app.search2;

public class SearchSuggestion {
    public String title;
    public String url;
    public int source;
    public int type;

    public SearchSuggestion(int source, String title, String url, int type) {
        this.source = source;
        this.title = title;
        this.url = url;
        this.type = type;
    }

    public static SearchSuggestion ofTitle(String title) {
        return new SearchSuggestion(0, title, null, 16);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SearchSuggestion{title='").append(title).append('\'').append(", url='").append(url).append('\'').append(", type=").append(type).append('}').toString();
    }
}
