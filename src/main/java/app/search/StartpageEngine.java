/*
 * Gives a fixed name and one query URL prefix. The mobile and desktop prefixes are the same
 * string, which ends in an empty query parameter.
 */
package app.search;

public class StartpageEngine implements SearchEngine {
    @Override
    public String getMobileUrl() {
        return "https://startpage.com/do/search?query=";
    }

    @Override
    public String getName() {
        return "startpage";
    }

    @Override
    public String getDesktopUrl() {
        return "https://startpage.com/do/search?query=";
    }
}
