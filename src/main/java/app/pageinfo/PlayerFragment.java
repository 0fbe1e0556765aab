/*
 * Hosts a video player in an overlay fragment and drives it through a PipController, which holds
 * the player view, the current media item, the pause flag and the picture in picture receiver.
 * onAttach builds the media item from the arguments, createContentView wraps the inflated player
 * in a PlayerHolder, and onViewCreated starts loading when that item has not started yet. Pause
 * and resume keep playback running only where picture in picture is allowed. Entering or leaving
 * that mode swaps layouts, hides or restores the controls, and registers or unregisters the
 * media-control receiver. Saved instance state is neither written nor restored.
 */
package app.pageinfo;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import pridelin.android.player.view.VideoPlayer;
import pridelin.blink.R;

import app.skin.ui.SkinImageLoader;
import app.player.control.PipControlReceiver;
import app.player.control.PipController;
import app.player.control.PlayerController;
import app.player.control.MediaController2.ScreenMode;
import app.model.playlist.Playlist;
import app.ui.player.PlayerHolder;

public class PlayerFragment extends OverlayFragment {
    public static PlayerFragment instance;
    public PipController controller = new PipController();
    public static final String TAG = PlayerFragment.class.getSimpleName();

    /**
     * Default constructor
     */
    public PlayerFragment() {
        // Gives the controller a host callback bound to this fragment. The empty braces make an
        // anonymous subclass of PlayerCallback.
        controller.activityHost = new PlayerCallback(this) {
        };
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_player_layout, container, false);
        VideoPlayer player = (VideoPlayer) view.findViewById(R.id.video_player_item_1);
        ViewGroup root = (ViewGroup) view;
        controller.player = new PlayerHolder(root, player);
        // A clickable root consumes touches, so they do not reach views beneath the overlay.
        root.setClickable(true);
        root.setFocusable(false);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip the root view
        // itself.
        ViewCompat.setImportantForAccessibility(root, 2);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SkinImageLoader skin = SkinImageLoader.getInstance();
        skin.applySkin(view, skin.skinPath);

