/*
 * Turns the result of a UPnP Play action into a handler message for the owning MediaServerService.
 * On success it passes along the position chosen at construction, so the handler can seek once
 * playback runs.
 */
package app.media.server;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Play;

/**
 * failure posts -6; success posts 6 with the position to seek to as arg1.
 */
public class PlayCallback extends Play {

    public final MediaServerService owner;
    public final int seconds;

    public PlayCallback(MediaServerService owner, Service service, int seconds) {
        super(service);
        this.owner = owner;
        this.seconds = seconds;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        owner.handler.obtainMessage(-6).sendToTarget();
    }

    @Override
    public void success(ActionInvocation invocation) {
        // arg1 is the constructor's seconds, unchanged: 90 posts 6 with arg1 90 and arg2 0.
        owner.handler.obtainMessage(6, seconds, 0).sendToTarget();
    }
}
