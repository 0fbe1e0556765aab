package app.home;

import f.a.a.e.c_2;

/**
 * Stateless shared instance; the argument must be a Throwable, otherwise the cast fails.
 */
public final class ErrorConsumer implements c_2 {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    @Override
    public final void a(final Object e) {
        // 记录日志
        q.a.a.d.d((Throwable) e);
    }
}
