package app.pageinfo;

import f.a.a.e.c_2;

/**
 * Shared error consumer for translation tasks; every item must be a Throwable or the cast fails.
 */
public final class ThrowableLogger implements c_2 {
    public static final ThrowableLogger INSTANCE = new ThrowableLogger();

    @Override
    public final void a(Object obj) {
        q.a.a.d.b((Throwable) obj);
    }
}
