package app.browser2;

import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import c.e.i.Pair;
import f.a.a.e.Consumer;

public class HandleResultConsumer implements Consumer {
	public final BrowserFragment browser;
	public HandleResultConsumer(BrowserFragment browser) {
		this.browser = browser;
	}
	@Override
	public final void accept(Object obj) {
		BrowserFragment browser = this.browser;
		Pair it = (Pair) obj;
		// Same handling as PairResultConsumer: first must be a ScriptEntry, second a ScriptMeta.
		browser.restoreScript((ScriptEntry) it.first, (ScriptMeta) it.second);
	}
}
