/*
 * Forwards the action string of each broadcast to the handler's owner; the handler must be an
 * EventBridge because onReceive casts it, and a null handler or intent is ignored.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.browser2.EventBridge;

public class ActionReceiver extends BroadcastReceiver {
    public final ActionHandler handler;

    public interface ActionHandler {
    }

    public ActionReceiver(ActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handler != null && intent != null) {
            ((EventBridge) handler).owner.handleAction(intent.getAction());
        }
    }
}
