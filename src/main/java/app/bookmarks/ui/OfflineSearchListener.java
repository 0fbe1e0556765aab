package app.bookmarks.ui;

public class OfflineSearchListener implements f.a.a.e.c_2 {
    public final OfflinePagesFragment presenter;

    public OfflineSearchListener(OfflinePagesFragment fragment) {
        this.presenter = fragment;
    }

    @Override
    public final void a(Object obj) {
        // obj must be a non-null CharSequence, or the cast or toString() throws.
        CharSequence charSequence = (CharSequence) obj;
        OfflinePageStore pageStore = this.presenter.pageStore;
        String query = charSequence.toString();
        Object[] logArgs = {query};
        q.a.a.b_2 log = q.a.a.d;
        log.a("search offline pages by: %s", logArgs);
        // An empty query loads all offline pages, any other one searches them.
        if (query != null && query.length() != 0) {
            // Search results go to OfflinePageSearchResultConsumer. Both branches send errors to
            // the shared OfflinePageErrorHandler.
            OfflinePageSearchTask searchTask = new OfflinePageSearchTask(pageStore, query);
            ((d.t) new f.a.a.f.d.d.a<>(searchTask).h(f.a.a.j.a.b).e(f.a.a.a.c.b_2.a()).i(c.m.a.a(pageStore))).d(new OfflinePageSearchResultConsumer(pageStore), OfflinePageErrorHandler.INSTANCE);
        } else {
            log.a("load offline pages");
            OfflinePageLoadTask loadTask = new OfflinePageLoadTask(pageStore);
            ((d.t) new f.a.a.f.d.d.a<>(loadTask).h(f.a.a.j.a.b).e(f.a.a.a.c.b_2.a()).i(c.m.a.a(pageStore))).d(new OfflinePageLoadResultConsumer(pageStore), OfflinePageErrorHandler.INSTANCE);
        }
    }
}
