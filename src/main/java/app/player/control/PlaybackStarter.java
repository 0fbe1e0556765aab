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
        MediaController2.PlayState state = MediaController2.PlayState.PLAY;
        if (owner.controlPanel.isRemote()) {
            owner.controlPanel.setPlayState(state);
        }
    }

    @Override
    public void onPaused() {
        if (owner.controlPanel.isRemote()) {
            owner.controlPanel.setPlayState(MediaController2.PlayState.PAUSE);
        }
    }

    /** The renderer refused the video: playback goes back to this device with a message. */
    @Override
    public void onCastFailed() {
        owner.hideProgress();
        owner.onCastResult(false);
    }

    /** The renderer's place, in seconds, shown on the panel's bar and time. */
    @Override
    public void onPosition(long position, long duration) {
        MediaController2 panel = owner.controlPanel;
        if (panel.isRemote() && !panel.seeking) {
            panel.updateTime(position, duration);
            panel.progressBar.setProgress(duration > 0 ? (int) (position * 100 / duration) : 0);
        }
    }

    /** The mute button shows what a tap does next. */
    @Override
    public void onMuted(boolean muted) {
        owner.controlPanel.muteButton.setVisibility(muted ? android.view.View.GONE : android.view.View.VISIBLE);
        owner.controlPanel.unmuteButton.setVisibility(muted ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /** Volume gestures go on from the renderer's volume. */
    @Override
    public void onVolume(int percent) {
        owner.gestureController.remoteVolume = percent / 100f;
    }
}
