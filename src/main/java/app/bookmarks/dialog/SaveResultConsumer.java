package app.bookmarks.dialog;

/**
 * A negative result, from a failed update, is ignored. Only a stored id is recorded, together with
 * the page position.
 */
public class SaveResultConsumer implements f.a.a.e.c_2 {

    public final BookmarkDialog owner;

    public SaveResultConsumer(BookmarkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void a(Object obj) {
        BookmarkDialog owner = this.owner;
        Integer result = (Integer) obj;
        if(result.intValue() >= 0) {
            owner.resultArgs.putInt("id", result);
            owner.resultArgs.putInt("position", owner.viewModel.position);
            owner.Y0(false, false, false);
        }
    }
}
