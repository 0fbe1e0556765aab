package app.folder;

import java.util.Comparator;

/**
 * Uppercasing in the default locale makes the order ignore case. Null names throw.
 */
public final class NameComparator implements Comparator<String> {

	public static final NameComparator INSTANCE = new NameComparator();

	@Override
	public final int compare(String s1, String s2) {
		return f.a.a.i.a.h1(s1.toUpperCase(), "").compareTo(f.a.a.i.a.h1(s2.toUpperCase(), ""));
	}

}
