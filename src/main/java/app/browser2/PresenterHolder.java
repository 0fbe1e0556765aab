/*
 * A download dialog listener that holds the BrowserFragment and declares no methods of its own.
 */
package app.browser2;

import app.download3.DownloadDialog;

public class PresenterHolder implements DownloadDialog.DownloadListener2 {
    public final BrowserFragment presenter;
    
    public PresenterHolder(BrowserFragment presenter) {
        this.presenter = presenter;
    }
}
