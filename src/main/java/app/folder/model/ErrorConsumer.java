package app.folder.model;

public final class ErrorConsumer implements f.a.a.e.c_2 {

    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    /**
     * Hands the value to q.a.a.d.i; anything other than a Throwable fails the cast.
     */
    @Override
    public final void a(final Object e) {
        q.a.a.d.i((Throwable) e);
    }
}
