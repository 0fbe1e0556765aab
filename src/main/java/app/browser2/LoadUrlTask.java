/*
 * Loads the captured URL into the session at its current index, passing true as the second loadUrl
 * argument.
 */
package app.browser2;

public class LoadUrlTask implements Runnable {
	public final BlockerSession tab;
	public final String url;
	public LoadUrlTask(BlockerSession tab, String url) {
		this.tab = tab;
		this.url = url;
	}
	@Override
	public final void run() {
		tab.loadUrl(url, true, tab.getCurrentIndex());
	}
}
