package app.url;

import java.net.IDN;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Utilities for URL normalization, validation and misc. helpers.
 *
 * <h3>Core responsibilities</h3>
 * <ul>
 *   <li>Extract and normalize host (IDN Punycode) using {@link UrlParser}.</li>
 *   <li>Guess scheme (https for some well-known hosts; otherwise http) when missing.</li>
 *   <li>Classify media file extensions.</li>
 *   <li>Build template-aware search URLs with percent-encoding.</li>
 * </ul>
 */
public class UrlUtils {

    /**
     * Extracts host (lowercased) from a raw URL. Returns empty string if unavailable.
     * @param url Input URL (may be null/invalid).
     */
    public static String getHost(String url) {
        String host = new UrlParser(url).getHost();
        // Callers get "" rather than null when there is no host.
        return (host==null) ? "":host;
    }

    public static final String[] VIDEO_MIME_TYPES =
            new String[] {
                    "video" , "vnd.yt-ump"
            };

    public static boolean isMediaExtension(String extension) {
        // The extension must include its leading '.' and is matched case-sensitively, so ".MP3" is
        // not media.
        return extension!=null && extension.length()>=1 && extension.charAt(0)=='.' &&
                extension.indexOf('|')<0 &&
                ("|.aa|.aac|.aax|.act|.aiff|.amr|.ape|.au|.awb|.dct|.dvf|.dss|.flac|.gsm|.iklax|.ivs|.m4a|.m4b|.m4p|.mmf|.mp3|.mpc|.msv|.nsf|.ogg|.oga|.mogg|.opus|.ra|.rm|.raw|.sln|.tta|.vox|.wav|.wma|.wv|.8svx|".contains("|" + extension + "|") ||
                "|.webm|.mkv|.flv|.vob|.ogv|.drc|.dat|.mng|.avi|.mts|.m2ts|.mov|.qt|.wmv|.yuv|.rm|.rmvb|.asf|.amv|.mp4|.m4p|.m4v|.mpg|.mp2|.mpeg|.mpe|.mpv|.m2v|.svi|.3gp|.3g2|.mxf|.roq|.nsv|.flv|.f4v|.f4p|.f4a|.f4b|.m3u8|.ts|".contains("|" + extension + "|"));
    }

