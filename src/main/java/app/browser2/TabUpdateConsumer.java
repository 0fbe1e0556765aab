/*
 * Adds each emitted UrlProvider to the browser as a tab at the session's current index, passing
 * false as the third addTab argument.
 */
package app.browser2;

import app.tabs.model.UrlProvider;
import io.reactivex.rxjava3.functions.Consumer;

public class TabUpdateConsumer implements Consumer {
	public final BlockerSession tab;
	public TabUpdateConsumer(BlockerSession tab) {
		this.tab = tab;
	}

	@Override
	public final void accept(Object obj) {
		UrlProvider result = (UrlProvider) obj;
		tab.browser.addTab(result, tab.getCurrentIndex(), false);
	}
}
