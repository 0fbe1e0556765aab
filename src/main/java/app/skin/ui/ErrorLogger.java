package app.skin.ui;

import f.a.a.e.c_2;

/**
 * Shared error callback for the skin load chain; the cast below fails on anything that is not a
 * Throwable.
 */
public final class ErrorLogger implements c_2 {
    public static final ErrorLogger INSTANCE = new ErrorLogger();
    
    @Override
    public final void a(final Object o) {
        final Throwable t = (Throwable)o;
        q.a.a.d.i(t);
    }
}
