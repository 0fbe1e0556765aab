/*
 * Issues a UPnP AV transport Stop action and reports the result to the owning MediaServerService's
 * handler. Because the result is queued as a message, the owner reacts on the handler's thread.
 */
package app.media.server;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Stop;

/**
 * failure posts -8 and success posts 8, without arguments.
 */
public class StopTask extends Stop {

    public final MediaServerService owner;

    public StopTask(
            MediaServerService owner,
            Service service
    ) {
        super(service);
        this.owner = owner;
    }

    @Override
    public void failure(
            ActionInvocation invocation,
            UpnpResponse response,
            String defaultMsg
    ) {
        // The response and default message are discarded; only the fact of failure reaches the
        // handler.
        owner.handler.obtainMessage(-8).sendToTarget();
    }

    @Override
    public void success(ActionInvocation invocation) {
        owner.handler.obtainMessage(8).sendToTarget();
    }
}
