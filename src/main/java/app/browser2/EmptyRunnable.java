/*
 * A single shared Runnable, reached through INSTANCE, whose run reads BrowserFragment.DEFAULT_ID
 * and returns.
 */
package app.browser2;

public final class EmptyRunnable implements Runnable {
    public static final EmptyRunnable INSTANCE;
    
    static {
        INSTANCE = new EmptyRunnable();
    }
    
    @Override
    public final void run() {
        int id = BrowserFragment.DEFAULT_ID;
    }
}
