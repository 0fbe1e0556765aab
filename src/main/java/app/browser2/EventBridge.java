package app.browser2;

import app.receiver.ActionReceiver;

/** Hands the actions ActionReceiver gets to the browser screen (handleAction). */
public class EventBridge implements ActionReceiver.ActionHandler {
    public final BrowserFragment owner;

    public EventBridge(BrowserFragment owner) {
        this.owner = owner;
    }
}
