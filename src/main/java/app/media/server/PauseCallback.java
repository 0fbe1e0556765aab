/*
 * Reports the result of a UPnP AV transport Pause action to the owning MediaServerService by
 * queuing a code on its handler. The owner then reacts on the handler's own thread rather than
 * inside the callback.
 */
package app.media.server;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Pause;

/**
 * Codes -7 and 7 pair with failure and success.
 */
public class PauseCallback extends Pause {

    public final MediaServerService owner;

    public PauseCallback(
            MediaServerService owner,
            Service service
    ) {
        super(service);
        this.owner = owner;
    }

    @Override
    public void failure(
            ActionInvocation invocation,
            UpnpResponse operation,
            String defaultMsg
    ) {
        // The error details are dropped, so the handler only learns that Pause failed.
        owner.handler.obtainMessage(-7).sendToTarget();
    }

    @Override
    public void success(ActionInvocation invocation) {
        // The superclass handling finishes before 7 is queued.
        super.success(invocation);
        owner.handler.obtainMessage(7).sendToTarget();
    }
}
