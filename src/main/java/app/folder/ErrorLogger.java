package app.folder;

/**
 * A single shared, stateless instance. The argument is cast, so anything other than a Throwable
 * throws ClassCastException.
 */
public final class ErrorLogger implements f.a.a.e.c_2 {

    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void a(Object error) {
        Throwable throwable = (Throwable) error;
        q.a.a.d.d(throwable);
    }

}
