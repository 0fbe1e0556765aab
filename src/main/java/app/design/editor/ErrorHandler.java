package app.design.editor;

/**
 * Holds no state, so one shared instance serves every subscription. Its input must be a Throwable.
 */
public final class ErrorHandler implements f.a.a.e.c_2 {

    public static final ErrorHandler INSTANCE = new ErrorHandler();

    @Override
    public final void a(Object o) {
        Throwable e = (Throwable) o;
        q.a.a.d.d(e);
    }
}
