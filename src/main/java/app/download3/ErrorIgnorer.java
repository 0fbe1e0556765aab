package app.download3;

// Errors from loading previews are ignored
public final class ErrorIgnorer implements f.a.a.e.c_2 {
	public static final ErrorIgnorer INSTANCE = new ErrorIgnorer();
	
	/**
	 * The error is dropped; the cached entry keeps no icon, so the tinted resource stays shown.
	 */
	@Override public final void a(Object result) {
		final Throwable error = (Throwable) result;
	}
}
