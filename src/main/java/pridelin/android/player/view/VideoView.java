package pridelin.android.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import e.c.a.a.a2;
import e.c.a.a.c1;
import e.c.a.a.f3.o_2;
import e.c.a.a.f3.p_2;
import e.c.a.a.m2;

import app.ui.player.PlayerEventListener;

public class VideoView extends FrameLayout {

    public a2 player;
    public o_2 playerView;

    public MediaPlayer.OnCompletionListener completionListener;
    public OnPreparedListener preparedListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        playerView = new o_2(getContext());

        c1.b_2 builder = new c1.b_2(getContext());
        // The builder is used once: r is checked by p_2.m, set to true, then m2 is built from it.
        p_2.m(!builder.r);
        builder.r = true;
        player = new m2(builder);

        playerView.setPlayer(player);
        this.addView(playerView);
        // The built-in controller is off; playback is driven through this class's methods.
        playerView.setUseController(false);

        PlayerEventListener listener = new PlayerEventListener(VideoView.this);
        // The listener receives this VideoView, so player events can reach the stored completion
        // and prepared listeners.
        player.m(listener);

        ((SurfaceView) (playerView.getVideoSurfaceView())).setZOrderOnTop(true);
        ((SurfaceView) (playerView.getVideoSurfaceView())).setZOrderMediaOverlay(true);
    }

    public boolean isPlaying() {
       return player.w();
    }

    public void playOrReplay() {
        // A video at or past its end is sought to 0 first, so play restarts it instead of staying
        // at the end.
        if (this.getCurrentPosition() >= this.getDuration()) {
            player.g(0);
        }
        player.i(true);
    }

    public void setVideoPath(String videoPath) {}

    public void setZOrderMediaOverlay(boolean on) {}

    public int getBufferPercentage() {
        return player.u();
    }


    public long getCurrentPosition() {
        return player.X();
    }

    public long getDuration() {
        return player.M();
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


    public enum VideoFormat {
        NORMAL,
        M3U8
    }

    public interface OnPreparedListener {
    }
}
