/*
 * OK callback of the missing-header dialog; it prepends the header template to the code without
 * saving anything.
 */
package app.script;

import android.view.View;

import app.dialog.DialogBuilder;

public class TemplateInsertListener implements DialogBuilder.ResultCallback
{
	public final ScriptEditorFragment fragment;

	public TemplateInsertListener(ScriptEditorFragment fragment) {
		this.fragment = fragment;
	}

	@Override public final void onResult(View view, DialogBuilder.Result result) {
		fragment.insertHeader();
	}
}
