package app.url;

import app.util.AppUtils;
import java.util.Locale;

/**
 * Parser that splits a URL string into its constituent ranges
 * ({@code [start, end)}) without materializing substrings until the caller
 * asks for them.
 * <p>The parsing follows the common URL anatomy but is intentionally permissive
 * rather than strictly RFC compliant. For example, the {@code pathRange} may be
 * synthesized as an empty range at the end of the host part if no explicit path
 * exists.</p>
 */
public class UrlParser {

    /** Trimmed input string (may be {@code null}). */
    public final String url;

    /** [start, end) range of the scheme without the trailing ':'; null if none. */
    public int[] schemeRange;

    /** [start, end) range of userinfo (before '@'); null if none. */
    public int[] userInfoRange;

    /** [start, end) range of the host component; may be null or empty. */
    public int[] hostRange;

    /** [start, end) range of the port (without ':'); null if none. */
    public int[] portRange;

    /**
     * [start, end) range of the path component. In some cases this may be an
     * "empty" range [end, end] to simplify downstream logic.
     */
    public int[] pathRange;

    /** [start, end) range of the query without the leading '?'; null if none. */
    public int[] queryRange;

    /** [start, end) range of the fragment without the leading '#'; null if none. */
    public int[] fragmentRange;

    /**
     * Result of the permissive validation logic. See {@link #computeValidity()}
     * for details.
     */
    public boolean validUrl;

    /**
     * Constructs a parser for the given URL string. The string is trimmed and
     * then scanned. All component ranges default to {@code null} and are
     * populated if found.
     *
     * @param url Input string; may be {@code null}, empty, or a partial URL.
     */
    public UrlParser(String url) {
        // Trimming keeps leading and trailing whitespace out of every range; all ranges index into
        // this trimmed string.
        this.url = (url == null) ? null : url.trim();

        // Null, empty or all-whitespace input leaves every range null and is never valid.
        if (this.url == null || this.url.isEmpty()) {
            schemeRange = null;
            userInfoRange = null;
            hostRange = null;
            portRange = null;
            pathRange = null;
            queryRange = null;
            fragmentRange = null;
            this.validUrl = false;
            return;
        }

        final int n = this.url.length();

        // --- Scheme: text before the first ':' that passes the AppUtils character class checks ---
        {
            // Only the first ':' can end a scheme, and colon > 0 rules out an empty scheme such as
            // ":x".
            int colon = this.url.indexOf(':', 0);
            if (colon > 0) {
                char first = this.url.charAt(0);
                if (AppUtils.isCharInClass(first, 3)) {
                    String candidate = this.url.substring(0, colon);
                    if (AppUtils.containsOnlyAllowed(candidate, 7, new int[]{'+', '.', '-'})) {
                        // "localhost:<port>" is a host, not a scheme
                        if (!((colon - 0) == 9 && "localhost".equals(this.url.substring(0, colon).toLowerCase(Locale.ROOT)))) {
                            schemeRange = new int[]{0, colon};
                        }
                    }
                }
            }
            // schemeRange may remain null
        }

        int cursor = 0;
        if (schemeRange != null) {
            int afterColon = schemeRange[1] + 1;
            // Fewer than two chars after ':', or no "//", means there is no authority. For
            // example, "mailto:a@b" gives path "a@b", and host, port and userinfo stay null.
            if (afterColon + 1 >= n
                    || this.url.charAt(afterColon) != '/' || this.url.charAt(afterColon + 1) != '/') {
                // No "//" after the scheme: everything after ':' is the path
                pathRange = range(afterColon, n);
                this.validUrl = computeValidity();
                return;
            }
            // Skip "//"
            cursor = afterColon + 2;
        }

        if (cursor >= n) {
            // Nothing after the scheme and "//"
            this.validUrl = computeValidity();
            return;
        }

        // --- Fragment: leading '#' (first '#' after the authority start) ---
        fragmentRange = range(this.url.indexOf('#', cursor), n);
        // upper always marks the exclusive end of the text still unparsed, and each component
        // found below pulls it left.
        int upper = (fragmentRange != null) ? fragmentRange[0] : n;
        if (fragmentRange != null) {
            // The fragment range now starts after '#', while upper stays on the '#' itself.
            fragmentRange[0]++; // skip '#'
        }

        // --- Query: leading '?' ---
        queryRange = range(this.url.indexOf('?', cursor), upper);
        // A '?' that appears only after the '#' gives an inverted range, which range() turns into
        // null, so a '?' inside a fragment never starts a query.
        upper = (queryRange != null) ? queryRange[0] : upper;
        if (queryRange != null) {
            queryRange[0]++;
        }

        // --- Path: first '/' ---
        pathRange = range(this.url.indexOf('/', cursor), upper);
        // The path keeps its leading '/'. For example, "a.com/x/y" gives path "/x/y" at [5, 9].
        upper = (pathRange != null) ? pathRange[0] : upper;

        // If no explicit path, create an empty path range at the boundary
        if (pathRange == null) {
            // With no '/', the empty path sits where the host section ends. For example, "a.com?q"
            // gives path [5, 5].
            pathRange = new int[]{upper, upper};
        }

        // --- Port: if there's a ':' before the path boundary, and the suffix passes the character check ---
        {
            int colon2 = this.url.lastIndexOf(':', upper);
            // The search can reach back past cursor, for example to a ':' inside userinfo. The
            // text after it becomes a port only if AppUtils.isAllowed accepts it.
            if (colon2 > 0 && colon2 < upper) {
                int potentialEnd = colon2 + 1;
                // "host:" gives an empty port range [upper, upper] and a host without the ':'.
                if (potentialEnd == upper // allow empty port "host:"
                        || AppUtils.isAllowed(this.url.substring(potentialEnd, upper), 4)) {
                    portRange = range(potentialEnd, upper);
                    // Moves upper onto the ':' so the host excludes the port separator.
                    upper = (portRange != null) ? portRange[0] - 1 : upper;
                }
            }
        }

        // --- Userinfo: [user[:pass]@] ---
        {
            int at = this.url.indexOf('@', cursor);
            // An '@' past the port, path, query or fragment boundary does not start userinfo. For
            // example, "a.com/x@y" has none.
            if (at > 0 && at <= upper) {
                userInfoRange = range(cursor, at);
                // Host parsing resumes just after the '@'.
                cursor = (userInfoRange != null) ? (userInfoRange[1] + 1) : cursor;
            }
        }

        // --- Host ---
        hostRange = range(cursor, upper);

        // Validate the constructed object
        this.validUrl = computeValidity();
    }

