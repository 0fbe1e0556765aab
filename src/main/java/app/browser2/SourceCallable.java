/*
 * A Callable that returns whatever the given TabStore loads, reading it only when called.
 */
package app.browser2;

import java.util.concurrent.Callable;

import app.tabs.TabState;
import app.tabs.TabStore;

public class SourceCallable implements Callable<TabState> {
    public final TabStore source;

    public SourceCallable(BlockerSession session, TabStore source) {
        this.source = source;
    }

    @Override
    public final TabState call() throws Exception {
        return source.load();
    }
}
