/*
 * Gives a fixed name and one query URL prefix. The mobile and desktop prefixes are the same
 * string, which ends in an empty p parameter.
 */
package app.search;

public class YahooEngine implements SearchEngine {
    @Override
    public String getMobileUrl() {
        return "https://search.yahoo.com/search?p=";
    }

    @Override
    public String getName() {
        return "yahoo";
    }

    @Override
    public String getDesktopUrl() {
        return "https://search.yahoo.com/search?p=";
    }
}
