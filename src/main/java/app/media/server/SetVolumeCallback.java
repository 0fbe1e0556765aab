/*
 * Runs a RenderingControl SetVolume action and reports its result to the owning
 * MediaServerService's handler. On success it tags the message with the slot this callback was
 * created for.
 */
package app.media.server;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

public class SetVolumeCallback extends SetVolume {

    public final MediaServerService owner;
    /**
     * Only identifies which slot a success belongs to; it is never sent to the renderer.
     */
    public final int slot;

    public SetVolumeCallback(
            MediaServerService owner,
            Service service,
            long subscriptionSeconds,
            int slot
    ) {
        // SetVolume takes this long as the volume to set.
        super(service, subscriptionSeconds);
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public void failure(
            ActionInvocation invocation,
            UpnpResponse response,
            String defaultMsg
    ) {
        owner.handler.obtainMessage(-18).sendToTarget();
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only the positive message carries the slot, as arg1; arg2 is always 0, and -18 carries
        // none.
        owner.handler.obtainMessage(18, slot, 0).sendToTarget();
    }
}
