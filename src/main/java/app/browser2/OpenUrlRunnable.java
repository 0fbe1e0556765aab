/*
 * Defers opening a page by capturing the URL, title and referer, so that run passes them to the
 * fragment's openUrlWithTitle whenever it is posted.
 */
package app.browser2;

public class OpenUrlRunnable implements Runnable {
    public final String url;
    public final String title;
    public final BrowserFragment fragment;
    public final String referer;

    public OpenUrlRunnable(BrowserFragment presenter, String url, String title, String referer) {
        this.fragment = presenter;
        this.url = url;
        this.title = title;
        this.referer = referer;
    }

    @Override
    public void run() {
        fragment.openUrlWithTitle(url, title, referer);
    }
}
