/*
 * Keeps one parsed pattern per script id in a list shared across threads. update replaces, appends
 * or drops an entry by numeric id. The find methods return the first entry that matches an id or a
 * script id. CopyOnWriteArrayList lets readers iterate a snapshot while each write copies the
 * array.
 */
package app.script.lookup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.script.model.ScriptContent;
import app.script.model.ScriptPattern;

public class ScriptPatternList {
    // Read by page loads and the bridge's threads while the store writes it.
    public final List<ScriptPattern> patterns = new CopyOnWriteArrayList<>();

    public final int indexOfId(int id) {
        int size = patterns.size();
        for (int i = 0; i < size; i++) {
            if (patterns.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public ScriptPattern findById(int id) {
        for (ScriptPattern p : patterns) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /**
     * A null or empty scriptId returns null without scanning the list.
     */
    public ScriptPattern findByScriptId(String scriptId) {
        ScriptPattern found = null;
        if (scriptId != null && !scriptId.isEmpty()) {
            for (ScriptPattern p : patterns) {
                if (scriptId.equals(p.scriptId)) {
                    found = p;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * content must be non-null. If its text is null or empty, the entry with that id is removed
     * and null is returned. Otherwise the new pattern takes the old entry's index, or is appended
     * if there was none.
     */
    public ScriptPattern update(ScriptContent content) {
        ScriptPattern parsed = ScriptPattern.fromContent(content);
        int id = content.id;
        if (parsed == null) {
            int idx = indexOfId(id);
            if (idx >= 0) {
                ScriptPattern removed = patterns.remove(idx);
            }
            return null;
        }

        int idx2 = indexOfId(id);
        if (idx2 >= 0) {
            patterns.set(idx2, parsed);
        } else {
            patterns.add(parsed);
        }
        return parsed;
    }
}
