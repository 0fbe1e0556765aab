package app.download.ui;

public final class DebugErrorConsumer implements f.a.a.e.c_2 {
	public static final DebugErrorConsumer INSTANCE = new DebugErrorConsumer();

	@Override
	public final void a(Object o) {
		Throwable value = (Throwable) o;
		// Sends the throwable to q.a.a.d.d; non-Throwable input fails the cast.
		q.a.a.d.d(value);
	}
}
