/*
 * Returns a snapshot of the fragment's repository each time it is called, casting the repository
 * to ScriptDatabase.
 */
package app.script;

import lib.core.data.script.ScriptDatabase;

import java.util.concurrent.Callable;

public class SnapshotLoader implements Callable {
    @Override
    public final Object call() {
        return ((ScriptDatabase) owner.repository).snapshot();
    }

    public final ScriptListFragment owner;

    public SnapshotLoader(ScriptListFragment owner) {
        this.owner = owner;
    }
}
