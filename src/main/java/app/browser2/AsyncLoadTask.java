/*
 * Fetches the text at a URL, parses it as a script and looks up a stored script with the same
 * name, all on the IO scheduler. The resulting pair reaches HandleResultConsumer on the main
 * thread, and failures go to ErrorConsumer.
 */
package app.browser2;

import app.home.ErrorConsumer;
import app.util.AppUtils;
import autodispose2.MaybeSubscribeProxy;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AsyncLoadTask implements Runnable {
	public final BrowserFragment browser;
	public final String url;
	public AsyncLoadTask(BrowserFragment browser, String url) {
		this.browser = browser;
		this.url = url;
	}

	@Override
	public final void run() {
		// ResolveUrlCallable returns null when parsing yields no entry. Maybe.fromCallable then
		// completes empty, so neither consumer runs and nothing is restored.
		ResolveUrlCallable callable = new ResolveUrlCallable(browser, url);
		((MaybeSubscribeProxy) Maybe.fromCallable(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AppUtils.awaitResult(browser.getLifecycleOwner())))
				.subscribe(new HandleResultConsumer(browser), ErrorConsumer.INSTANCE);
	}
}
