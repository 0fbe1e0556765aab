/*
 * Stores a downloaded script on a background thread. It parses the pattern and fetches
 * dependencies, then inserts or updates the row and reads back the saved meta. The meta comes back
 * in an Optional, which is empty if any step fails.
 */
package app.script;

import java.util.concurrent.Callable;

import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import app.script.model.ScriptPattern;
import app.intent.contract.Optional;

import timber.log.Timber;

public class DownloadTask implements Callable
{
	public final ScriptListFragment fragment;
	public final ScriptEntry meta;
	public final int index;

	public DownloadTask(ScriptListFragment fragment, ScriptEntry meta, int index) {
		this.fragment = fragment;
		this.meta = meta;
		this.index = index;
	}

	@Override public final Object call() {
		ScriptListFragment fragment = this.fragment;
		ScriptEntry meta = this.meta;
		final int index = this.index;

		ScriptMeta result = null;

		ScriptDatabase database = (ScriptDatabase) fragment.repository;
		ScriptPattern p = ScriptPattern.fromContent(meta.content);
		boolean ok = p != null && database.downloadDependencies(p);
		Timber.d("download dependencies: %s", ok);
		// An index of zero or below means a new row, while one above zero is the row to overwrite,
		// as updateScript picks it. A failed update becomes 0, so the lookup below is skipped.
		int id = index;

		if (ok) {
			if (id <= 0) {
				id = ((ScriptDatabase) fragment.repository).insertEntry(meta);
			} else {
				boolean success = ((ScriptDatabase) fragment.repository).updateEntry(id, meta);
				id = success ? id : 0;
			}

			if (id > 0) {
				result = ((ScriptDatabase) fragment.repository).findMeta(id);
			}
		}

		return Optional.ofNullable(result);
	}
}