        // Routes the player's control events to the controller's layout listener.
        controller.player.playerView.getFunction().controlListener = controller.layoutListener;
        PipController.MediaItem request = controller.currentItem;
        // start loading the media if it has not been started yet
        if (request != null && !request.started) {
            controller.showPlayer(false);
        }
    }

    /**
     * Acts only on API 26 and above and when the controller allows it. Otherwise it returns false
     * and changes nothing. The params builder is created once and then reused, so an aspect ratio
     * set by an earlier call remains when the current track has no size.
     */
    public boolean enterPictureInPicture() {
        boolean entered = false;
        if (Build.VERSION.SDK_INT >= 26 && controller.isPipAllowed()) {
            if (controller.paramsBuilder == null) {
                controller.paramsBuilder = new PictureInPictureParams.Builder();
            }
            Playlist source = controller.player.playerView.getFunction().currentItem;
            int height = -1;
            int width;
            if (source == null) {
                width = -1;
            } else {
                width = source.currentTrack.width;
            }
            Playlist currentSource = controller.player.playerView.getFunction().currentItem;
            if (currentSource != null) {
                height = currentSource.currentTrack.height;
            }
            if (width > 0 && height > 0) {
                // clamp the aspect ratio to the range accepted for picture in picture
                double ratio = width * 1.0F / height;
                if (ratio < 0.41841) {
                    width = 41841;
                    height = 100000;
                } else if (ratio > 2.39) {
                    width = 239;
                    height = 100;
                }
                Rational rational = new Rational(width, height);
                controller.paramsBuilder.setAspectRatio(rational);
            }
            // The action added depends on whether the video is playing at this moment.
            if (controller.player.playerView.getFunction().videoView.isPlaying()) {
                controller.addAction(controller.paramsBuilder, 2131230905, "", 2, 2);
            } else {
                controller.addAction(controller.paramsBuilder, 2131230906, "", 1, 1);
            }
            getActivity().enterPictureInPictureMode(controller.paramsBuilder.build());
            entered = true;
        }
        return entered;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Arguments must be present. name, url and page_url may each be null if absent. paused is
        // cleared so that onResume does nothing before a real pause.
        Bundle args = getArguments();
        String name = args.getString("name");
        String url = args.getString("url");
        String pageUrl = args.getString("page_url");
        controller.currentItem = controller.new MediaItem(name, url, pageUrl, 0L);
        controller.paused = false;
        controller.paused = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations re-apply the player's current display mode so its layout fits the new
        // screen. Other orientation values do nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            controller.layoutListener.onModeChanged(controller.player.playerView.getFunction().displayMode);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controller.layoutListener.onModeChanged(controller.player.playerView.getFunction().displayMode);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        controller.stop();
    }

    @Override
    public void onDestroy() {
        controller.stop();
        // The receiver is still registered if the fragment is destroyed while in picture in
        // picture mode, because only leaving that mode unregisters it.
        if (controller.mediaReceiver != null) {
            controller.getContext().unregisterReceiver(controller.mediaReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused becomes true only in onPause, so the first resume after onAttach skips this
        // block.
        if (controller.paused) {
            PlayerController function = controller.player.playerView.getFunction();
            // continue playback if it was playing when the fragment was paused
            if (function.resumeOnStart) {
                function.play();
                function.resumeOnStart = false;
            }
            controller.layoutListener.onModeChanged(controller.player.playerView.getFunction().displayMode);
        }
    }

    @Override
    public void onPause() {
        controller.player.playerView.getFunction().onHostPause();
        controller.paused = true;
        // When picture in picture is allowed, playback keeps running so it can continue in the
        // small window, and resumeOnStart keeps its earlier value.
        if (!controller.isPipAllowed()) {
            PlayerController function = controller.player.playerView.getFunction();
            // remember whether playback was running, then pause it
            if (function.resumeOnStart = function.videoView.isPlaying()) {
                function.pause(true);
            }
        }
        super.onPause();
    }

    /**
     * Writes nothing. onCreate also drops any incoming state, so a recreated fragment rebuilds its
     * media item from the arguments in onAttach.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        // Only a real change of mode is handled, so a repeated callback with the same value can
        // neither register the receiver twice nor unregister it when it is already null.
        if (controller.inPictureInPicture != isInPictureInPictureMode) {
            controller.inPictureInPicture = isInPictureInPictureMode;
            if (isInPictureInPictureMode) {
                // Remembers whether the player was in EXPAND mode, so that leaving picture in
                // picture applies SHRINK only when it was not.
                controller.wasExpanded =
                        controller.player.playerView.getFunction().displayMode == ScreenMode.EXPAND;
                controller.layoutListener.applyLayout(ScreenMode.PIP);
                PlayerController function = controller.player.playerView.getFunction();
                function.inPictureInPicture = true;
                function.hideControls();
                function.setControlsEnabled(false);
            } else {
                if (!controller.wasExpanded) {
                    controller.layoutListener.applyLayout(ScreenMode.SHRINK);
                }
                controller.wasExpanded = false;
                PlayerController function = controller.player.playerView.getFunction();
                function.inPictureInPicture = false;
                function.restoreControls();
            }
            // listen for media control actions only while in picture in picture mode
            if (isInPictureInPictureMode) {
                controller.mediaReceiver = new PipControlReceiver(controller);
                // Apps targeting 34 must say whether a receiver is exported; the actions'
                // PendingIntents are the app's own, so it isn't.
                controller.getContext().registerReceiver(controller.mediaReceiver,
                        new IntentFilter("media_control"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Entry and exit stay paired through the guard above, so this removes the receiver
                // registered on entry.
                controller.getContext().unregisterReceiver(controller.mediaReceiver);
                controller.mediaReceiver = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = savedInstanceState;
        if (extras != null) {
            String bundleInfo = "";
            // For a saved bundle {a=1} this builds the local string ",a-1".
            for (String key : extras.keySet()) {
                bundleInfo += "," + key + "-" + extras.get(key).toString();
            }
        }
        // the saved state is not restored
        if (savedInstanceState != null) {
            savedInstanceState = null;

        }

        super.onCreate(savedInstanceState);
    }
}
