/*
 * Reacts to each search text it receives by reading offline pages from the fragment's pageStore
 * off the main thread. A non-empty query runs an ItemFetchTask whose result goes to
 * ListRefreshCallback, and an empty one runs a ResolveTask whose result goes to
 * ListUpdateCallback. Both run on the io scheduler, deliver on the Android main thread, end with
 * pageStore's AutoDispose scope and send errors to ErrorLogger.INSTANCE.
 */
package app.bookmarks.ui;

import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import timber.log.Timber;

public class OfflineSearchListener implements Consumer {
    public final OfflinePagesFragment presenter;

    public OfflineSearchListener(OfflinePagesFragment fragment) {
        this.presenter = fragment;
    }

    @Override
    public final void accept(Object obj) {
        // The received value must be a CharSequence, or this cast throws.
        CharSequence charSequence = (CharSequence) obj;
        RemovableItemViewModel pageStore = this.presenter.pageStore;
        String query = charSequence.toString();
        Object[] logArgs = {query};
        Timber.Tree log = Timber.asTree();
        log.d("search offline pages by: %s", logArgs);
        // An empty query loads all offline pages, any other one searches them.
        if (query != null && query.length() != 0) {
            ItemFetchTask searchTask = new ItemFetchTask(pageStore, query);
            ((SingleSubscribeProxy) Single.fromCallable(searchTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AutoDispose.autoDisposable(pageStore))).subscribe(new ListRefreshCallback(pageStore), ErrorLogger.INSTANCE);
        } else {
            log.d("load offline pages");
            ResolveTask loadTask = new ResolveTask(pageStore);
            ((SingleSubscribeProxy) Single.fromCallable(loadTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AutoDispose.autoDisposable(pageStore))).subscribe(new ListUpdateCallback(pageStore), ErrorLogger.INSTANCE);
        }
    }
}
