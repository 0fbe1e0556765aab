package pridelin.android.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import app.ui.player.PlayerEventListener;
import app.util.AppUtils;

public class VideoView extends FrameLayout {

    public Player player;
    public SurfaceView playerView;

    public MediaPlayer.OnCompletionListener completionListener;
    public OnPreparedListener preparedListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        playerView = new SurfaceView(getContext());

        ExoPlayer.Builder builder = new ExoPlayer.Builder(getContext());
        // The builder is used once: build() makes the player from it.
        player = builder.build();

        player.setVideoSurfaceView(playerView);
        this.addView(playerView);
        // The view has no built-in controller; playback is driven through this class's methods.

        PlayerEventListener listener = new PlayerEventListener(VideoView.this);
        // The listener receives this VideoView, so player events can reach the stored completion
        // and prepared listeners.
        player.addListener(listener);

        playerView.setZOrderOnTop(true);
        playerView.setZOrderMediaOverlay(true);
    }

    public boolean isPlaying() {
       return player.isPlaying();
    }

    public void play() {
        // A video at or past its end is sought to 0 first, so play restarts it instead of staying
        // at the end.
        if (this.getDuration() >= 0 && this.getCurrentPosition() >= this.getDuration()) {
            player.seekTo(0);
        }
        player.setPlayWhenReady(true);
    }

    public void setVideoPath(String videoPath) {
        // A local file (a path or a file: URI) plays as a progressive stream.
        player.setMediaItem(MediaItem.fromUri(videoPath));
        player.prepare();
    }

    public void setZOrderMediaOverlay(boolean on) {}

    /**
     * Whether playback may go on in a picture-in-picture window (PipController.isPipAllowed): the
     * device has the feature.
     */
    public boolean isDlnaAvailable() {
        return AppUtils.hasPipFeature(getContext());
    }

    public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }


    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void setBackgroundResource(int resid) {
        playerView.setBackgroundResource(resid);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }


    public enum StreamType {
        NORMAL,
        M3U8
    }

    public interface OnPreparedListener {
    }
}
