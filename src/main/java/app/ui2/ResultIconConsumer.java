package app.ui2;

import lib.core.ui.contract.OptionalValue;

/**
 * Reloads the icon for the host returned by ImageSaveFunction. An empty value means copy or rename
 * failed, so the icon stays as it is.
 */
public class ResultIconConsumer implements f.a.a.e.c_2 {
    public final ResultFragment fragment;

    public ResultIconConsumer(ResultFragment frag) {
        fragment = frag;
    }

    @Override
    public final void a(Object obj) {
        ResultFragment frag = fragment;
        OptionalValue h = (OptionalValue) obj;
        if (h.isPresent()) {
            frag.loadIcon((String) h.get());
        }
    }

}