    /** Returns the substring for a [start,end) range, or {@code null} if unavailable. */
    public final String part(int[] range) {
        // An empty range yields "", not null; only null, too short or inverted ranges yield null.
        if (range == null || range.length < 2 || range[1] < range[0]) {
            return null;
        }
        return url.substring(range[0], range[1]);
    }

    public String getHost() {
        String host = part(hostRange);
        // Locale.ROOT keeps case folding independent of the default locale, such as the Turkish
        // dotless i.
        return (host == null) ? null : host.toLowerCase(Locale.ROOT);
    }

    /**
     * Computes the range of the last path component's file extension
     * (including the leading '.'), when present and made of allowed characters.
     *
     * @return [start,end) range for the extension, or {@code null} if absent/invalid.
     */
    public int[] getFileExtensionRange() {
        int[] lastComp = getLastPathComponentRange();
        if (lastComp == null) return null;

        // Searching back from the component end and requiring pos >= lastComp[0] keeps dots in
        // earlier segments out. "/a.b/c" has no extension, and "/x/f.tar.gz" gives ".gz".
        int pos = url.lastIndexOf('.', lastComp[1]);
        if (pos >= lastComp[0] && AppUtils.isAllowed(url.substring(pos + 1, lastComp[1]), 7)) {
            return range(pos, lastComp[1]);
        }
        return null;
    }

    public String getScheme() {
        String scheme = schemeRange != null ? part(schemeRange) : null;
        return scheme == null ? null : scheme.toLowerCase(Locale.ROOT);
    }

    /**
     * Computes the range of the last path component if present.
     *
     * @return [start,end) range or {@code null} if the path is absent.
     */
    public int[] getLastPathComponentRange() {
        if (pathRange == null) return null;
        int end = pathRange[1];
        // A trailing '/' is skipped, so "/a/b/" yields "b".
        if (end > 0 && url.charAt(end - 1) == '/') end--; // ignore trailing slash
        // Math.max keeps the start inside the path. For the path "/" alone the result is the empty
        // range at its start.
        int start = Math.max(pathRange[0], url.lastIndexOf('/', end - 1) + 1);
        return range(start, end);
    }

