/*
 * Runnable whose run does nothing; the fragment argument is not kept.
 */
package app.pageinfo;

public class EmptyRunnable implements Runnable {
    public EmptyRunnable(TabPanelFragment fragment) {
    }

    @Override
    public final void run() {
    }
}
