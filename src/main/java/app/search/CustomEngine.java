/*
 * Wraps one URL given by the caller and returns it unchanged for both mobile and desktop searches,
 * even if it is null. The name is always "unknown".
 */
package app.search;

public class CustomEngine implements SearchEngine {

    public final String url;

    public CustomEngine(String url) {
        this.url = url;
    }

    @Override
    public String getMobileUrl() {
        return url;
    }

    @Override
    public String getDesktopUrl() {
        return url;
    }

    @Override
    public String getName() {
        return "unknown";
    }
}
