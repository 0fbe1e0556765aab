/*
 * Carries the tabs to restore or save plus the selected index; a null or empty tab list counts as
 * empty.
 */
package app.tabs;

import java.util.List;

import app.tabs.model.UrlProvider;

public class TabState {

    public List<UrlProvider> tabs = null;

    public int selectedIndex = 0;

    public boolean isEmpty() {
        return tabs == null || tabs.isEmpty();
    }
}
