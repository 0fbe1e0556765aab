/*
 * Rx mapping function that returns a UrlProvider's URL. It holds no state, so the single INSTANCE
 * is shared.
 */
package app.browser2;

import app.tabs.model.UrlProvider;
import io.reactivex.rxjava3.functions.Function;

public final class ValueExtractor implements Function {
	public ValueExtractor() {
	}

	@Override
	public final Object apply(Object obj) {
		return ((UrlProvider) obj).getUrl();
	}
	public static final ValueExtractor INSTANCE = new ValueExtractor();
}
