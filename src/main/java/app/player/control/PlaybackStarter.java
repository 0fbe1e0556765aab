package app.player.control;

import app.media.server.MediaServerService;

public class PlaybackStarter implements MediaServerService.Callback {
    public final PlayerController owner;
    public PlaybackStarter(PlayerController controller) {
        this.owner = controller;
    }

    /**
     * The play state is shown only while the panel is in remote mode.
     */
    @Override
    public void onPlayRequested() {
        owner.startProgressTimer();
        owner.onCastResult(true);
        ControlPanel.PlayState state = ControlPanel.PlayState.PLAY;
        if (owner.controlPanel.isRemote()) {
            owner.controlPanel.setPlayState(state);
        }
    }

}
