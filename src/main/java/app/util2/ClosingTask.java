/*
 * Runnable singleton that, when run, flushes the bookmark store returned by
 * PageHtml.getBookmarkStore.
 */
package app.util2;

import app.net.PageHtml;

public final class ClosingTask implements Runnable {
    public static final ClosingTask instance = new ClosingTask();

    public final void run() {
        PageHtml.getBookmarkStore().flush();
    }
}
