/*
 * Runnable that calls showResult on the given PostSender with the index fixed at construction.
 */
package app.util2;

public class IndexedRunnable implements Runnable {
    public final PostSender target;
    public final int index;

    public IndexedRunnable(PostSender target, int i) {
        this.target = target;
        this.index = i;
    }

    @Override
    public final void run() {
        target.showResult(index);
    }
}
