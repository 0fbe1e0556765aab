/*
 * Handles ExoPlayer events for one VideoView and reaches the PlayerController through the view's
 * preparedListener, which each handler casts to ControllerListener. onVideoSizeChanged stores
 * sizes on the playlist's current track. When playback becomes ready, those sizes decide between
 * the audio animation and a plain background. Playback state also drives the control bar,
 * keep-screen-on and completion. Errors trigger a limited number of restarts before the player is
 * stopped and the error is shown.
 */
package app.ui.player;

import android.widget.Toast;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

import app.player.control.PlayerController;
import app.player.control.PlayerController.ControllerListener;
import app.player.control.PipController;
import app.player.control.MediaController2.ScreenMode;
import app.model.playlist.Playlist;
import app.model.playlist.Track;

import pridelin.android.player.view.VideoView;
import pridelin.blink.R;

public class PlayerEventListener implements Player.Listener {
    public final VideoView videoView;
    public PlayerEventListener(VideoView videoView){
        this.videoView = videoView;
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

    }

    @Override
    public void onRepeatModeChanged(int value) {

    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // State 3 is Player.STATE_READY: hide the progress indicator and show the close view and
        // control bar.
        if(state == 3){
            ControllerListener controllerListener = (ControllerListener) videoView.preparedListener;
            PlayerController controller = controllerListener.controller;
            Track track = controller.currentItem.currentTrack;
            // These values come from the last onVideoSizeChanged() call for this track. Both are 0 if no size has
            // been reported yet.
            int width = track.width;
            int height = track.height;
            // Without a known video size, show the audio animation as background
            if (width <= 0 && height <= 0) {
                controller.videoView.setBackgroundResource(R.drawable.audio_playing_anim);
            } else {
                controller.videoView.setBackgroundResource(0);
            }
            controllerListener.controller.hideProgress();
            controllerListener.controller.setViewVisible(controllerListener.controller.closeView, true);
            controllerListener.controller.setControlBarVisible(true);
            controllerListener.controller.setControlBarVisible(true);

        }else if(state == 4||state == 1){
            // 4 is STATE_ENDED and 1 is STATE_IDLE; both are passed to the completion listener
            // with a null argument.
            videoView.completionListener.onCompletion(null);
        }
        // Keep-screen-on is set only when the state is neither 1 nor 4 and getPlayWhenReady() is
        // true. Otherwise it is cleared.
        if(state == 1||state == 4||!videoView.player.getPlayWhenReady()){
            videoView.playerView.setKeepScreenOn(false);
        }else {
            videoView.playerView.setKeepScreenOn(true);
            ((ControllerListener) videoView.preparedListener).controller.scheduleHideControls();
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        int width = videoSize.width;
        int height = videoSize.height;
        PlayerController controller = ((ControllerListener) videoView.preparedListener).controller;
        Track track = controller.currentItem.currentTrack;
        // Stored even when zero, so the next ready state sees the latest reported size.
        track.width = width;
        track.height = height;
        PipController.PipLayoutListener aspectHandler = (PipController.PipLayoutListener) controller.controlListener;
        if (width > 0 && height > 0) {
            // For example, 1920x1080 gives a ratio of about 1.78; a zero dimension leaves the
            // previous ratio in place.
            aspectHandler.ratio = width * 1.0F / height;
            // The layout is resized only outside EXPAND mode, though the ratio is updated either
            // way.
            if (aspectHandler.owner.player.playerView.getFunction().displayMode != ScreenMode.EXPAND) {
                aspectHandler.resize(aspectHandler.ratio);
            }
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        int code = error.errorCode;
        String message = error.getMessage();
        ControllerListener listener = (ControllerListener) videoView.preparedListener;
        // Retry playback a few times before reporting the error
        if (listener.retryCount < 3) {
            PlayerController controller = listener.controller;
            Playlist playlist = controller.currentItem;
            controller.startPlayback(playlist.currentTrack, playlist.source, controller.getCurrentPosition());
        } else {
            // Gives up: shows the code and message, stops the player, resets the control panel to
            // 0 and cancels the progress timer.
            Toast.makeText(listener.controller.rootLayout.getContext(), code + ":" + message, Toast.LENGTH_SHORT).show();
            VideoView view = listener.controller.videoView;
            view.player.stop();
            ((ControllerListener) view.preparedListener).controller.controlPanel.reset(0L);
            PlayerController.cancelProgressTimer(listener.controller);
            listener.controller.hideProgress();
        }
        listener.retryCount++;
    }
}
