/*
 * Confirms a delete from the script list: it keeps the script and list position chosen when the
 * dialog opened. It is set only as the OK button's callback, and it passes both to deleteScript.
 */
package app.script;

import android.view.View;

import app.script.model.ScriptMeta;
import app.dialog.DialogBuilder;

public class DeleteConfirmListener implements DialogBuilder.ResultCallback
{
	public final ScriptListFragment fragment;
	public final ScriptMeta script;
	public final int position;

	public DeleteConfirmListener(
			ScriptListFragment fragment,
			ScriptMeta script,
			int position
	) {
		this.fragment = fragment;
		this.script = script;
		this.position = position;
	}

	@Override public final void onResult(View view, DialogBuilder.Result result) {
		fragment.deleteScript(script, position);
	}
}
