/*
 * Shows the bookmark control only when the URL exactly equals the internal bookmark address. Any
 * other URL, null included, hides it.
 */
package app.browser2;

public class BookmarkVisibilityTask implements Runnable {
	public final BlockerSession tab;
	public final String url;
	public BookmarkVisibilityTask(BlockerSession tab, String url) {
		this.tab = tab;
		this.url = url;
	}
	@Override
	public final void run() {
		tab.browser.setBookmarkVisible("blink://bookmark".equals(url));
	}
}
