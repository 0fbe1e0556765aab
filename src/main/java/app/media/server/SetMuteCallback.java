/*
 * Sets the renderer's mute state through a RenderingControl SetMute action. It reports to the
 * owning MediaServerService's handler whether the action succeeded and which state was requested.
 */
package app.media.server;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;

/**
 * failure posts -11; success posts 11 with arg1 1 for muted.
 */
public class SetMuteCallback extends SetMute {

    public final MediaServerService owner;
    /**
     * Kept here so that success can post the requested state without asking the renderer.
     */
    public final boolean mute;

    public SetMuteCallback(MediaServerService owner, Service service, boolean mute) {
        super(service, mute);
        this.owner = owner;
        this.mute = mute;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        owner.handler.obtainMessage(-11).sendToTarget();
    }

    @Override
    public void success(ActionInvocation invocation) {
        // A false mute posts arg1 0, so the handler tells the two states apart by arg1 alone.
        owner.handler.obtainMessage(11, mute ? 1 : 0, 0).sendToTarget();
    }
}
