/*
 * Lists the stored scripts that have a pattern matching a query, sorted by the repository's
 * ScriptComparator. It first gathers the ids of matching patterns, then looks up the ScriptMeta
 * for each id. A null or empty query matches every pattern. The result is never null: a new empty
 * ArrayList is returned when nothing is found.
 */
package app.tabs2;

import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptMeta;
import app.script.model.ScriptPattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public class FilteredListLoader implements Callable {
    @Override
    public final Object call() {
        TabViewModel owner = this.owner;
        String query = this.query;
        ScriptDatabase repository = (ScriptDatabase) owner.repository;
        // collect the ids of all patterns that match the query (all of them for an empty query)
        int[] ids = new int[repository.patternList.patterns.size()];
        int i = 0;
        int count = 0;
        for (ScriptPattern pattern : repository.patternList.patterns) {
            if (query == null || query.isEmpty() || pattern.appliesTo(query)) {
                int id = pattern.id;
                ids[count] = id;
                count++;
            }
        }
        ArrayList list = null;
        if (count > 0) {
            ArrayList found = new ArrayList();
            for (; i < count; i++) {
                // An id with no stored metadata is skipped, so the list can be shorter than count.
                ScriptMeta meta = repository.findMeta(ids[i]);
                if (meta != null) {
                    found.add(meta);
                }
            }
            if (!found.isEmpty()) {
                // A single element is already in order, so sorting is only done for two or more.
                if (found.size() != 1) {
                    Collections.sort(found, repository.new ScriptComparator());
                }
                list = found;
            }
        }
        return list == null ? new ArrayList() : list;
    }

    public final TabViewModel owner;
    public final String query;

    public FilteredListLoader(TabViewModel owner, String query) {
        this.owner = owner;
        this.query = query;
    }
}
