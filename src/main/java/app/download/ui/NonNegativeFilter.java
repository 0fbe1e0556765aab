/*
 * Rx predicate that passes Integer values of zero or more; a null input fails when it is unboxed.
 */
package app.download.ui;

import io.reactivex.rxjava3.functions.Predicate;

public final class NonNegativeFilter implements Predicate {
	public static final NonNegativeFilter INSTANCE = new NonNegativeFilter();

	@Override
	public final boolean test(Object o) {
		Integer value = (Integer) o;
		return value >= 0;
	}
}
