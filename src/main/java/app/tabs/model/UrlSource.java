/*
 * A fixed URL; WebTab's constructor opens it as a new page at once.
 */
package app.tabs.model;

public class UrlSource implements UrlProvider {
    public final String url;

    public UrlSource(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
