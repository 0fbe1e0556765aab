/*
 * Orders strings by comparing their upper-cased forms after AppUtils.toPinyin conversion, with an
 * empty string as the second argument.
 */
package app.folder;

import java.util.Comparator;
import app.util.AppUtils;

public final class NameComparator implements Comparator<String> {

	public static final NameComparator INSTANCE = new NameComparator();

	@Override
	public final int compare(String s1, String s2) {
		return AppUtils.toPinyin(s1.toUpperCase(), "").compareTo(AppUtils.toPinyin(s2.toUpperCase(), ""));
	}

}
