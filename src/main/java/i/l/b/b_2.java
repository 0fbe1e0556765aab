/*
 * Base for callable references: it stores a receiver, an owner class, a name, a signature and a
 * flag, and c() builds the container object from the owner class.
 */
package i.l.b;

import java.io.Serializable;

/**
 * 可调用引用
 */
public abstract class b_2 implements i.n.a, Serializable {
    // lazily computed by a()
    public transient i.n.a j_4;

    public final Object k;

    public final Class l;
    public final String m;
    public final String n;
    public final boolean o;

    public b_2() {
        // With the no-argument constructor the receiver is the shared a.j marker and every
        // descriptive field is null, so c() returns null.
        k = a.j;
        l = null;
        m = null;
        n = null;
        o = false;
    }

    public abstract i.n.a a();

    public i.n.c_2 c() {
        final Class owner = this.l;
        if (owner == null) {
            return null;
        }
        // A true flag picks j_2 over m_2.a.
        if (o) {
            return new j_2(owner, "");
        }
        return m_2.a(owner);
    }

    public b_2(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.k = receiver;

        this.l = owner;
        this.m = name;
        this.n = signature;
        this.o = isTopLevel;
    }

    public static class a implements Serializable {
        public static final a j = new a();
    }
}
