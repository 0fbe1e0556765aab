package app.tabs2;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;
import java.util.List;

/**
 * Publishes the parsed map to owner.menuMap with setValue, so it must run on the main thread.
 */
public class MapObserver implements Consumer {
    @Override
    public final void accept(Object o) {
        TabViewModel owner = this.owner;
        HashMap<String, List<String>> map = (HashMap<String, List<String>>) o;
        owner.menuMap.setValue(map);
    }

    public final TabViewModel owner;

    public MapObserver(TabViewModel owner) {
        this.owner = owner;
    }
}
