/*
 * Predicate that passes only non-empty TabState values, so InitPipelineTask adds no tabs when the
 * saved state is empty.
 */
package app.browser2;

import app.tabs.TabState;
import io.reactivex.rxjava3.functions.Predicate;

public final class UnfinishedFilter implements Predicate {
	public UnfinishedFilter() {
	}
	@Override
	public final boolean test(Object obj) {
		return !((TabState) obj).isEmpty();
	}
	public static final UnfinishedFilter INSTANCE = new UnfinishedFilter();
}
