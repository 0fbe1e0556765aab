/*
 * A single shared Runnable, reached through INSTANCE, whose run reads BrowserFragment.DEFAULT_ID
 * and returns.
 */
package app.browser2;

public final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE;
    
    static {
        INSTANCE = new NoOpRunnable();
    }
    
    @Override
    public final void run() {
        int id = BrowserFragment.DEFAULT_ID;
    }
}
