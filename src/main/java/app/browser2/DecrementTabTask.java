/*
 * An Rx completion Action that moves the session's current index back by one. No bound is checked
 * here.
 */
package app.browser2;

import io.reactivex.rxjava3.functions.Action;

public class DecrementTabTask implements Action {
	public DecrementTabTask(BlockerSession tab) {
		this.tab_ = tab;
	}
	@Override
	public final void run() {
		tab_.setCurrentIndex(tab_.getCurrentIndex() - 1);
	}
	public final BlockerSession tab_;
}
