package app.media.server;

import k.c.a.i.m.e_2;
import k.c.a.i.o.j_2;
import k.c.a.i.p.n_2;
import k.c.a.l.c.a.d_2;

public class RenewCallback extends d_2 {

    public final MediaServerService owner;
    public final int slot;

    public RenewCallback(
            MediaServerService owner,
            n_2 service,
            long subscriptionSeconds,
            int slot
    ) {
        super(service, subscriptionSeconds);
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public void b(
            e_2 invocation,
            j_2 response,
            String defaultMsg
    ) {
        owner.handler.obtainMessage(-18).sendToTarget();
    }

    @Override
    public void c(e_2 invocation) {
        // Only the positive message carries the slot, as arg1; arg2 is always 0, and -18 carries
        // none.
        owner.handler.obtainMessage(18, slot, 0).sendToTarget();
    }
}
