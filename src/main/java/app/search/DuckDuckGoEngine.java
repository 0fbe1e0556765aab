/*
 * Gives a fixed name and one query URL prefix. The mobile and desktop prefixes are the same
 * string, which ends in an empty q parameter.
 */
package app.search;

public class DuckDuckGoEngine implements SearchEngine {
    @Override
    public String getMobileUrl() {
        return "https://duckduckgo.com/?q=";
    }

    @Override
    public String getName() {
        return "duckduckgo";
    }

    @Override
    public String getDesktopUrl() {
        return "https://duckduckgo.com/?q=";
    }
}
