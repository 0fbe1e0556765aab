/*
 * Holds the player for a page's media item and manages its picture-in-picture actions and the size
 * of its container. showPlayer starts the current item's URL, optionally paused, and stop pauses
 * it and releases the engine when the fragment is going away. addAction builds the single remote
 * action that PipControlReceiver reacts to. PipLayoutListener computes a shrunk container size
 * capped by computeSize, then applies either that size or full size for the screen mode.
 * activityHost must be a PlayerCallback and contextHost a BrowserRefHolder, because context,
 * activity and screen size come from them.
 */
package app.player.control;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.browser2.BrowserRefHolder;
import app.player.control.PlayerController.ControlListener;
import app.pageinfo.PlayerCallback;
import app.pageinfo.PlayerFragment;
import app.ui.player.PlayerHolder;
import app.ui.util.UiUtils;
import app.util.AppUtils;

/**
 * Shows the video player of the current item and sizes its container for the current screen mode.
 */
public class PipController implements View.OnClickListener {

    public interface ActivityHost {
    }

    public interface ContextHost {
    }

    /**
     * stop and shrinkIfExpanded check this for null; the other methods expect it to be set.
     */
    public PlayerHolder player;

    public PipLayoutListener layoutListener = new PipLayoutListener();

    /**
     * Must be set before showPlayer or onClick runs.
     */
    public MediaItem currentItem;

    public boolean resizing = false;
    public boolean pipEnabled;
    public boolean pipSupported;

    public PictureInPictureParams.Builder paramsBuilder;
    public BroadcastReceiver mediaReceiver;

    public ContextHost contextHost;
    public ActivityHost activityHost;

    /** The fragment went through onPause since it was attached. */
    public boolean paused;
    public boolean inPictureInPicture;
    /** The player was full screen when picture-in-picture began. */
    public boolean wasExpanded;

    public boolean isInPip() {
        return inPictureInPicture;
    }

    /**
     * The fragment stops (or goes): playback pauses and the progress timer ends. A player that is
     * closed (or replaced, or its window finishes) won't resume, so its engine lets go of its
     * loads, decoders and thread; the second call, from onDestroy, then finds no player.
     */
    public void stop() {
        if (player == null) {
            return;
        }
        PlayerController function = player.playerView.getFunction();
        // Pausing through setPlayWhenReady keeps the loaded media, so playback can resume if the
        // fragment comes back.
        function.videoView.player.setPlayWhenReady(false);
        PlayerController.cancelProgressTimer(function);
        PlayerFragment fragment = ((PlayerCallback) activityHost).outer;
        if (fragment.isRemoving() || fragment.requireActivity().isFinishing()) {
            function.videoView.player.release();
            player = null;
        }
    }


    /* util methods */

    //Get context
    public final Context getContext() {
        // Goes through the fragment, so it is null while the fragment is not attached.
        return ((PlayerCallback) activityHost).outer.getContext();
    }

    //Get activity instance
    public static Activity getActivity(PipController controller) {
        return ((PlayerCallback) controller.activityHost).outer.getActivity();
    }

    /* video control methods */

    /* pause playback when DLNA is available */
    public void restoreState() {

        PlayerController func = player.playerView.getFunction();

        // dlnaActive is refreshed on every call, so it follows the current DLNA availability.
        func.dlnaActive = func.videoView.isDlnaAvailable();

        if (func.dlnaActive) {
            func.pause(true);
        }
    }

    public final boolean isPipAllowed() {
        // The answer is whatever the video view reports for DLNA availability; player must be set.
        return player.playerView.getFunction().videoView.isDlnaAvailable();
    }

    // Return true if shrunk
    public boolean shrinkIfExpanded() {
        // A null player, or any mode other than EXPAND, leaves the layout alone and reports false.
        if (player == null) {
            return false;
        }

        if (player.playerView.getFunction().displayMode != MediaController2.ScreenMode.EXPAND) {
            return false;
        }

        ((PlayerGestureSink) player.playerView.getFunction().controlPanel.host).outer.setDisplayMode(MediaController2.ScreenMode.SHRINK);
        return true;
    }

    public final void showPlayer(final boolean paused) {
        // started is set even when the item has no URL, and in that case nothing is shown or
        // played.
        currentItem.started = true;
        if (currentItem.url == null) {
            return;
        }

        player.playerView.setVisibility(View.VISIBLE);

        player.playerView.getFunction().controlsEnabled = true;

        // Both branches load the URL from offset 0. The paused path then pauses at once and hides
        // the progress indicator, leaving the player ready at the start.
        if (paused) {
            player.playerView.getFunction().playUrl(currentItem.title, currentItem.url, currentItem.label, 0);
            player.playerView.getFunction().pause(true);
            player.playerView.getFunction().hideProgress();
        } else {
            player.playerView.getFunction().playUrl(currentItem.title, currentItem.url, currentItem.label, 0);
        }


    }

