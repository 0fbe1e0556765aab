package app.download.ui;

import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class InfoErrorConsumer implements Consumer {
	public static final InfoErrorConsumer INSTANCE = new InfoErrorConsumer();

	@Override
	public final void accept(Object o) {
		Throwable value = (Throwable) o;
		// Sends the throwable to Timber.w, unlike DebugErrorConsumer, which uses Timber.e.
		Timber.w(value);
	}
}
