package app.pageinfo;

import app.player.control.PipController;

/** Gives the player fragment's PipController its fragment, for the context and the activity. */
public class PlayerCallback implements PipController.ActivityHost {
    public final PlayerFragment outer;

    public PlayerCallback(PlayerFragment outer) {
        this.outer = outer;
    }
}
