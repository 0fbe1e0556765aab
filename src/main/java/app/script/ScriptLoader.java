package app.script;

import java.util.concurrent.Callable;

import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;

public class ScriptLoader implements Callable
{
	public final ScriptEditorFragment fragment;

	public ScriptLoader(ScriptEditorFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Reads scriptId when called, not when built, so it uses the id that onViewCreated stored
	 * before subscribing.
	 */
	@Override public final Object call() {
		ScriptEditorFragment fragment = this.fragment;

		DataStore repository = fragment.repository;
		int scriptId = fragment.scriptId;

		return ((ScriptDatabase) repository).findContent(scriptId);
	}
}
