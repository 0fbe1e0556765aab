package app.download.ui;

public final class InfoErrorConsumer implements f.a.a.e.c_2 {
	public static final InfoErrorConsumer INSTANCE = new InfoErrorConsumer();

	@Override
	public final void a(Object o) {
		Throwable value = (Throwable) o;
		// Sends the throwable to q.a.a.d.i, unlike DebugErrorConsumer, which uses q.a.a.d.d.
		q.a.a.d.i(value);
	}
}
