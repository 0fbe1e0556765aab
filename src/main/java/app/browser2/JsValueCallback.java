/*
 * Takes the JSON-encoded string that a WebView script evaluation returns and unwraps it into plain
 * JSON. JsonMapParser parses it on the IO scheduler, MapObserver receives the result on the main
 * thread, and errors go to LogErrorAction. The subscription is bound to the tab view model through
 * AutoDispose.
 */
package app.browser2;

import android.webkit.ValueCallback;

import app.tabs2.JsonMapParser;
import app.tabs2.LogErrorAction;
import app.tabs2.MapObserver;
import app.tabs2.TabHostFragment;
import app.tabs2.TabViewModel;
import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class JsValueCallback implements ValueCallback {
	public final TabHostFragment page;
	public JsValueCallback(BrowserFragment browser, TabHostFragment page) {
		this.page = page;
	}
	@Override
	public final void onReceiveValue(Object o1) {
		String json = (String) o1;
		// The literal text null means the script produced no value, so nothing is parsed.
		if (!"null".equals(json)) {
			if (json.length() >= 2) {
				// Strips the outer quotes and unescapes inner quotes, so "{\"a\":1}" becomes
				// {"a":1}. Only escaped quotes are changed, and strings shorter than two
				// characters are parsed as they are.
				json = json.substring(1, json.length() - 1);
				json = json.replace("\\\"", "\"");
			}
			TabViewModel viewModel = page.viewModel;
			JsonMapParser source = new JsonMapParser(viewModel, json);
			((SingleSubscribeProxy) Single.fromCallable(source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AutoDispose.autoDisposable(viewModel)))
					.subscribe(new MapObserver(viewModel), LogErrorAction.INSTANCE);
		}
	}
}
