package app.tabs2;

/**
 * Stateless error callback, shared through INSTANCE.
 */
public final class LogErrorAction implements f.a.a.e.c_2 {

    public static final LogErrorAction INSTANCE = new LogErrorAction();

    @Override
    public final void a(Object o) {
        // Any argument that is not a Throwable throws ClassCastException here.
        final Throwable throwable = (Throwable) o;
        q.a.a.d.i(throwable);
    }
}
