package app.tabs2;

import core.base.common.function.Consumer;

/**
 * Stateless consumer that passes any Throwable to q.a.a.d.d; use INSTANCE rather than new copies.
 */
public final class ErrorLogger implements Consumer {
    @Override
    public final void accept(Object o) {
        Throwable e = (Throwable) o;
        q.a.a.d.d(e);
    }

    public static final ErrorLogger INSTANCE = new ErrorLogger();
}
