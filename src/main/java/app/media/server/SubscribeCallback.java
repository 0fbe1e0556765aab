package app.media.server;

import k.c.a.i.m.e_2;
import k.c.a.i.o.j_2;
import k.c.a.i.p.n_2;

/**
 * b posts code -5 and c posts code 5 to the owner's handler; c then also selects the slot this
 * callback was created for.
 */
public class SubscribeCallback extends k.c.a.l.a.a.f_2 {

    public final MediaServerService owner;
    public final int slot;

    public SubscribeCallback(
            MediaServerService owner,
            n_2 service,
            String subscriptionId,
            String url,
            int slot
    ) {
        super(service, subscriptionId, url);
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public void b(
            e_2 invocation,
            j_2 operation,
            String defaultMsg
    ) {
        owner.handler.obtainMessage(-5).sendToTarget();
    }

    @Override
    public void c(e_2 invocation) {
        owner.handler.obtainMessage(5).sendToTarget();
        // Message 5 is only queued above, so selectSlot runs before the handler processes it.
        owner.selectSlot(slot);
    }
}
