/*
 * Handles the buttons on the picture-in-picture window. On Android O and later, a "media_control"
 * broadcast with control_type 1 plays the host's player and control_type 2 pauses it. Each branch
 * then replaces the window's action with its opposite, so the single button alternates between
 * play and pause.
 */
package app.player.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import pridelin.blink.R;

public class PipControlReceiver extends BroadcastReceiver {

    public final PipController host;

    public PipControlReceiver(PipController pipController) {
        this.host = pipController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        if (intent == null || !"media_control".equals(intent.getAction())) {
            return;
        }

        // A missing extra reads as 0, which matches no case and is ignored.
        int controlType = intent.getIntExtra("control_type", 0);

        switch (controlType) {
            case 1:
                try {
                    host.player.playerView.getFunction().play();

                    host.addAction(host.paramsBuilder, R.drawable.video_pause, "", 2, 2);

                    PipController.getActivity(host).setPictureInPictureParams(host.paramsBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 2:
                try {
                    host.player.playerView.getFunction().pause(true);
                    host.addAction(host.paramsBuilder, R.drawable.video_play, "", 1, 1);
                    PipController.getActivity(host).setPictureInPictureParams(host.paramsBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
