/*
 * When run, writes the captured boolean into the session's flag field and changes nothing else.
 */
package app.browser2;

public class TabFlagUpdater implements Runnable {
	public final BlockerSession tab;
	public final boolean flag;
	public TabFlagUpdater(BlockerSession tab, boolean flag) {
		this.tab = tab;
		this.flag = flag;
	}
	@Override
	public final void run() {
		tab.flag = flag;
	}
}
