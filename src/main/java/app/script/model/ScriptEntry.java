/*
 * Parses a user script's ==UserScript== header into a listing row and a content record. parse
 * finds the header between its two markers, matches each line against HEADER_LINE, and sorts each
 * key into scalar fields, lists that collect every occurrence, a resource map, a run-at index or a
 * grant bit mask. Lists and the map are stored as JSON text, or null when empty. resolve makes
 * @require and @resource URLs absolute against the script's own URL, and GRANTS turns each @grant
 * name into one bit.
 */
package app.script.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

/**
 * A user script read from its code: the row it is listed by (meta) and its code with the rules of
 * its ==UserScript== header (content).
 */
public class ScriptEntry {
    // @run-at values; the index is ScriptContent.runAt, and an unknown or missing one is idle (1).
    public static final String[] RUN_AT = {"document-start", "document-idle", "document-end", "document-body"};

    // @grant names and the bits ScriptBridge checks for them (GM_* low, GM.* high).
    public static final HashMap<String, Integer> GRANTS = new HashMap<>();

    static {
        String[] names = {"GM_setValue", "GM_getValue", "GM_listValues", "GM_deleteValue", "GM_getResourceURL",
                "GM_getResourceText", "GM_xmlhttpRequest", "GM_log", "GM_setClipboard", "GM_download", "GM_openInTab",
                "GM.deleteValue", "GM.getValue", "GM.listValues", "GM.setValue", "GM.getResourceUrl", "GM.openInTab",
                "GM.setClipboard", "GM.xmlHttpRequest"};
        // Paired by index with names, so both arrays must stay the same length; GM_xmlhttpRequest,
        // the seventh name, gets bit 8, so 1 << 8 = 256.
        int[] bits = {0, 1, 2, 3, 4, 5, 8, 9, 10, 11, 15, 20, 21, 22, 23, 26, 28, 30, 31};
        for (int i = 0; i < names.length; i++) {
            GRANTS.put(names[i], 1 << bits[i]);
        }
    }

    /**
     * Group 1 is the key up to the first whitespace and group 2 the rest with surrounding
     * whitespace cut, which also drops a trailing \r from CRLF line ends. The marker lines have no
     * @, so they never match.
     */
    static final Pattern HEADER_LINE = Pattern.compile("^\\s*//\\s*@(\\S+)\\s*(.*?)\\s*$");

    public final ScriptMeta meta = new ScriptMeta();
    public final ScriptContent content = new ScriptContent();

    /**
     * Reads the header of code; null when code has no ==UserScript== header or the header no
     * @name. url is where the code came from: the download URL, and the base of relative @require
     * and @resource URLs.
     */
    public static ScriptEntry parse(String code, String url) {
        if (code == null) {
            return null;
        }
        int start = code.indexOf("// ==UserScript==");
        int end = code.indexOf("// ==/UserScript==");
        // A missing end marker gives -1, which is below any found start, so this test covers that
        // case too.
        if (start < 0 || end < start) {
            return null;
        }
        ScriptEntry entry = new ScriptEntry();
        ScriptMeta meta = entry.meta;
        ScriptContent content = entry.content;
        String namespace = "";
        String downloadUrl = null;
        ArrayList<String> matches = new ArrayList<>(), excludeMatches = new ArrayList<>(), includes = new ArrayList<>(),
                excludes = new ArrayList<>(), requires = new ArrayList<>();
        JSONObject resources = new JSONObject();
        // The substring stops before the end marker, so lines after the header are never read as
        // keys.
        for (String line : code.substring(start, end).split("\n")) {
            Matcher m = HEADER_LINE.matcher(line);
            if (!m.matches()) {
                continue;
            }
            String key = m.group(1);
            String value = m.group(2);
            // A repeated scalar key keeps its last value, while the list keys collect every
            // occurrence.
            if (key.equals("name")) {
                meta.name = value;
            } else if (key.equals("namespace")) {
                namespace = value;
            } else if (key.equals("version")) {
                meta.version = value;
            } else if (key.equals("icon") || key.equals("iconURL")) {
                meta.iconUrl = value;
            } else if (key.equals("homepage") || key.equals("homepageURL")) {
                meta.homepageUrl = value;
            } else if (key.equals("supportURL")) {
                meta.supportUrl = value;
            } else if (key.equals("downloadURL")) {
                downloadUrl = value;
            } else if (key.equals("match")) {
                matches.add(value);
            } else if (key.equals("exclude-match")) {
                excludeMatches.add(value);
            } else if (key.equals("include")) {
                includes.add(value);
            } else if (key.equals("exclude")) {
                excludes.add(value);
            } else if (key.equals("require")) {
                requires.add(resolve(value, url));
            } else if (key.equals("resource")) {
                // Name and URL are split at the first whitespace run: "css style/a.css" gives css
                // and style/a.css. A bare name with no URL is skipped.
                String[] pair = value.split("\\s+", 2);
                if (pair.length == 2) {
                    try {
                        resources.put(pair[0], resolve(pair[1], url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (key.equals("run-at")) {
                for (int i = 0; i < RUN_AT.length; i++) {
                    // The names are distinct, so at most one index matches; an unknown value
                    // leaves runAt as it was.
                    if (RUN_AT[i].equals(value)) {
                        content.runAt = i;
                    }
                }
            } else if (key.equals("grant")) {
                Integer bit = GRANTS.get(value);
                // An unknown name such as none adds no bit; grants from several lines accumulate
                // by OR.
                content.grant |= bit == null ? 0 : bit;
            }
        }
        // A header without a non-empty @name is rejected even when other keys were read.
        if (meta.name == null || meta.name.isEmpty()) {
            return null;
        }
        // The URL the code came from wins over the header's own @downloadURL.
        meta.downloadUrl = url != null && !url.isEmpty() ? url : downloadUrl;
        meta.enabled = true;
        meta.createdAt = meta.lastUpdatedAt = System.currentTimeMillis();
        // The key stays the same across updates of one script, and is safe to write into page JS.
        content.scriptId = AppUtils.md5Hex(namespace + "\n" + meta.name);
        content.content = code;
        content.matches = toJson(matches);
        content.excludeMatches = toJson(excludeMatches);
        content.includes = toJson(includes);
        content.excludes = toJson(excludes);
        content.requires = toJson(requires);
        content.resources = resources.length() == 0 ? null : resources.toString();
        content.enabled = true;
        return entry;
    }

    static String resolve(String value, String base) {
        // Falls back to the raw value when the helper gives null.
        String url = AppUtils.resolveUrl(value, base);
        return url == null ? value : url;
    }

    static String toJson(List<String> list) {
        // Empty lists are stored as null rather than as "[]".
        return list.isEmpty() ? null : new JSONArray(list).toString();
    }
}
