/*
 * Shared stateless Runnable that reloads the current session's script store; dataStore is cast to
 * ScriptDatabase, so any other type throws.
 */
package app.settings;

import app.browser2.SessionHolder;
import lib.core.data.script.ScriptDatabase;

public final class CacheFlushRunnable implements Runnable {

	public static final CacheFlushRunnable instance = new CacheFlushRunnable();
	
	@Override
	public final void run() {
		final app.script.ScriptManager sess = SessionHolder.getSession();
		final ScriptDatabase holder = (ScriptDatabase) sess.dataStore;
		holder.reload();
	}

}
