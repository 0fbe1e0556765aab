package app.log;

public final class ErrorLogger implements f.a.a.e.c_2 {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void a(Object o) {
        // Non-Throwable input fails this cast. The throwable only goes to q.a.a.d.d, with no
        // report.
        Throwable value = (Throwable) o;
        q.a.a.d.d(value);
    }
}
