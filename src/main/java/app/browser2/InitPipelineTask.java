/*
 * Loads the saved tab state off the main thread and re-adds its tabs to the browser one at a time.
 * SourceCallable reads the tab store on the IO scheduler, and UnfinishedFilter drops an empty
 * state. ResultFieldExtractor then flattens the state into its tab list, and each tab reaches
 * TabUpdateConsumer on the main thread. On completion DecrementTabTask moves the current index
 * back by one, and errors go to ErrorConsumer. AutoDispose ties the subscription to the browser's
 * lifecycle owner.
 */
package app.browser2;

import app.home.ErrorConsumer;
import app.tabs.TabStore;
import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class InitPipelineTask implements Runnable {
	public final BlockerSession tab;
	public InitPipelineTask(BlockerSession tab) {
		this.tab = tab;
	}

	@Override
	public final void run() {
		TabStore tabStore = tab.tabStore;
		SourceCallable callable = new SourceCallable(tab, tabStore);
		Single source = Single.fromCallable(callable);
		UnfinishedFilter unfinishedFilter = UnfinishedFilter.INSTANCE;
		// An empty TabState makes this Maybe complete without a value. No tab is added, but the
		// completion action still runs and lowers the index.
		Maybe filtered = source.filter(unfinishedFilter);
		ResultFieldExtractor resultFieldExtractor = ResultFieldExtractor.INSTANCE;
		((ObservableSubscribeProxy) filtered.flattenAsObservable(resultFieldExtractor).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(tab.browser.getLifecycleOwner()))))
				.subscribe(new TabUpdateConsumer(tab), ErrorConsumer.INSTANCE, new DecrementTabTask(tab));
	}
}
