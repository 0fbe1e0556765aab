package app.ui2;

/**
 * Looks up an existing item by url on the background scheduler. ResultBindConsumer binds it.
 */
public class SearchFunction implements f.a.a.e.d_2 {
    public final ResultFragment fragment;

    public SearchFunction(ResultFragment frag) {
        fragment = frag;
    }

    @Override
    public final Object apply(Object obj) {
        ResultFragment frag = fragment;
        String str = (String) obj;
        return frag.repository.findByUrl(str);
    }

}
