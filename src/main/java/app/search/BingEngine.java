/*
 * Gives a fixed name and one query URL prefix. The mobile and desktop prefixes are the same
 * string, which ends in an empty q parameter.
 */
package app.search;

public class BingEngine implements SearchEngine {
    @Override
    public String getMobileUrl() {
        return "https://www.bing.com/search?q=";
    }

    @Override
    public String getName() {
        return "bing";
    }

    @Override
    public String getDesktopUrl() {
        return "https://www.bing.com/search?q=";
    }
}
