/*
 * Property reference that resolves to itself in a(); b() requires this to be an i_2$b and passes
 * its k to t.a.
 */
package i.l.b;

import j.a.h1.i_2$b;
import j.a.t;

public class k_2 extends l_2 implements i.n.d_2, i.l.a.a {
    public k_2(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public i.n.a a() {
        return this;
    }

    @Override
    public Object b() {
        return t.a(((i_2$b) this).k);
    }
}
