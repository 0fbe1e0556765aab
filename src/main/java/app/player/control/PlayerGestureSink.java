package app.player.control;

/**
 * The panel's host (MediaController2.host): hands the panel's events to the player's
 * controllerListener.
 */
public class PlayerGestureSink implements MediaController2.ControllerHost {
    public final PlayerController outer;

    public PlayerGestureSink(PlayerController outer) {
        this.outer = outer;
    }

    public void togglePlayback() {
        outer.controllerListener.onPlayPause();
    }

    /** A switcher opens its list: the controls stay up while the user picks. */
    public void onSwitcherClosed() {
        outer.controllerListener.onControlsTouched();
    }

    public void onSeek(MediaController2.SeekPhase phase, int percent) {
        outer.controllerListener.onSeek(phase, percent);
    }
}
