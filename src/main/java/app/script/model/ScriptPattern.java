/*
 * Builds a pattern from a ScriptContent record and decides whether the script applies to a URL.
 * fromContent packs the enabled state, run-at and content flags into one int. It also merges the
 * match and include lists and turns the resource JSON object into name-value pairs. appliesTo then
 * checks excludes before includes. Empty lists are stored as null, so readers must handle null
 * arrays.
 */
package app.script.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;
import org.json.JSONObject;

public class ScriptPattern {
    public int id;
    public String scriptId;
    public String[] includes;
    public String[] excludes;
    public String[] requires;
    public String[][] resources;
    public String content;
    public int flags;
    public int grant;

    /**
     * Returns null for null content or empty script text, which ScriptPatternList.update treats as
     * removal.
     */
    public static ScriptPattern fromContent(ScriptContent content) {
        if (content == null || !content.hasContent()) {
            return null;
        }

        ScriptPattern pattern = new ScriptPattern();
        pattern.id = content.id;
        pattern.scriptId = content.scriptId;

        // Bit 0: enabled, bits 1-3: run-at, bits 4 and up: content flags
        int flags = pattern.flags;
        flags = content.enabled ? (flags | 1) : (flags & -2);
        // -15 clears bits 1 to 3 but keeps bit 0. For enabled true and runAt 1 this gives 1 | 2 =
        // 3.
        flags = (flags & -15) | ((content.runAt & 7) << 1);
        pattern.grant = content.grant;
        // Shifting content.flags left by four leaves the low nibble intact. With content.flags 2
        // and a low nibble of 3, the result is 32 | 3 = 35. Bits of content.flags above bit 27 are
        // shifted out.
        flags = (content.flags << 4) | (flags & 15);
        pattern.flags = flags;

        // The match and include lists are joined in that order, with duplicates kept. If both are
        // absent or empty, the field is null.
        ArrayList<String> includes = new ArrayList<>();
        List<String> match = AppUtils.parseJsonStringList(content.matches);
        if (match != null && !match.isEmpty()) {
            includes.addAll(match);
        }
        match = AppUtils.parseJsonStringList(content.includes);
        if (match != null && !match.isEmpty()) {
            includes.addAll(match);
        }
        pattern.includes = includes.isEmpty() ? null : includes.toArray(new String[0]);

        ArrayList<String> excludes = new ArrayList<>();
        match = AppUtils.parseJsonStringList(content.excludeMatches);
        if (match != null && !match.isEmpty()) {
            excludes.addAll(match);
        }
        match = AppUtils.parseJsonStringList(content.excludes);
        if (match != null && !match.isEmpty()) {
            excludes.addAll(match);
        }
        pattern.excludes = excludes.isEmpty() ? null : excludes.toArray(new String[0]);

        match = AppUtils.parseJsonStringList(content.requires);
        pattern.requires = match == null || match.isEmpty() ? null : match.toArray(new String[0]);

        Map<String, String> resourceMap = null;
        String resourceJson = content.resources;
        if (resourceJson != null && !resourceJson.isEmpty()) {
            resourceMap = new HashMap<>();
            // If the JSON object cannot be built, the stack trace is printed and the map stays
            // empty, so resources stays null.
            try {
                JSONObject obj = new JSONObject(resourceJson);
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    resourceMap.put(key, obj.optString(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (resourceMap != null && !resourceMap.isEmpty()) {
            int j = 0;
            // Each row is a name and its value. Row order follows HashMap iteration, not the order
            // in the JSON.
            String[][] resources = new String[resourceMap.size()][2];

            for (Map.Entry<String, String> entry : resourceMap.entrySet()) {
                resources[j][0] = entry.getKey();
                resources[j][1] = entry.getValue();
                j++;
            }
            pattern.resources = resources;
        }

        String codeStr = content.content;
        pattern.content = codeStr;
        return pattern;
    }

    /**
     * url must be non-null, and an empty url never matches. An exclude match always wins. A
     * pattern with no includes applies to any non-empty url that is not excluded.
     */
    public boolean appliesTo(String url) {
        if (url.isEmpty()) {
            return false;
        }
        if (excludes != null) {
            for (String ex : excludes) {
                if (AppUtils.matchesPattern(ex, url)) {
                    return false;
                }
            }
        }
        if (includes == null || includes.length == 0) {
            return true;
        }
        for (String inc : includes) {
            if (AppUtils.matchesPattern(inc, url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Unlike ScriptContent.toString, this prints the full script text.
        return "ScriptPattern{id=" + id + ", scriptId='" + scriptId + "', includes=" + Arrays.toString(includes)
                + ", excludes=" + Arrays.toString(excludes) + ", requires=" + Arrays.toString(requires) + ", resources=" + Arrays.toString(resources)
                + ", content='" + content + "', flags=" + flags + ", grant=" + grant + '}';
    }
}
