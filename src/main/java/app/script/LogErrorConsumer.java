/*
 * Shared error handler for the Rx subscriptions here; it casts the value to Throwable and logs it.
 */
package app.script;

import io.reactivex.rxjava3.functions.Consumer;

import timber.log.Timber;

public final class LogErrorConsumer implements Consumer
{
	public static final LogErrorConsumer INSTANCE = new LogErrorConsumer();

	@Override public final void accept(Object object) {
		Throwable error = (Throwable) object;
		Timber.e(error);
	}
}
