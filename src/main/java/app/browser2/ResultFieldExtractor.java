/*
 * Rx mapping function that returns a TabState's tabs list, which InitPipelineTask flattens into
 * one emission per tab. It holds no state, so the single INSTANCE is shared.
 */
package app.browser2;

import app.tabs.TabState;
import io.reactivex.rxjava3.functions.Function;

public final class ResultFieldExtractor implements Function {
	public ResultFieldExtractor() {
	}

	@Override
	public final Object apply(Object obj) {
		return ((TabState) obj).tabs;
	}
	public static final ResultFieldExtractor INSTANCE = new ResultFieldExtractor();
}
