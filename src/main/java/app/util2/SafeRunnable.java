package app.util2;

/**
 * Exceptions from the wrapped task go to q.a.a.d.i and are not rethrown. Errors still propagate.
 */
public class SafeRunnable implements Runnable {
    public final Runnable runnable;

    public SafeRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public final void run() {
        Runnable runnable = this.runnable;
        try {
            runnable.run();
        } catch (Exception e) {
            q.a.a.d.i(e);
        }
    }
}
