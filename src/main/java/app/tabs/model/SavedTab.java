/*
 * Wraps a bundle from WebTab.saveState, reading its URL and TITLE keys; WebTab keeps such a tab
 * unloaded until restore.
 */
package app.tabs.model;

import android.os.Bundle;

public class SavedTab implements UrlProvider {
    public final String url;
    public final String title;
    public final Bundle state;

    public SavedTab(Bundle state) {
        this.url = state.getString("URL", null);
        this.title = state.getString("TITLE", null);
        this.state = state;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
