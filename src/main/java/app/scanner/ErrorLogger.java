package app.scanner;

import f.a.a.e.c_2;

/**
 * Error consumer for the gallery scan chain. It assumes every value it receives is a Throwable.
 */
public final class ErrorLogger implements c_2 {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void a(Object e) {
        q.a.a.d.d((Throwable) e);
    }
}
