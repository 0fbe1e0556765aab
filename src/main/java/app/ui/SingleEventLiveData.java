package app.ui;

import c.j.l_2;
import c.j.r;
import c.j.s;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleEventLiveData<T> extends r<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void f(final l_2 owner, final s<? super T> observer) {
        if (e()) {
            q.a.a.d.h("Multiple observers registered but only one will be notified of changes.");
        }

        // Forward a value only once, while it is pending
        super.f(owner, new s<T>() {
            @Override
            public final void a(T t) {
                // compareAndSet clears the flag while delivering, so each value set through k
                // reaches the observer at most once.
                if (pending.compareAndSet(true, false)) {
                    observer.a(t);
                }
            }
        });
    }

    @Override
    public void k(T t) {
        // The flag must be set before dispatch, or the wrapper would drop the value.
        pending.set(true);
        super.k(t);
    }
}
