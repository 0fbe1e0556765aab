package app.script;

public class ScriptTextSetter implements f.a.a.e.c_2
{
	public final ScriptEditorFragment editor;

	public ScriptTextSetter(ScriptEditorFragment editor) {
		this.editor = editor;
	}

	/**
	 * Result handler for ScriptLoader. The loaded code replaces whatever the code field holds.
	 */
	@Override public final void a(Object object) {
		ScriptEditorFragment editor = this.editor;
		final String code = (String) object;

		editor.codeInput.setText(code);
	}
}
