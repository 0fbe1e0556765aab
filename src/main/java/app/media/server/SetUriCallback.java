package app.media.server;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;

/**
 * failure posts code -5 and success posts code 5 to the owner's handler; success then also
 * selects the slot this callback was created for.
 */
public class SetUriCallback extends SetAVTransportURI {

    public final MediaServerService owner;
    public final int slot;

    public SetUriCallback(
            MediaServerService owner,
            Service service,
            String subscriptionId,
            String url,
            int slot
    ) {
        super(service, subscriptionId, url);
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public void failure(
            ActionInvocation invocation,
            UpnpResponse operation,
            String defaultMsg
    ) {
        owner.handler.obtainMessage(-5).sendToTarget();
    }

    @Override
    public void success(ActionInvocation invocation) {
        owner.handler.obtainMessage(5).sendToTarget();
        // Message 5 is only queued above, so selectSlot runs before the handler processes it.
        owner.selectSlot(slot);
    }
}
