/*
 * Fetches the text at the URL in key and parses it into a ScriptEntry, with the URL passed as
 * well. It then pairs the entry with the stored script of the same name. The task returns null
 * when parsing yields nothing.
 */
package app.script;

import androidx.core.util.Pair;

import app.util.AppUtils;
import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;

import java.util.Objects;
import java.util.concurrent.Callable;

public class ItemLoader implements Callable {
    @Override
    public final Object call() {
        ScriptListFragment owner1 = owner;
        String key = this.key;
        Objects.requireNonNull(owner1);
        ScriptEntry entry = ScriptEntry.parse(AppUtils.fetchUrlText(key), key);
        Pair<ScriptEntry, ScriptMeta> pair;
        if (entry == null) {
            pair = null;
        } else {
            // pairs the parsed entry with an already stored script of the same name, if any
            DataStore store = owner1.repository;
            String name = entry.meta.name;
            ScriptMeta existing = ((ScriptDatabase) store).findByName(name);
            // The second element is null when no stored script has that name, so callers must
            // check both halves of the pair.
            pair = new Pair<>(entry, existing);
        }
        return pair;
    }

    public final ScriptListFragment owner;
    public final String key;

    public ItemLoader(ScriptListFragment owner, String key) {
        this.owner = owner;
        this.key = key;
    }
}
