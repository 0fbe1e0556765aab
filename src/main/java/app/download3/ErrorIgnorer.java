/*
 * The accept method casts its argument to Throwable and drops it; the single stateless INSTANCE
 * serves as the error handler.
 */
package app.download3;

import io.reactivex.rxjava3.functions.Consumer;

// Errors from loading previews are ignored
public final class ErrorIgnorer implements Consumer {
	public static final ErrorIgnorer INSTANCE = new ErrorIgnorer();
	
	@Override public final void accept(Object result) {
		final Throwable error = (Throwable) result;
	}
}
