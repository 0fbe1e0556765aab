/*
 * Starts four daemon threads once, when INSTANCE is created. Each thread loops, taking Runnables
 * from the shared unbounded queue and running them, so callers only add tasks to queue.
 */
package app.browser.worker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the scripts' asynchronous GM_xmlhttpRequest calls: tasks put on queue are taken by a few
 * background threads.
 */
public final class XhrExecutor {
    public static final XhrExecutor INSTANCE = new XhrExecutor();

    public final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    private XhrExecutor() {
        for (int i = 0; i < 4; i++) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // take waits while the queue is empty. An interrupt ends that thread,
                            // while a RuntimeException from a task is printed and the loop goes
                            // on.
                            queue.take().run();
                        } catch (InterruptedException e) {
                            return;
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "xhr-" + i);
            thread.setDaemon(true);
            thread.start();
        }
    }
}