    /**
     * Replaces any earlier actions, so the params end up with exactly this one action. Does
     * nothing before Android O, where these classes are absent.
     */
    public void addAction(PictureInPictureParams.Builder params, int iconRes, String title, int controlType, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Create list of remote actions
        final ArrayList<RemoteAction> actions = new ArrayList<>();
        // This is the pending intent that is fired when the user selects the action
        final int flags = PendingIntent.FLAG_IMMUTABLE;
        // Extras are not part of PendingIntent matching, so the distinct request codes (1 for
        // play, 2 for pause, as PipControlReceiver passes them) keep the two intents apart.
        final PendingIntent playIntent = PendingIntent.getBroadcast(getContext(),
                requestCode,
                new Intent("media_control").putExtra("control_type", controlType),
                flags);

        // Add the action
        actions.add(new RemoteAction(
                Icon.createWithResource(getContext(), iconRes),
                title,
                title,
                playIntent));

        // Set actions
        params.setActions(actions);
    }

    /* method overrides */

    //Show the player and start playing the current item
    @Override
    public void onClick(View v) {
        showPlayer(false);
    }

    /* video control methods end */

    /* Inner classes */

    public class PipLayoutListener implements ControlListener {
        public final PipController owner = PipController.this;
        /**
         * width and height keep the last size resize computed and are 0 before it runs.
         */
        public float ratio;
        public int width, height;

        public void onModeChanged(MediaController2.ScreenMode mode) {
            // Resizing is skipped while the activity is in system picture-in-picture.
            if (mode == MediaController2.ScreenMode.SHRINK && !AppUtils.isInPipMode(PipController.getActivity(PipController.this))) {
                resize(ratio);
            }
        }

        public void applyLayout(MediaController2.ScreenMode mode) {

            // EXPAND and PIP fill the parent, and SHRINK uses the stored width and height;
            // setLayoutParams is what makes the change take effect.
            ViewGroup.LayoutParams container = player.container.getLayoutParams();

            if (mode == MediaController2.ScreenMode.EXPAND || mode == MediaController2.ScreenMode.PIP) {
                container.height = ViewGroup.LayoutParams.MATCH_PARENT;
                container.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (mode == MediaController2.ScreenMode.SHRINK) {
                container.width = width;
                container.height = height;
            }

            player.container.setLayoutParams(container);
        }

        public void resize(float ratio) {
            int w;
            int h;

            // myRatio is always at least 1, so portrait and landscape videos share one calculation
            // and differ only in which side gets which number.
            float myRatio = ratio > 1 ? ratio : 1 / ratio;

            int screenHeight = UiUtils.getScreenHeight(((BrowserRefHolder) contextHost).browser.getContext())
                    - UiUtils.getStatusBarHeight(((BrowserRefHolder) contextHost).browser.getContext());
            int screenWidth = UiUtils.getScreenWidth(((BrowserRefHolder) contextHost).browser.getContext());

            // E.g. a screen 1080 wide with 1840 usable height and ratio 16/9: computeSize(1840,
            // 1080, 1.78) gives [607, 1080] because the limit of 613 is not reached, so h is 607
            // and w is 1080. For ratio 9/16 the two swap.
            if (screenHeight > screenWidth) { //portrait
                int containerWidth = screenWidth;
                int[] size = computeSize(screenHeight, containerWidth, myRatio);
                h = ratio > 1 ? size[0] : size[1];
                w = ratio > 1 ? size[1] : size[0];
            } else {
                int containerHeight = screenHeight;
                int[] size = computeSize(screenWidth, containerHeight, myRatio);
                h = ratio > 1 ? size[0] : size[1];
                w = ratio > 1 ? size[1] : size[0];
            }


            // The size goes into the container's params object and into width and height;
            // applyLayout with SHRINK writes it back with setLayoutParams.
            ViewGroup.LayoutParams container = player.container.getLayoutParams();
            container.width = w;
            container.height = h;
            width = w;
            height = h;
        }
    }

    // Size for the given ratio, limited to a third of the long side
    public static int[] computeSize(final int longSide, final int shortSide, final float ratio) {
        // E.g. longSide 1200, shortSide 1080, ratio 1.5: 1080/1.5 is 720, which is above 1200/3 =
        // 400, so the result is [400, 600].
        int long_ = (int) (shortSide / ratio);
        int short_ = shortSide;
        if (long_ > longSide / 3) {
            long_ = longSide / 3;
            short_ = (int) (long_ * ratio);
        }
        return new int[]{long_, short_};
    }

    public class MediaItem {

        public String title;
        public String url;
        public String label;
        public boolean started;

        /**
         * started begins false, and showPlayer sets it.
         */
        public MediaItem(final String title, final String url, final String label, final long sourceId) {
            this.title = title;
            this.url = url;
            this.label = label;
            this.started = false;
        }
    }
}
