/*
 * Per-tab load flags, a synchronized list of collected ParsedUrl entries, and two state numbers
 * compared to detect change.
 */
package app.cache;

import app.config.ParsedUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadState {
    public boolean failed = false;
    public boolean loaded = false;
    public final List<ParsedUrl> pending = Collections.synchronizedList(new ArrayList<>());
    public int lastState = -1;
    public int currentState = -1;

    public boolean hasChanged() {
        return this.currentState != this.lastState || this.pending.isEmpty();
    }

    /**
     * True when the states differ, nothing is pending, a failure was recorded, or loading has not
     * finished.
     */
    public boolean shouldReload() {
        return hasChanged() || this.failed || !this.loaded;
    }
}
