/*
 * Writes the parsed script on the IO thread and returns an Integer. With a stored meta it updates
 * that row and returns its id, or 0 if the update fails. Without one it returns whatever
 * insertEntry gives. ScriptSaveConsumer treats 0 as failure.
 */
package app.script;

import java.util.concurrent.Callable;

import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;

public class ScriptSaveTask implements Callable
{
	public final ScriptEditorFragment fragment;
	public final ScriptMeta script;
	public final ScriptEntry meta;

	public ScriptSaveTask(
			ScriptEditorFragment fragment,
			ScriptMeta script,
			ScriptEntry meta
	) {
		this.fragment = fragment;
		this.script = script;
		this.meta = meta;
	}

	@Override public final Object call() {
		ScriptEditorFragment fragment = this.fragment;
		ScriptMeta script = this.script;
		ScriptEntry meta = this.meta;

		int scriptId;

		if (script != null) {
			DataStore repository = fragment.repository;
			int id = script.id;
			boolean success = ((ScriptDatabase) repository).updateEntry(id, meta);
			scriptId = success ? script.id : 0;
		} else {
			scriptId = ((ScriptDatabase) fragment.repository).insertEntry(meta);
		}

		return scriptId;
	}
}
