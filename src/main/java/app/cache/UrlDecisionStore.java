/*
 * Shared map from URL to an integer decision; getDecision returns 0 for an empty URL or a missing
 * entry.
 */
package app.cache;

import java.util.HashMap;

public class UrlDecisionStore {
    public static UrlDecisionStore instance;
    public final HashMap<String, Integer> decisions = new HashMap<>();

    public int getDecision(String url) {
        Integer value;
        if (!url.isEmpty() && !this.decisions.isEmpty() && (value = this.decisions.get(url)) != null) {
            return value;
        }
        return 0;
    }
}
