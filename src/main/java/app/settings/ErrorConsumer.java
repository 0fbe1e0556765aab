package app.settings;

import app.dialog.DialogBuilder;

// Dismisses the dialog when an error arrives.
public class ErrorConsumer implements f.a.a.e.c_2 { 
	public final DialogBuilder callback;

	/**
	 * The fragment argument is not kept; only the builder is used.
	 */
	public ErrorConsumer(LogViewFragment fragment, DialogBuilder builder) {
		super();
		this.callback = builder;
	}
	
	@Override
	public final void a(Object error) {
		callback.dismiss();
	}

}
