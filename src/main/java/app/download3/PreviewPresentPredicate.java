package app.download3;

/**
 * Keeps only those pairs whose ItemIcon carries a preview drawable.
 */
public final class PreviewPresentPredicate implements f.a.a.e.e_2 {

    public static final PreviewPresentPredicate INSTANCE = new PreviewPresentPredicate();

    @Override
    public final boolean a(Object pair) {
        return ((ItemIcon) ((c.e.i.c_2) pair).b).icon != null;
    }

}
