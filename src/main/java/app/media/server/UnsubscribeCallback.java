package app.media.server;

import k.c.a.i.m.e_2;
import k.c.a.i.o.j_2;
import k.c.a.i.p.n_2;
import k.c.a.l.a.a.c_2;

/**
 * Codes -7 and 7 pair with b and c.
 */
public class UnsubscribeCallback extends c_2 {

    public final MediaServerService owner;

    public UnsubscribeCallback(
            MediaServerService owner,
            n_2 service
    ) {
        super(service);
        this.owner = owner;
    }

    @Override
    public void b(
            e_2 invocation,
            j_2 operation,
            String defaultMsg
    ) {
        owner.handler.obtainMessage(-7).sendToTarget();
    }

    @Override
    public void c(e_2 invocation) {
        // The superclass handling finishes before 7 is queued.
        super.c(invocation);
        owner.handler.obtainMessage(7).sendToTarget();
    }
}
