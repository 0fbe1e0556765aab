/*
 * Drives the player's control panel. It inflates the controller layout into the given root and
 * keeps the play/pause icon, time label and expand/shrink buttons in step. It also turns taps and
 * seek-bar drags into player actions. For LOCAL sources these actions go through the host, cast to
 * PlayerGestureSink, as togglePlayback calls and onSeek phases. For REMOTE_DLNA sources it drives
 * the outer PlayerController's dlnaCaster directly for play, pause, seek and mute. Two
 * SwitcherViews pick the source playlist and its track; choosing a source refills the track
 * switcher and restarts playback, and opening either list closes the other.
 */
package app.player.control;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import app.util.ServiceUtils;
import app.media.server.MediaServerService;
import app.media.server.PauseCallback;
import app.model.playlist.Playlist;
import app.model.playlist.Track;
import app.util.AppUtils;
import pridelin.android.player.view.QuickSwitcher;
import pridelin.blink.R;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.ControlPointImpl;
import org.fourthline.cling.model.meta.Service;

public class MediaController2 implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public enum ScreenMode {
        EXPAND, SHRINK, PIP
    }

    public static enum PlayState {
        PLAY, PAUSE
    }

    public static enum SourceType {
        LOCAL, REMOTE_DLNA
    }

    public static interface ControllerHost {
    }

    /** What the panel's controls ask of the player (PlayerController.controllerListener). */
    public interface ControllerListener {
        void onControlsTouched();

        void onPlayPause();

        void onSeek(SeekPhase phase, int percent);
    }

    /* progress status while the user is dragging the seek bar */
    public static enum SeekPhase {
        START, DOING, STOP
    }

    public FrameLayout root;

    /**
     * Chooses the branch in most methods below: while it is null, isLocal and isRemote are both
     * false, so no mode-specific work runs.
     */
    public SourceType sourceType;

    public SeekBar progressBar;

    public ImageView pauseButton;

    public TextView timeText;

    public ImageView expandButton, shrinkButton, muteButton, unmuteButton;

    public PlayState playState;

    public View menuView, menuPlaceholder;

    public SwitcherView sourceSwitcher, formatSwitcher;

    public boolean hasPendingChange = false;

    /**
     * Every handler casts this to PlayerGestureSink, so it must be one and must be set before any
     * control is touched, or the cast throws ClassCastException.
     */
    public ControllerHost host;

    /** While a seek gesture drives the bar, timer ticks leave it alone. */
    public boolean seeking;

    public boolean isLocal() {
        return sourceType == SourceType.LOCAL;
    }

    public boolean isRemote() {
        return sourceType == SourceType.REMOTE_DLNA;
    }

    /**
     * The layout is inflated into root first, so each findViewById below searches that root;
     * findViewById returns null for an id it does not find.
     */
    public MediaController2(Context context, FrameLayout root) {
        this.root = root;
        View.inflate(context, R.layout.media_controller, root);
        pauseButton = (ImageView) root.findViewById(R.id.pause);

        progressBar = (SeekBar) root.findViewById(R.id.media_controller_progress);

        sourceSwitcher = ((QuickSwitcher) root.findViewById(R.id.video_src_switcher)).getQuickSwitcherFunction();
        formatSwitcher = ((QuickSwitcher) root.findViewById(R.id.video_format_switcher)).getQuickSwitcherFunction();
        timeText = (TextView) root.findViewById(R.id.time);

        expandButton = (ImageView) root.findViewById(R.id.expand);
        shrinkButton = (ImageView) root.findViewById(R.id.shrink);
        muteButton = (ImageView) root.findViewById(R.id.mute);
        unmuteButton = (ImageView) root.findViewById(R.id.unmute);

        menuView = root.findViewById(R.id.view_menu);
        menuPlaceholder = root.findViewById(R.id.view_menu_placeholder);
        progressBar.setOnSeekBarChangeListener(this);
        pauseButton.setOnClickListener(this);
        shrinkButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        unmuteButton.setOnClickListener(this);

        setScreenMode(ScreenMode.SHRINK);
        if (isLocal()) {
            setPlayState(PlayState.PAUSE);
        }

        // Field initializers run before the constructor body, so formatListener and sourceListener
        // already exist when they are attached here.
        formatSwitcher.listener = formatListener;
        sourceSwitcher.listener = sourceListener;
    }

    /**
     * Only for local sources: puts the bar at 0, shows 0 against the new duration and returns the
     * button to its paused look.
     */
    public void reset(long duration) {
        if (isLocal()) {
            progressBar.setProgress(0);
            if (isLocal()) {
                timeText.setText(AppUtils.formatProgress(0l, duration));
            }
            setPlayState(PlayState.PAUSE);
        }
    }

    // only applies to local playback
    public void setScreenMode(ScreenMode mode) {
        if (isLocal()) {
            boolean fullscreen = mode.equals(ScreenMode.EXPAND) || mode.equals(ScreenMode.PIP);
            expandButton.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
            shrinkButton.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only remote sources update the label here, and both values are multiplied by 1000 before
     * formatting, e.g. 65 and 300 become 65000 and 300000.
     */
    public void updateTime(long progress, long duration) {
        if (isRemote()) {
            timeText.setText(AppUtils.formatProgress(progress * 1000, duration * 1000));
        }
    }

    /**
     * The icon shows the action a tap will take: the PLAY state displays the pause drawable, and
     * PAUSE displays the play drawable.
     */
    public final void setPlayState(PlayState state) {
        playState = state;
        pauseButton.setImageResource(state.equals(PlayState.PLAY) ? R.drawable.video_pause : R.drawable.video_play);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pause) {
            if (isLocal()) {
                ((PlayerGestureSink) host).togglePlayback();
            } else {
                // Remote playback toggles on its own state: the next state comes from playState,
                // which setPlayState maintains.
                PlayState newState = playState == PlayState.PAUSE ? PlayState.PLAY : PlayState.PAUSE;
                PlayerGestureSink sink = (PlayerGestureSink) host;
                if (newState == PlayState.PLAY) {
                    PlayerController controller = sink.outer;
                    MediaServerService dlna = controller.dlnaCaster;
                    long position = dlna.position;
                    // resume where the renderer stopped, otherwise start from the beginning
                    if (position != 0L && position < dlna.duration) {
                        // E.g. position 30 with duration 120 resumes through play(-1); position 0,
                        // or one at or past the duration, recasts from 0 instead.
                        dlna.play(-1);
                    } else {
                        PlayerController.startCast(controller, 0L);
                    }
                } else {
                    MediaServerService dlna = sink.outer.dlnaCaster;
                    // Pending caster work is cancelled before the pause goes out.
                    dlna.cancelPending();
                    Service service = ServiceUtils.findService("AVTransport", dlna.device);
                    // Without an AVTransport service on the device no pause can be sent, and
                    // message -7 goes to the caster's handler instead.
                    if (service == null) {
                        dlna.handler.obtainMessage(-7).sendToTarget();
                    } else {
                        ControlPoint controlPoint = dlna.controlPoint;
                        // The pause callback is handed to the control point to execute; the cast
                        // requires the control point to be a ControlPointImpl.
                        PauseCallback callback = new PauseCallback(dlna, service);
                        ((ControlPointImpl) controlPoint).execute(callback);
                    }
                }
            }
        } else if (v.getId() == R.id.expand) {
            ((PlayerGestureSink) host).outer.setDisplayMode(ScreenMode.EXPAND);
        } else if (v.getId() == R.id.shrink) {
            ((PlayerGestureSink) host).outer.setDisplayMode(ScreenMode.SHRINK);
        } else if (v.getId() == R.id.mute) {
            ((PlayerGestureSink) host).outer.dlnaCaster.setMute(true);
        } else if (v.getId() == R.id.unmute) {
            ((PlayerGestureSink) host).outer.dlnaCaster.setMute(false);
        }
    }

    public SwitcherView.SwitcherListener formatListener = new SwitcherView.SwitcherListener() {

        @Override
        public void onItemSelected(int index, String text) {
            // Picking the track already playing does nothing. A different title or subtitle, or a
            // null entry at index, selects index and restarts at the current position, so the
            // switch keeps the playback point.
            PlayerGestureSink sink = (PlayerGestureSink) host;
            Track selected = sink.outer.currentItem.tracks.get(index);
            Track current = sink.outer.currentItem.currentTrack;
            if (!(selected != null && current.title.equals(selected.title) && current.subtitle.equals(selected.subtitle))) {
                sink.outer.currentItem.selectTrack(index);
                PlayerController controller = sink.outer;
                controller.restartPlayback(controller.getCurrentPosition());
            }
        }

        @Override
        public void onClose() {
            ((PlayerGestureSink) host).onSwitcherClosed();
            // Runs as this switcher opens; closing the source list keeps only one list on screen.
            sourceSwitcher.closeList();
        }
    };

    public SwitcherView.SwitcherListener sourceListener = new SwitcherView.SwitcherListener() {

        @Override
        public void onItemSelected(int index, String text) {
            PlayerGestureSink sink = (PlayerGestureSink) host;
            Playlist selected = sink.outer.mediaItems.get(index);
            Playlist current = sink.outer.currentItem;
            // Re-selecting the current playlist, compared by name, does nothing; a null current
            // item always switches.
            if (current == null || !selected.name.equals(current.name)) {
                sink.outer.currentItem = selected;
                selected.selectTrack(0);
                PlayerController controller = sink.outer;
                MediaController2 mediaController = controller.controlPanel;
                Playlist playlist = controller.currentItem;
                // refill the format switcher with the labels of the new source
                ArrayList<String> labels = new ArrayList<>();
                for (Track track : playlist.tracks) {
                    labels.add(track.title);
                }
                SwitcherView switcher = mediaController.formatSwitcher;
                // The list is refilled in place because the switcher holds and reads this same
                // items object.
                switcher.items.clear();
                switcher.items.addAll(labels);
                ArrayList<String> items = switcher.items;
                if (items != null && items.size() > 0) {
                    // With at least one track, the switcher shows the first label, drops any open
                    // rows and draws as collapsed, matching selectTrack(0) above.
                    switcher.selectedIndex = 0;
                    switcher.selectedText.setText(switcher.items.get(0));
                    switcher.itemContainer.removeAllViews();
                    switcher.selectedText.setSelected(false);
                }
                // A fresh source starts with its retry count at 0 and plays its current track, the
                // first one, from position 0.
                controller.preparedListener.retryCount = 0;
                Playlist newPlaylist = controller.currentItem;
                controller.startPlayback(newPlaylist.currentTrack, newPlaylist.source, 0L);
            }
        }

        @Override
        public void onClose() {
            ((PlayerGestureSink) host).onSwitcherClosed();
            formatSwitcher.closeList();
        }
    };


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count, because progress set by code also fires this callback. Remote
        // drags are handled once, on release.
        if (fromUser) {
            if (isLocal()) {
                ((PlayerGestureSink) host).onSeek(SeekPhase.DOING, progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // START and STOP carry 0; only DOING carries the bar position.
        if (isLocal()) {
            ((PlayerGestureSink) host).onSeek(SeekPhase.START, 0);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isLocal()) {
            ((PlayerGestureSink) host).onSeek(SeekPhase.STOP, 0);
        }
        if (isRemote()) {
            int progress = seekBar.getProgress();
            MediaServerService dlna = ((PlayerGestureSink) host).outer.dlnaCaster;
            // The bar is read as a percentage: progress 25 with duration 200 gives 0.25 and
            // seekTo(50). Values outside 0..100, or a duration of 0, send nothing.
            float fraction = progress / 100.0F;
            long duration = dlna.duration;
            if (duration > 0L && fraction >= 0.0F && fraction <= 1.0F) {
                dlna.seekTo((int) (fraction * duration));
            }
        }
    }

}
