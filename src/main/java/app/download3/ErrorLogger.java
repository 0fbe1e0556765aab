package app.download3;

/**
 * Expects a Throwable. Any other argument throws ClassCastException.
 */
public final class ErrorLogger implements f.a.a.e.c_2 {

    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void a(Object o) {
        Throwable throwable = (Throwable) o;
        q.a.a.d.d(throwable);
    }

}
