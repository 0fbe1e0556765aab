/*
 * When run, asks the session's browser to remove the tab identified by the captured URL string.
 */
package app.browser2;

public class RemoveTabTask implements Runnable {
	public final BlockerSession tab;
	public final String url;
	public RemoveTabTask(BlockerSession tab, String url) {
		this.tab = tab;
		this.url = url;
	}
	@Override
	public final void run() {
		tab.browser.removeTab(url);
	}
}
