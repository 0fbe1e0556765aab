package app.download.ui;

import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class DebugErrorConsumer implements Consumer {
	public static final DebugErrorConsumer INSTANCE = new DebugErrorConsumer();

	@Override
	public final void accept(Object o) {
		Throwable value = (Throwable) o;
		// Sends the throwable to Timber.e; non-Throwable input fails the cast.
		Timber.e(value);
	}
}
