package app.download.ui;

public final class NonNegativeFilter implements f.a.a.e.e_2 {
	public static final NonNegativeFilter INSTANCE = new NonNegativeFilter();

	@Override
	public final boolean a(Object o) {
		Integer value = (Integer) o;
		// Zero passes. A null value throws on unboxing.
		return value >= 0;
	}
}
