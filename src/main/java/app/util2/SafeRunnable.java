package app.util2;

import timber.log.Timber;

/**
 * Exceptions from the wrapped task go to Timber.w and are not rethrown. Errors still propagate.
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
            Timber.w(e);
        }
    }
}