    /**
     * Normalize the input URL. If the URL lacks a scheme, guess "http://" or "https://"
     * (for some well-known hosts). Invalid input is filled into the template instead.
     */
    public static String normalizeUrl(String url, String template) {
        if(url!=null) url = url.trim();
        // Null or blank input fills the template with an empty keyword, giving the template alone,
        // or "" without a template.
        if (url == null || url.isEmpty()) return fillTemplate(template, url);

        final UrlParser p = new UrlParser(url);
        // Anything the parser rejects is treated as a search keyword rather than a URL.
        if (!p.validUrl) {
            return fillTemplate(template, url);
        }

        StringBuilder sb = new StringBuilder();
        int[] hostRange = p.hostRange;
        // True only when a scheme was parsed; otherwise one is prepended below.
        boolean validUrl = p.schemeRange != null;

        // Auto-prepend scheme
        if (!validUrl) {
            if (hostRange != null) {
                final String lowercaseHost = url.substring(hostRange[0], hostRange[1]).toLowerCase(Locale.ROOT);
                String[] hosts = new String[]
                        {"baidu.","google.","youtube.","facebook.","sina.","163.","bilibili.","douban.","twitter."};
                boolean secure = false;
                for(int i=0, n=hosts.length; i<n; ++i) {
                    int pos = lowercaseHost.indexOf(hosts[i]);
                    if((pos > 0 && lowercaseHost.charAt(pos - 1) == '.') || pos==0) {
                        secure = true;
                        break;
                    }
                }
                sb.append(secure ? "https://" : "http://");
            }else {
                sb.append("http://");
            }
        }

        // Host-based transformations
        if (hostRange != null) {
            // Everything before the host, such as the scheme, "//" and userinfo, is copied
            // verbatim.
            sb.append(url.substring(0, hostRange[0]));
            String host = url.substring(hostRange[0], hostRange[1]);
            if (host == null || host.isEmpty()) {
                host = "";
            } else {
                // Apply IDN to ASCII (punycode) when needed
                try {
                    // IDN.toASCII turns Unicode labels into Punycode and throws
                    // IllegalArgumentException on labels it cannot convert. In that case the host
                    // is kept as typed.
                    host = IDN.toASCII(host);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sb.append(host);
            // Port, path, query and fragment follow unchanged.
            if (hostRange[1] < url.length()) sb.append(url.substring(hostRange[1]));
            return sb.toString();
        }

        // Reached only without a host. For example, "javascript:x" already has a scheme and is
        // returned as given.
        return sb.append(url).toString();
    }

    public static String normalizeUrl(String url) {
        return normalizeUrl(url, null);
    }

    public static boolean isValidUrl(String url) {
        return new UrlParser(url).validUrl;
    }

    /**
     * Extracts the registered domain (eTLD+1 heuristic) for a host, given a
     * small set of common TLDs as a heuristic.
     *
     * <p><b>Note:</b> This is not a full Public Suffix List implementation.</p>
     *
     * @param url URL from which to extract the domain; may be host-only.
     * @return guessed registered domain; empty string if host is empty.
     */
    public static String getRegisteredDomain(String url) {
        String hostName = getHost(url);
        if (hostName.isEmpty()) {
            return "";
        }

        // ex: mail.google.com.tw  ->  .com  ->  google.com
        int[] indexes = new int[4];
        // indexes[1..3] record the last three dots from the right, or 0 once the scan reaches the
        // first char; -1 means not reached.
        indexes[0] = hostName.length();
        indexes[1] = indexes[2] = indexes[3] = -1;
        for (int i = hostName.length() - 1, ip = 1; i >= 0; i--) {
            if (hostName.charAt(i) == '.' || i == 0) {
                indexes[ip] = i;
                if (++ip >= 4) break;
            }
        }

        // Fewer than three marks, as in "example.com" (indexes 11, 7, 0, -1), returns the host
        // unchanged.
        if (indexes[3] < 0) {
            return hostName;
        }

        // 2nd level suffix list
        String[] suffixes = new String[] { ".com", ".net", ".org", ".gov" , ".co" };

        // Commercial domains, e.g., xxx.co.uk, xxx.com.tw
        final String domainSuffix2 = hostName.substring(indexes[2], indexes[1]);
        for (String suffix : suffixes) {
            if (domainSuffix2.equalsIgnoreCase(suffix)) {
                // indexes[3] may mark the string start rather than a '.'
                int start = hostName.charAt(indexes[3]) == '.' ? indexes[3] + 1 : indexes[3];
                return hostName.substring(start, indexes[1]);
            }
        }

        return hostName.substring(indexes[2] + 1);
    }

    public static String fillTemplate(String urlTemplate, String encKeyword) {
        // Without a template the keyword is dropped and "" is returned.
        if(urlTemplate==null || urlTemplate.isEmpty()) return "";

        String keyword = "";
        if(encKeyword!=null) {
            keyword = encKeyword.trim();
            if (!keyword.isEmpty())
                keyword = keyword.trim();
            if (!keyword.isEmpty())
                try {
                    // URLEncoder encodes a literal '+' as "%2B", so the replace below only
                    // rewrites encoded spaces.
                    keyword = URLEncoder.encode(keyword, "UTF-8");
                    // Encode space => %20
                    keyword = keyword.replace("+","%20");
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        // "%@" in the template marks where the keyword goes; otherwise it is appended
        StringBuilder sb = new StringBuilder();
        // Only the first "%@" is replaced. For example, "/search?q=%@" with "a b" gives
        // "/search?q=a%20b".
        int pos = urlTemplate.indexOf("%@");
        if(pos>=0) {
            sb.append(urlTemplate, 0, pos);
            sb.append(keyword);
            sb.append(urlTemplate.substring(pos+2));
        }else{
            sb.append(urlTemplate);
            // With no placeholder, the encoded keyword is appended at the end.
            sb.append(keyword);
        }
        return sb.toString();
    }

    public static String truncateUrl(String url) {
        if(url == null || url.isEmpty()) return "";
        int start = 0;
        int end = url.length();
        if(hasHttpScheme(url)){
            // Drops the scheme and "://" for http and https URLs.
            start = url.indexOf("://") + 3;
            end -= url.indexOf( '/',start) == end-1 ? 1 : 0;
        }
        // Caps the result at 256 chars after the cut.
        return url.substring(start, Math.min(start+256, end));
    }

    public static boolean isFileUrl(String linkURL) {
        // The length check guards substring(0, 7).
        return linkURL!=null && linkURL.length()>6 && linkURL.substring(0,7).equalsIgnoreCase("file://");
    }

    public static boolean hasHttpScheme(String linkURL) {
        return linkURL!=null && linkURL.length()>6 && (linkURL.length()>6 && linkURL.substring(0,7).equalsIgnoreCase("http://") || hasHttpsScheme(linkURL));
    }

    public static boolean hasHttpsScheme(String linkURL) {
        // Expects a non-null argument; hasHttpScheme checks for null before calling.
        return  linkURL.length()>7 && linkURL.substring(0,8).equalsIgnoreCase("https://");
    }

    /** A media file name: its extension (query and fragment cut off) is a media extension. */
    public static boolean matchesFileName(String name) {
        if (name == null) {
            return false;
        }
        int end = name.length();
        int query = name.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = name.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        int dot = name.lastIndexOf('.', end - 1);
        return dot >= 0 && isMediaExtension(name.substring(dot, end));
    }

    /** A URL of no web site (file:, about:, content:, the app's own pages): it has no site settings. */
    public static boolean isLocalUrl(String url) {
        return !hasHttpScheme(url);
    }
}
