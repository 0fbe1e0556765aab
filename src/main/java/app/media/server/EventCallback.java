package app.media.server;

import k.c.a.i.m.e_2;
import k.c.a.i.o.j_2;
import k.c.a.i.p.n_2;
import k.c.a.l.a.a.g_2;

/**
 * b posts -8 and c posts 8, without arguments.
 */
public class EventCallback extends g_2 {

    public final MediaServerService owner;

    public EventCallback(
            MediaServerService owner,
            n_2 service
    ) {
        super(service);
        this.owner = owner;
    }

    @Override
    public void b(
            e_2 invocation,
            j_2 response,
            String defaultMsg
    ) {
        owner.handler.obtainMessage(-8).sendToTarget();
    }

    @Override
    public void c(e_2 invocation) {
        owner.handler.obtainMessage(8).sendToTarget();
    }
}
