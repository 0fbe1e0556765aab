/*
 * Main-thread end of a save: a non-negative id is recorded with the position in the dialog's
 * resultArgs and the dialog is dismissed, while -1 leaves the dialog open.
 */
package app.bookmarks.dialog;

import io.reactivex.rxjava3.functions.Consumer;

public class SaveResultConsumer implements Consumer {

    public final BookmarkDialog owner;

    public SaveResultConsumer(BookmarkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        Integer result = (Integer) obj;
        if(result.intValue() >= 0) {
            owner.resultArgs.putInt("id", result);
            owner.resultArgs.putInt("position", owner.viewModel.position);
            owner.dismiss();
        }
    }
}
