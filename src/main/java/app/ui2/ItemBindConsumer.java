/*
 * Binds a favorite loaded by id into ResultFragment on the main thread: it becomes the edited
 * item, its title and URL fill the fields, and the icon for its host loads.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Consumer;

import app.config.HistoryItem;
import app.url.UrlUtils;

public class ItemBindConsumer implements Consumer {
    public final ResultFragment fragment;

    public ItemBindConsumer(ResultFragment frag) {
        fragment = frag;
    }

    @Override
    public final void accept(Object obj) {
        ResultFragment frag = fragment;
        HistoryItem item = (HistoryItem) obj;
        frag.item = item;
        String url = item.getUrl();
        frag.titleEdit.setText(item.getTitle());
        frag.urlEdit.setText(url);
        frag.loadIcon(UrlUtils.getHost(url));
    }

}
