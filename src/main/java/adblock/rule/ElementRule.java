package adblock.rule;

import java.util.Objects;

/**
 * Network rule ("||ads.example^$script,domain=a.com", "@@..." for an exception), as
 * FilterUtils.parseFilter reads it. A "||" anchor is kept as one leading '|' and a "|" start
 * anchor is dropped, which is how ResourceBlockingClient writes the rule text back.
 */
public class ElementRule implements Filter {

    public String pattern;
    /** Request type bits (0xFFF0, none = any type) plus 2 third-party and 4 first-party only. */
    public int options;
    /** The "domain=" list, '|'-separated with '~' marking an excluded domain; null for none. */
    public String domain;
    public boolean exception;

    @Override
    public boolean isException() {
        return exception;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ElementRule)) {
            return false;
        }
        ElementRule rule = (ElementRule) obj;
        return options == rule.options && exception == rule.exception && Objects.equals(pattern, rule.pattern)
                && Objects.equals(domain, rule.domain);
    }

    public int hashCode() {
        return Objects.hash(pattern, options, domain, exception);
    }
}
