/*
 * Receives the (ScriptEntry, ScriptMeta) pair built by ResolveUrlCallable and passes both halves
 * to BrowserFragment.restoreScript. The meta half is whatever the name lookup returned.
 */
package app.browser2;

import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import androidx.core.util.Pair;
import io.reactivex.rxjava3.functions.Consumer;

public class HandleResultConsumer implements Consumer {
	public final BrowserFragment browser;
	public HandleResultConsumer(BrowserFragment browser) {
		this.browser = browser;
	}
	@Override
	public final void accept(Object obj) {
		Pair pair = (Pair) obj;
		browser.restoreScript((ScriptEntry) pair.first, (ScriptMeta) pair.second);
	}
}
