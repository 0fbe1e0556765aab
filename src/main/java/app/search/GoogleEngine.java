/*
 * Gives a fixed name and one query URL prefix. The mobile and desktop prefixes are the same
 * string, which ends in an empty q parameter.
 */
package app.search;

public class GoogleEngine implements SearchEngine {
    @Override
    public String getMobileUrl() {
        return "https://www.google.com/search?q=";
    }

    @Override
    public String getName() {
        return "google";
    }

    @Override
    public String getDesktopUrl() {
        return "https://www.google.com/search?q=";
    }
}
