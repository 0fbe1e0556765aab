/*
 * Puts the code that ScriptLoader read into the editor's code field on the main thread, replacing
 * whatever text it held.
 */
package app.script;

import io.reactivex.rxjava3.functions.Consumer;

public class ScriptTextSetter implements Consumer
{
	public final ScriptEditorFragment editor;

	public ScriptTextSetter(ScriptEditorFragment editor) {
		this.editor = editor;
	}

	@Override public final void accept(Object object) {
		ScriptEditorFragment editor = this.editor;
		final String code = (String) object;

		editor.codeInput.setText(code);
	}
}
