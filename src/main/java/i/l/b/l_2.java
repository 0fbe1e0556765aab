/*
 * Property reference base: equals and hashCode go by c(), name and signature, and toString
 * delegates to a()'s result unless that result is this instance.
 */
package i.l.b;

public abstract class l_2 extends b_2 implements i.n.d_2 {

    public l_2() {
    }

    public l_2(Object receiver, Class owner, String name, String signature, int flags) {
        // Bit 0 of flags alone sets the flag: 1 and 3 set it, and 2 does not.
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof l_2) {
            final l_2 other = (l_2) obj;
            return c().equals(other.c())
                    && m.equals(other.m)
                    && n.equals(other.n)
                    && h_2.a(k, other.k);
        }

        // A different d_2 implementation is compared against the resolved reference, which is
        // cached in j_4.
        if (obj instanceof i.n.d_2) {
            if (j_4 == null) {
                j_4 = a();
            }
            return obj.equals(j_4);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // k is left out; objects that are equal under equals still share c(), m and n, so their
        // hashes match.
        int result = c().hashCode() * 31;
        result += m.hashCode();
        result = result * 31 + n.hashCode();
        return result;
    }

    @Override
    public String toString() {
        if (j_4 == null) {
            j_4 = a();
        }
        if (j_4 != this) {
            return j_4.toString();
        }
        return "property " + m + " (Kotlin reflection is not available)";
    }
}
