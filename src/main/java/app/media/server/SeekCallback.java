/*
 * Sends a UPnP Seek with the given target string and reports the result to the owning
 * MediaServerService's handler. The separate int seconds is echoed in the success message.
 */
package app.media.server;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Seek;

/**
 * failure posts -10; success posts 10 with the new position as arg1.
 */
public class SeekCallback extends Seek {

    public final MediaServerService owner;
    public final int seconds;

    public SeekCallback(MediaServerService owner, Service service, String target, int seconds) {
        super(service, target);
        this.owner = owner;
        this.seconds = seconds;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        owner.handler.obtainMessage(-10).sendToTarget();
    }

    @Override
    public void success(ActionInvocation invocation) {
        // seconds is not read back from the renderer; it is the value given at construction.
        owner.handler.obtainMessage(10, seconds, 0).sendToTarget();
    }
}
