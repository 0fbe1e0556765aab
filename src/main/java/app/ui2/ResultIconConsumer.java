/*
 * Takes the Optional host from ImageSaveFunction on the main thread and reloads the fragment's
 * icon for it. An empty Optional, meaning no icon was saved, changes nothing.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Consumer;

import app.intent.contract.Optional;

public class ResultIconConsumer implements Consumer {
    public final ResultFragment fragment;

    public ResultIconConsumer(ResultFragment frag) {
        fragment = frag;
    }

    @Override
    public final void accept(Object obj) {
        ResultFragment frag = fragment;
        Optional host = (Optional) obj;
        if (host.isPresent()) {
            frag.loadIcon((String) host.get());
        }
    }

}
