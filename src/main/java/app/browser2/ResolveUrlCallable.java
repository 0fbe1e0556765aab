/*
 * Downloads the text at a URL, parses it as a script and pairs the parsed entry with the stored
 * metadata that has the same name. It returns null when parsing yields no entry, which makes the
 * Maybe in AsyncLoadTask complete empty.
 */
package app.browser2;

import java.util.concurrent.Callable;

import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import app.util.AppUtils;
import androidx.core.util.Pair;

public class ResolveUrlCallable implements Callable {
	public final BrowserFragment browser;
	public final String url;
	public ResolveUrlCallable(BrowserFragment browser, String url) {
		this.browser = browser;
		this.url = url;
	}

	@Override
	public final Object call() {
		String content = AppUtils.fetchUrlText(url);
		ScriptEntry entry = ScriptEntry.parse(content, url);
		if (entry == null) {
			return null;
		}
		// The data store comes from the shared session and is cast to ScriptDatabase, so any other
		// DataStore type would throw ClassCastException.
		DataStore dataStore = SessionHolder.getSession().dataStore;
		String name = entry.meta.name;
		ScriptMeta meta = ((ScriptDatabase) dataStore).findByName(name);
		return new Pair<>(entry, meta);
	}
}
