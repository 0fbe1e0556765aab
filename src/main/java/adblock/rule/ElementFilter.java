/*
 * Holds an element-hiding selector in content and the domains it is limited to; isException always
 * returns false, and both fields are public and set directly.
 */
package adblock.rule;

import java.util.Arrays;

public class ElementFilter implements Filter {

    public String content;
    public String[] domains;
    @Override
    public boolean isException() {
        return false;
    }

    /**
     * Equal only to another object of exactly this class with equal content and element-wise equal
     * domains; hashCode mixes the same two fields.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ElementFilter.class != obj.getClass()) {
            return false;
        }
        ElementFilter elementFilter = (ElementFilter) obj;
        String content = this.content;
        if (content == null ? elementFilter.content != null : !content.equals(elementFilter.content)) {
            return false;
        }
        return Arrays.equals(this.domains, elementFilter.domains);
    }

    public int hashCode() {
        String content = this.content;
        return ((content != null ? content.hashCode() : 0) * 31) + Arrays.hashCode(this.domains);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ElementFilter{content='");
        sb.append(this.content);
        sb.append("', domain=");
        sb.append(Arrays.toString(this.domains));
        sb.append('}');
        return sb.toString();
    }
}
