/*
 * Holds a BrowserFragment so it can be passed where a PipController context host or a
 * keyboard-resize listener is expected. It declares no methods itself.
 */
package app.browser2;

import app.player.control.PipController;

public class BrowserRefHolder implements PipController.ContextHost, app.ui.KeyboardResizer.KeyboardListener {
	public final BrowserFragment browser;
	public BrowserRefHolder(BrowserFragment browser) {
		this.browser = browser;
	}
}
