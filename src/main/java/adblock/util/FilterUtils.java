package adblock.util;

import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adblock.rule.ElementFilter;
import adblock.rule.ElementRule;
import adblock.rule.Filter;

/**
 * Reads Adblock-Plus style rules and the request facts the engine matches them against: hosts,
 * file extensions and the request type bits.
 */
public final class FilterUtils {

    /** Characters that a rule key may not hold: they don't stand for themselves in a pattern. */
    public static final char[] separators = {'*', '^', '|'};

    /** Option names of the request type bits 0x20 ... 0x4000, in the order of TYPE_BITS. */
    public static final String[] TYPE_NAMES = {"script", "other", "image", "stylesheet", "subdocument", "document",
            "media", "font", "popup", "websocket", "xmlhttprequest"};
    public static final int[] TYPE_BITS = {32, 16, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384};
    public static final int ALL_TYPES = 0x7FF0;

    private FilterUtils() {
    }

    /**
     * One line to a rule: "a.com,~b.com##.ad" and "a.com#@#.ad" hide elements ("~" marks where
     * not to hide); anything else is a network rule, "@@" for an exception, options after '$'.
     * Comments, headers, regular expressions and options the engine can't honour give null.
     */
    public static Filter parseFilter(String line) {
        if (line == null) {
            return null;
        }
        line = line.trim();
        if (line.isEmpty() || line.charAt(0) == '!' || line.charAt(0) == '[') {
            return null;
        }
        int hash = line.indexOf("#@#");
        boolean unhide = hash >= 0;
        if (!unhide) {
            hash = line.indexOf("##");
        }
        if (hash >= 0) {
            ElementFilter filter = new ElementFilter();
            filter.content = line.substring(hash + (unhide ? 3 : 2));
            String domains = line.substring(0, hash);
            if (filter.content.isEmpty() || (unhide && domains.isEmpty())) {
                return null;
            }
            if (!domains.isEmpty()) {
                filter.domains = domains.split(",");
                for (int i = 0; unhide && i < filter.domains.length; i++) {
                    filter.domains[i] = "~" + filter.domains[i];
                }
            }
            return filter;
        }
        ElementRule rule = new ElementRule();
        if (line.startsWith("@@")) {
            rule.exception = true;
            line = line.substring(2);
        }
        int dollar = line.lastIndexOf('$');
        if (dollar >= 0) {
            int types = 0;
            int negated = 0;
            for (String option : line.substring(dollar + 1).split(",")) {
                boolean not = option.startsWith("~");
                String name = not ? option.substring(1) : option;
                int type = 0;
                for (int i = 0; i < TYPE_NAMES.length; i++) {
                    if (TYPE_NAMES[i].equals(name)) {
                        type = TYPE_BITS[i];
                    }
                }
                if (type != 0) {
                    if (not) {
                        negated |= type;
                    } else {
                        types |= type;
                    }
                } else if ("third-party".equals(name)) {
                    rule.options |= not ? 4 : 2;
                } else if (option.startsWith("domain=")) {
                    rule.domain = option.substring(7);
                } else if (!"match-case".equals(name)) {
                    return null;
                }
            }
            rule.options |= (types == 0 && negated != 0 ? ALL_TYPES : types) & ~negated;
            line = line.substring(0, dollar);
        }
        if (line.length() > 1 && line.startsWith("/") && line.endsWith("/")) {
            return null;
        }
        // "||host" keeps one '|' (it then matches the '/' or '.' before the host); a single "|"
        // start anchor and a "|" end anchor are dropped.
        if (line.startsWith("|")) {
            line = line.substring(1);
        }
        if (line.length() > 1 && line.endsWith("|")) {
            line = line.substring(0, line.length() - 1);
        }
        rule.pattern = line;
        return rule;
    }

    /** The rules of a file, lines that aren't rules left out; none for a missing file. */
    public static List<Filter> loadFilters(String path) {
        List<Filter> filters = new ArrayList<>();
        if (path == null || path.isEmpty()) {
            return filters;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path),
                StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                Filter filter = parseFilter(line);
                if (filter != null) {
                    filters.add(filter);
                }
            }
        } catch (IOException ignored) {
        }
        return filters;
    }

    /** The lower-case host of a URL, "" when it has none, null for null. */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = start;
        while (end < url.length() && "/?#:".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return url.substring(start, end).toLowerCase(Locale.ROOT);
    }

    /** The registrable part of a host, taken as its last two labels: "www.example.com" gives "example.com". */
    public static String domainSuffix(String host) {
        int dot = host.lastIndexOf('.');
        int previous = dot <= 0 ? -1 : host.lastIndexOf('.', dot - 1);
        return host.substring(previous + 1);
    }

    /** The lower-case extension of the URL's last path segment, "" when it has none. */
    public static String getExtension(String url) {
        int end = url.length();
        int cut = url.indexOf('#');
        end = cut >= 0 ? cut : end;
        cut = url.indexOf('?');
        end = cut >= 0 && cut < end ? cut : end;
        int scheme = url.indexOf("://");
        int path = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        if (path < 0 || path >= end) {
            return "";
        }
        int dot = url.lastIndexOf('.', end - 1);
        if (dot <= url.lastIndexOf('/', end - 1)) {
            return "";
        }
        return url.substring(dot + 1, end).toLowerCase(Locale.ROOT);
    }

    /** The MIME type of an extension, application/octet-stream when unknown. */
    public static String getMimeType(String extension) {
        String type = extension == null || extension.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "application/octet-stream" : type;
    }

    /** The request type bit of a MIME type; "other" (0x10) for what no type names. */
    public static int getFlags(String mimeType) {
        String type = mimeType == null ? "" : mimeType.toLowerCase(Locale.ROOT);
        if (type.startsWith("image/")) {
            return 0x40;
        } else if (type.equals("text/css")) {
            return 0x80;
        } else if (type.contains("javascript") || type.contains("ecmascript")) {
            return 0x20;
        } else if (type.contains("font")) {
            return 0x800;
        } else if (type.startsWith("audio/") || type.startsWith("video/")) {
            return 0x400;
        } else if (type.equals("text/html") || type.equals("application/xhtml+xml")) {
            return 0x100;
        }
        return 0x10;
    }
}
