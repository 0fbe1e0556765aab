/*
 * An item click listener that captures the arguments for opening a URL at construction. On a click
 * it calls openTab with them plus the clicked row's id. The clicked position is not passed on, so
 * the captured index is what reaches openTab.
 */
package app.browser2;

import android.view.View;
import android.widget.AdapterView;

public class TabItemClickListener2 implements AdapterView.OnItemClickListener {
    public final String title;
    public final String url;
    public final int flags;
    public final BrowserFragment presenter;
    public final int index;
    public final int type;
    public final String referer;
    
    public TabItemClickListener2(BrowserFragment presenter, String url, String title, int flags, int index, int type, String referer) {
        this.presenter = presenter;
        this.url = url;
        this.title = title;
        this.flags = flags;
        this.index = index;
        this.type = type;
        this.referer = referer;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        presenter.openTab(url, title, flags, index, type, referer, id);
    }
}
