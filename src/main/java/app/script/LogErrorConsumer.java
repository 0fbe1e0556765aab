package app.script;

/**
 * Error handler shared by every async chain in this package. It holds no state, so the single
 * INSTANCE is reused.
 */
public final class LogErrorConsumer implements f.a.a.e.c_2
{
	public static final LogErrorConsumer INSTANCE = new LogErrorConsumer();

	@Override public final void a(Object object) {
		Throwable error = (Throwable) object;
		q.a.a.d.d(error);
	}
}
