/*
 * The error object is never read; only the DialogBuilder passed to the constructor is used, and
 * its dismiss() runs for any value.
 */
package app.settings;

import app.dialog.DialogBuilder;

import io.reactivex.rxjava3.functions.Consumer;

// Dismisses the dialog when an error arrives.
public class ErrorConsumer implements Consumer { 
	public final DialogBuilder callback;

	public ErrorConsumer(LogViewFragment fragment, DialogBuilder builder) {
		super();
		this.callback = builder;
	}
	
	@Override
	public final void accept(Object error) {
		callback.dismiss();
	}

}
