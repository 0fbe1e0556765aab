/*
 * Receives the saved id on the main thread. A zero id, ScriptSaveTask's failure value, leaves the
 * editor open. Any other id is stored, posted to the list under RESULT_KEY, and the editor is
 * closed with a back press.
 */
package app.script;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.functions.Consumer;

public class ScriptSaveConsumer implements Consumer
{
	public final ScriptEditorFragment fragment;

	public ScriptSaveConsumer(ScriptEditorFragment fragment) {
		this.fragment = fragment;
	}

	@Override public final void accept(Object object) {
		ScriptEditorFragment fragment = this.fragment;
		Integer id = (Integer) object;

		if (id.intValue() != 0) {
			fragment.scriptId = id;

			FragmentManager manager = fragment.getParentFragmentManager();
			Bundle result = new Bundle();
			result.putInt("id", fragment.scriptId);
			manager.setFragmentResult(ScriptEditorFragment.RESULT_KEY, result);

			fragment.requireActivity().onBackPressed();
		}
	}
}
