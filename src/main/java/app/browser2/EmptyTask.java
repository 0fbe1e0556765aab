/*
 * A Runnable whose run method performs no work.
 */
package app.browser2;

public class EmptyTask implements Runnable {
	public EmptyTask(BrowserFragment browser) {
	}
	@Override
	public void run() {

	}
}
