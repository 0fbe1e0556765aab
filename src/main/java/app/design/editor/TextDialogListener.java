/*
 * Positive-button callback of the logo dialogs. It passes its mode, true for the HTML dialog,
 * together with the result to StyleOptionsFragment.onTextDialogResult.
 */
package app.design.editor;

import android.view.View;

import app.dialog.DialogBuilder;

public class TextDialogListener implements DialogBuilder.ResultCallback {

	public final StyleOptionsFragment fragment;
	public final boolean replaceText;

	public TextDialogListener(StyleOptionsFragment fragment, boolean replaceText) {
		this.fragment = fragment;
		this.replaceText = replaceText;
	}

	@Override
	public final void onResult(View view, DialogBuilder.Result result) {
		fragment.onTextDialogResult(replaceText, result);
	}
}