    /**
     * Permissive validity check. Applies heuristics to decide whether the input
     * "looks" like a valid URL.
     *
     * <h3>Rules (simplified)</h3>
     * <ul>
     *   <li>javascript:, data: schemes are treated as valid.</li>
     *   <li>http/https/ftp schemes are valid iff a host exists and no space
     *       appears at or before the host start.</li>
     *   <li>Any other scheme is valid iff there is no space and the scheme is not "site".</li>
     *   <li>If no scheme is present, require a path range, no space before the path,
     *       and a host that is localhost, a bracketed literal, an IPv4-like address
     *       or a name ending in a known top-level domain.</li>
     * </ul>
     */
    public final boolean computeValidity() {
        if (this.url == null || this.url.isEmpty()) {
            return false;
        }

        final int spacePos = this.url.indexOf(' ');
        final String scheme = getScheme();

        if (scheme != null) {
            if ("javascript".equals(scheme) || "data".equals(scheme)) {
                return true;
            } else if ("http".equals(scheme) || "https".equals(scheme) || "ftp".equals(scheme)) {
                return hostRange != null && hostRange[1] > hostRange[0] && (spacePos > hostRange[0] || spacePos < 0);
            }
            // "site" or unknown scheme
            return spacePos < 0 && !"site".equals(scheme);
        }

        // No scheme: require a path boundary to consider this as a domain+path
        if (pathRange == null) {
            return false;
        }

        // If a space appears before the path, it's not valid for a domain-like string
        if (spacePos > 0 && spacePos < pathRange[0]) {
            // Trimming means spacePos is never 0, so this rejects every space before the path
            // start.
            return false;
        }

        String host = getHost();
        if (host == null || host.isEmpty()) {
            return false;
        }

        // Accept localhost
        if ("localhost".equals(host) || (schemeRange != null && AppUtils.isAllowed(host, 6))) {
            return true;
        }

        // IPv6 literal in brackets
        if (host.charAt(0) == '[' && host.charAt(host.length() - 1) == ']') {
            // Only the text between the brackets is checked; the brackets themselves belong to the
            // host range.
            return AppUtils.containsOnlyAllowed(host.substring(1, host.length() - 1), 8, new int[]{':'});
        }

        // Domain-like with a recognized top-level domain, or an IPv4 address
        final int lastDot = host.lastIndexOf('.');
        // Rejects hosts with no dot, a leading or trailing dot, or an empty label such as "a..b".
        if (lastDot > 0 && lastDot != (host.length() - 1) && (host.charAt(0) != '.') && !host.contains("..")) {
            String tld = host.substring(lastDot + 1);
            // A last label accepted by AppUtils.isAllowed(..., 4) goes to the dotted-quad check
            // below instead of the TLD list.
            if (AppUtils.isAllowed(tld, 4)) {
                // Basic IPv4 check (permissive): four numeric segments 0-255
                if (host.length() >= 7) {
                    int dots = 1, acc = 0;
                    for (int i = 0, len = host.length(); i < len; i++) {
                        int ch = host.charAt(i);
                        if (ch >= '0' && ch <= '9') {
                            acc = acc * 10 + (ch - '0');
                            if (acc > 255) return false;
                        } else if (ch == '.' && ++dots <= 4) {
                            acc = 0;
                        } else {
                            return false;
                        }
                    }
                    return dots == 4;
                }
            } else {
                // The TLD is looked up in lower case and must be 2 to 24 chars long.
                return tld != null && tld.length() >= 2 && tld.length() <= 24
                        && TopLevelDomains.topLevelDomains.contains(tld.toLowerCase(Locale.ROOT));
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "UrlParser{"
                + "url='" + url + '\''
                + ", scheme=" + getScheme()
                + ", userInfo=" + part(userInfoRange)
                + ", host=" + getHost()
                + ", port=" + part(portRange)
                + ", path=" + part(pathRange)
                + ", lastPathComponent=" + part(getLastPathComponentRange())
                + ", query=" + part(queryRange)
                + ", fragment=" + part(fragmentRange)
                + ", validUrl=" + validUrl
                + '}';
    }

    public final int[] range(int offset, int end) {
        // A -1 from indexOf becomes "not found" here: negative offsets and inverted ranges give
        // null, while [x, x] stays a valid empty range.
        if (offset < 0 || end < offset) return null;
        return new int[]{offset, end};
    }
}
