/*
 * Rx map step that performs one bookmark save on the io thread and turns an EditRequest into the
 * resulting id for SaveResultConsumer.
 */
package app.bookmarks.dialog;

import app.config.HistoryItem;
import app.settings.store.DefaultFlags;

import io.reactivex.rxjava3.functions.Function;

public class SaveMapper implements Function {

    public final BookmarkDialog owner;

    public SaveMapper(BookmarkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object obj) {
        BookmarkViewModel.EditRequest editRequest = (BookmarkViewModel.EditRequest) obj;
        // With the save flag set, the entry is also passed to saveFavorite and DefaultFlags flag 1
        // is turned on before the add or update.
        if(editRequest.save) {
            owner.bookmarks.saveFavorite(new HistoryItem(editRequest.title, editRequest.url));
            DefaultFlags.getInstance().setFlag(1, true);
        }
        // new bookmarks are added, existing ones updated; -1 when the update fails
        return editRequest.id == -1 ? Integer.valueOf(owner.bookmarks.add(HistoryItem.create(editRequest.title, editRequest.url, editRequest.folder))) : owner.bookmarks.update(editRequest.id, editRequest.title, editRequest.url, editRequest.folder) ? Integer.valueOf(editRequest.id) : -1;
    }
}
