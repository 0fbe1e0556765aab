/*
 * Unpacks a (ScriptEntry, ScriptMeta) pair and passes both parts to BrowserFragment.restoreScript,
 * just as HandleResultConsumer does. A value that is not a Pair throws ClassCastException.
 */
package app.browser2;

import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import androidx.core.util.Pair;
import io.reactivex.rxjava3.functions.Consumer;

public class PairResultConsumer implements Consumer {

	public final BrowserFragment browser;

	public PairResultConsumer(BrowserFragment browser) {
        this.browser = browser;
	}

	@Override
	public final void accept(Object obj) {
		Pair pair = (Pair) obj;
		browser.restoreScript((ScriptEntry) pair.first, (ScriptMeta) pair.second);
	}
}
