/*
 * Runs an in-page video player inside a browser fragment. It inflates the player layout, wires the
 * control panel and gesture layer, plays a local path or an HTTP stream through an
 * ExoPlayer-backed VideoView, and can hand the current media to a DLNA renderer. One Handler is
 * the hub for timed work. A one-second Timer posts message 11 to refresh progress, or queries the
 * renderer's position while casting. Message 10 hides the controls after four seconds, and
 * messages 12 and 13 carry a success flag in arg1 to onCastResult and stopCast. Casting runs in
 * order: a share click binds discovery and shows the device list, selectDevice arms the caster,
 * startCast sends title, URL and position, and stopCast restarts local playback where the renderer
 * stopped.
 */
package app.player.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.browser2.BrowserFragment;
import app.browser2.BrowserRefHolder;
import app.media.server.MediaServerManager;
import app.media.server.MediaServerService;
import app.media.server.PositionQuery;
import app.media.server.ShutdownTask;
import app.media.server.StopTask;
import app.media.server.config.ConfigEntry;
import app.media.server.config.ConfigHolder;
import app.model.playlist.Playlist;
import app.model.playlist.Track;
import app.ui.adapter.PlaylistAdapter;
import app.ui.util.UiUtils;
import app.util.AppUtils;
import app.util.ServiceUtils;

import pridelin.android.player.dlna.cling.DLNABrowserService;
import pridelin.android.player.view.MediaController;
import pridelin.android.player.view.VideoGesture;
import pridelin.android.player.view.VideoView;
import pridelin.blink.R;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.ControlPointImpl;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;

/**
 * All views, flags and listeners are public fields, so the panel, gesture layer and host code read
 * and change this state directly instead of going through methods.
 */
public class PlayerController {
    public Context context;
    public VideoView videoView;
    public RelativeLayout rootLayout;
    /**
     * Taken from the inflated MediaController. It owns the seek bar, time text, play-state and
     * screen-mode buttons, and the source type that decides whether local progress is drawn.
     */
    public MediaController2 controlPanel;
    public ArrayList<Playlist> mediaItems;
    // 当前正在播放的媒体
    public Playlist currentItem;
    /**
     * Its isRemote flag is rewritten on every setPlaybackSource call, so gestures follow the
     * current source type.
     */
    public GestureController gestureController;

    /**
     * Last mode passed to setDisplayMode. setPlaybackSource reapplies it to the panel whenever
     * playback returns to LOCAL.
     */
    public MediaController2.ScreenMode displayMode = MediaController2.ScreenMode.SHRINK;

    /**
     * Gate for auto-hide only. While false, scheduleHideControls posts nothing, so the bar stays
     * up. onCastResult clears it for the cast session, and stopCast and restoreControls set it
     * again.
     */
    public boolean controlsEnabled = true;

    /**
     * When true, it overrides every show request: setViewVisible turns views GONE and
     * setControlBarVisible forces INVISIBLE. hideControls() sets it and restoreControls() clears
     * it.
     */
    public boolean hideControls;

    /**
     * A loading overlay, not the seek bar. setLoadingBackground shows it with a black or
     * transparent background, and hideProgress removes it.
     */
    public View progressBar;
    public View closeView;
    public View shareView;
    /**
     * Visible for any source type other than LOCAL. The progress timer checks this visibility to
     * choose between polling the renderer and refreshing local progress.
     */
    public View dlnaRootLayout;

    /* DLNA集成 */
    public MediaServerService dlnaCaster;
    /**
     * Non-null while the one-second tick runs. startProgressTimer does nothing while it is set,
     * and cancelProgressTimer nulls it so a later start can create a new Timer.
     */
    public Timer progressTimer;
    /**
     * Passed into the caster by selectDevice and cleared by releaseCast.
     */
    public ControlPoint controlPoint;
    // 设备选择列表
    public RecyclerView deviceList;
    /**
     * Built on the first share click over the manager's shared device list. Being non-null marks
     * that discovery was set up, and releaseCast uses that as its guard.
     */
    public PlaylistAdapter deviceAdapter;
    public boolean dlnaActive;
    /**
     * Set by selectDevice. startCast will not cast while it is null, and onCastResult reads its
     * friendly name for the title.
     */
    public Device selectedDevice;
    public ViewGroup deviceListContainer;
    public View castButton, closeCastButton;

    /**
     * Close handling and setDisplayMode cast this to PipController.PipLayoutListener, so it must
     * hold that type before either runs.
     */
    public ControlListener controlListener;

    public interface ControlListener {
    }

    /**
     * Inflates the player layout into the container before any lookup, because every findViewById
     * below searches the children it just added.
     */
    public PlayerController(Context context, RelativeLayout container) {
        this.rootLayout = container;
        this.context = context;
        // 初始化
        View.inflate(context, R.layout.video_player_layout_test, container);
        // 播放视图
        videoView = (VideoView) rootLayout.findViewById(R.id.video_view);
        // 控制面板
        MediaController controller = (MediaController) rootLayout.findViewById(R.id.controller);
        controlPanel = controller.getFunction();
        // 获取一些重要的视图元素
        progressBar = rootLayout.findViewById(R.id.progressbar);
        closeView = rootLayout.findViewById(R.id.video_close_view);
        shareView = rootLayout.findViewById(R.id.video_share_tv_view);
        dlnaRootLayout = rootLayout.findViewById(R.id.rel_dlna_root_layout);
        // 配置控制面板
        controlPanel.host = new PlayerGestureSink(this);
        // 手势
        VideoGesture gesture = (VideoGesture) rootLayout.findViewById(R.id.volume_brightness_indicator_container);
        gestureController = gesture.getFunction();
        // The gesture layer reports seeking to GestureHandler, which forwards it to the
        // gestureListener field.
        gestureController.listener = new GestureHandler(this);
        // Posted, so the attacher runs later on the UI thread rather than inside the constructor.
        rootLayout.post(new TouchListenerAttacher(this));

        // Starting state: share hidden, close shown. startPlayback keeps share hidden, and it
        // appears again with the controls.
        setViewVisible(shareView, false);
        setViewVisible(closeView, true);
        // 播放内容为本地文件
        setPlaybackSource(MediaController2.SourceType.LOCAL);
        // 加载背景设为纯黑
        setLoadingBackground(Boolean.FALSE);
        // The same clickListener serves every button and dispatches on the view id.
        dlnaRootLayout.findViewById(R.id.txt_dlna_exit).setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        progressBar.setOnClickListener(clickListener);

        // Starts empty. Nothing in this class adds to it.
        mediaItems = new ArrayList<>();
        deviceList = (RecyclerView) rootLayout.findViewById(R.id.device_select_list_view);
        deviceList.setLayoutManager(
                new LinearLayoutManager(rootLayout.getContext(), RecyclerView.VERTICAL, false));
        deviceList.addOnChildAttachStateChangeListener(new ItemAttachListener(this));
        castButton = rootLayout.findViewById(R.id.cast_button);
        castButton.setOnClickListener(clickListener);
        closeCastButton = rootLayout.findViewById(R.id.close_cast_button);
        closeCastButton.setOnClickListener(clickListener);
        deviceListContainer = (ViewGroup) rootLayout.findViewById(R.id.device_select_list_container);
    }

    // 消息：10 隐藏控制栏，11 刷新进度，12 投屏结果，13 结束投屏
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Progress is position times 100 over duration. For example, 30 000 ms of 120 000
                // ms gives 25. A zero or unknown duration gives 0, and both values are clamped to
                // 0..100 before drawing.
                case 11: {
                    updateTimeDisplay();
                    long length = videoView.getDuration();
                    long current = videoView.getCurrentPosition();
                    int buffered = videoView.getBufferPercentage();
                    int percent = length > 0L ? (int) (current * 100L / length) : 0;
                    MediaController2 panel = controlPanel;
                    // Skipped for remote playback, and while the user drags, so the thumb stays
                    // under the finger instead of jumping back to the playback position.
                    if (panel.isLocal() && !panel.seeking) {
                        if (percent < 0) {
                            percent = 0;
                        }
                        if (percent > 100) {
                            percent = 100;
                        }
                        if (buffered < 0) {
                            buffered = 0;
                        }
                        if (buffered > 100) {
                            buffered = 100;
                        }
                        panel.progressBar.setProgress(percent);
                        panel.progressBar.setSecondaryProgress(buffered);
                    }
                }
                break;
                case 10: {
                    // Hides only a visible bar, so a late message does not play the exit animation
                    // on a hidden panel.
                    if (controlPanel.root.getVisibility() == View.VISIBLE) {
                        hideControlsAnimated();
                    }
                }
                break;
                case 12:
                    // arg1 of 1 means success. Any other value takes the failure branch.
                    onCastResult(msg.arg1 == 1);
                    break;
                case 13:
                    stopCast(msg.arg1 == 1);
                    break;
            }
            return false;
        }
    });

    // 手势监听器
    public GestureController.GestureCallback gestureListener = new GestureController.GestureCallback() {
        // 拖动事件
        @Override
        public void onSeekingChanged(boolean tap) {
            MediaController2 panel = controlPanel;
            panel.seeking = tap;
            // Detaching the panel as listener during the drag keeps gesture-driven progress
            // changes from being reported back as seeks.
            panel.progressBar.setOnSeekBarChangeListener(tap ? null : panel);
            if (tap) {
                setControlsVisible(true);
            } else if (videoView.isPlaying()) {
                scheduleHideControls();
            }
        }
    };

    /**
     * Closes the source and format dropdowns first so none stays open over hidden controls, then
     * toggles based on the bar's current visibility.
     */
    public static void toggleControls(PlayerController controller) {
        MediaController2 panel = controller.controlPanel;
        panel.sourceSwitcher.closeList();
        panel.formatSwitcher.closeList();
        if (controller.controlPanel.root.getVisibility() == View.VISIBLE) {
            controller.hideControlsAnimated();
        } else {
            controller.showControlsAnimated();
        }
    }

    /**
     * Cancels any pending auto-hide and running bar animation first, so the requested state is not
     * undone by a queued message 10 or an exit animation's end.
     */
    public final void setControlsVisible(boolean tap) {
        handler.removeMessages(10);
        controlPanel.root.clearAnimation();
        setControlBarVisible(tap);
        setViewVisible(shareView, tap);
        setViewVisible(closeView, tap);
    }

    /**
     * Writes the time text only for local playback. A remote panel's text is left for the cast
     * path to manage.
     */
    public final void updateTimeDisplay() {
        long duration = videoView.getDuration();
        long current = videoView.getCurrentPosition();
        MediaController2 panel = controlPanel;
        if (panel.isLocal()) {
            panel.timeText.setText(AppUtils.formatProgress(current, duration));
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 关闭按钮
            if (v.getId() == R.id.video_close_view) {
                // Does nothing while in picture-in-picture. Otherwise it removes the player
                // fragment through the browser fragment's parent manager and clears playerShown.
                PipController.PipLayoutListener listener = (PipController.PipLayoutListener) controlListener;
                if (!listener.owner.isInPip()) {
                    BrowserFragment fragment = ((BrowserRefHolder) listener.owner.contextHost).browser;
                    FragmentManager manager = fragment.getParentFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(fragment.getPlayerFragment());
                    transaction.commit();
                    fragment.playerShown = false;
                }
            }
            // 共享按钮，播放到远程设备
            else if (v.getId() == R.id.video_share_tv_view) {
                // Runs once per adapter. The discovery service is bound only when the manager has
                // none yet, and the adapter wraps the manager's shared device list.
                if (deviceAdapter == null) {
                    MediaServerManager manager = MediaServerManager.getInstance(rootLayout.getContext());
                    Context layoutContext = rootLayout.getContext();
                    if (manager.service == null) {
                        // Bound through the application context, and releaseCast unbinds through
                        // the same context.
                        layoutContext.getApplicationContext().bindService(
                                new Intent(layoutContext.getApplicationContext(), DLNABrowserService.class),
                                manager.connection, Context.BIND_AUTO_CREATE);
                    }
                    deviceAdapter = new PlaylistAdapter(rootLayout.getContext(),
                            MediaServerManager.getInstance(rootLayout.getContext()).devices);
                    deviceList.setAdapter(deviceAdapter);
                    // Gives discovery a listener that refreshes this controller's list when
                    // devices change.
                    MediaServerManager.getInstance(rootLayout.getContext()).deviceListener =
                            new PlaylistRefresher(PlayerController.this);
                }
                // The caster is created once and kept across casts. Its callback is set here
                // before any cast can use it.
                if (dlnaCaster == null) {
                    dlnaCaster = new MediaServerService();
                    dlnaCaster.callback = new PlaybackStarter(PlayerController.this);
                }
                // Called on every share click, not only the first.
                MediaServerManager.getInstance(rootLayout.getContext()).startupListener();
                // Share and close are hidden so they do not sit over the device list.
                setDeviceListVisible(true);
                setViewVisible(shareView, false);
                setViewVisible(closeView, false);
            }
            // DLNA退出按钮
            else if (v.getId() == R.id.txt_dlna_exit) {
                // Cancelling first nulls progressTimer. The startPlayback reached through
                // stopCast's restartPlayback then starts a fresh local timer instead of keeping
                // the renderer poller.
                cancelProgressTimer(PlayerController.this);
                stopCast(true);
            }
            // 投屏按钮
            else if (v.getId() == R.id.cast_button) {
                // Sends the current local position in ms. getCurrentPosition gives 0 when duration
                // is unknown.
                startCast(PlayerController.this, getCurrentPosition());
            }
            // 投屏取消
            else if (v.getId() == R.id.close_cast_button) {
                // Leaves the device list without casting and brings the share and close buttons
                // back.
                deviceListContainer.setVisibility(View.GONE);
                setViewVisible(shareView, true);
                setViewVisible(closeView, true);
            }
        }
    };

    // 投屏启动
    public static void startCast(PlayerController controller, long position) {
        controller.setDisplayMode(MediaController2.ScreenMode.SHRINK);
        controller.setDeviceListVisible(false);
        controller.setLoadingBackground(Boolean.TRUE);
        if (controller.dlnaCaster != null && controller.selectedDevice != null) {
            // 设置dlna参数
            Playlist media = controller.currentItem;
            String title = media.name;
            // The track's subtitle field is the media URL here, the same field startPlayback
            // plays.
            String url = media.currentTrack.subtitle;
            synchronized (controller) {
                controller.dlnaCaster.cast(title, url, (int) (position / 1000L));
            }
        } else {
            Toast.makeText(controller.context, R.string.cast_device_not_selected, Toast.LENGTH_SHORT).show();
            controller.hideProgress();
        }
    }

    /**
     * Highlights row i, stores its device, and copies the device and control point into the
     * caster. It needs deviceAdapter and dlnaCaster from the share click, and i inside the
     * adapter's item range.
     */
    public static void selectDevice(PlayerController controller, int i) {
        PlaylistAdapter adapter = controller.deviceAdapter;
        adapter.selectedIndex = i;
        adapter.notifyDataSetChanged();
        Device device = controller.selectedDevice =
                (Device) controller.deviceAdapter.items.get(i);
        MediaServerService caster = controller.dlnaCaster;
        caster.controlPoint = controller.controlPoint;
        caster.device = device;
    }

    /**
     * Switches between EXPAND (player fills the fragment, maybe rotated, window full screen) and
     * SHRINK (player between the toolbars). The panel and displayMode are updated first, and the
     * PiP layout listener is told last, after the host layout has changed.
     */
    public final void setDisplayMode(MediaController2.ScreenMode mode) {
        controlPanel.setScreenMode(mode);
        displayMode = mode;
        Track info = currentItem.currentTrack;
        int width = info.width;
        int height = info.height;
        // True only for known, wider-than-tall sizes. For example, 1920x1080 gives true, while
        // 1080x1920 or 0x0 gives false.
        boolean vertical = width > 0 && height > 0 && width > height;
        PipController.PipLayoutListener listener = (PipController.PipLayoutListener) controlListener;
        PipController owner = listener.owner;
        PipController.ContextHost host = owner.contextHost;
        boolean expand = mode == MediaController2.ScreenMode.EXPAND;
        boolean rotate = false;
        // Rotation is only requested when the device is not already landscape.
        if (!AppUtils.isLandscape(owner.getContext())) {
            rotate = vertical;
        }
        BrowserFragment fragment = ((BrowserRefHolder) host).browser;
        boolean fullScreen = fragment.hostActivity.isFullScreen();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.getView().findViewById(R.id.bf)
                .getLayoutParams();
        if (expand) {
            // Dropping the ABOVE and BELOW anchors lets the player container span the whole
            // fragment.
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.removeRule(RelativeLayout.BELOW);
            if (rotate) {
                // The current orientation is saved before switching to sensor, so SHRINK can
                // restore it.
                fragment.savedOrientation = fragment.hostActivity.getOrientation();
                fragment.hostActivity.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                fragment.refreshLayout();
            }
            // The window's full-screen state is only changed when the host is not already full
            // screen, so shrinking does not undo the host's own full-screen mode.
            if (!fullScreen) {
                UiUtils.setFullscreen(fragment.requireActivity().getWindow(), expand, expand);
            }
            fragment.getCurrentTab().pauseCurrentPage();
        } else {
            // Re-anchors the player between the shortcut bar and the address bar.
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.toolbar_shortcut_button_container);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar_address_container);
            fragment.hostActivity.setOrientation(fragment.savedOrientation);
            fragment.refreshLayout();
            if (!fullScreen) {
                UiUtils.setFullscreen(fragment.requireActivity().getWindow(), expand, expand);
            }
            fragment.getCurrentTab().resume();
            // The toolbar is not restored while the fragment is being removed.
            if (!fragment.isRemoving()) {
                fragment.restoreToolbar();
            }
        }
        listener.applyLayout(mode);
    }

    /**
     * Shows with an enter-from-top animation, or hides with an exit animation and sets INVISIBLE
     * at its end. hideControls overrides both and sets GONE at once.
     */
    public final void setViewVisible(final View view, boolean tap) {
        if (hideControls) {
            view.setVisibility(View.GONE);
            return;
        }
        if (tap) {
            // An already visible view returns early, so the enter animation does not replay,
            // unless an exit animation is still running on it.
            if (view.getVisibility() == View.VISIBLE) {
                Animation running = view.getAnimation();
                if (running == null || running.hasEnded()) {
                    return;
                }
                // Detaching the exit listener stops its pending end callback from setting the view
                // INVISIBLE right after it is shown again.
                running.setAnimationListener(null);
            }
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_enter_from_top);
            view.startAnimation(anim);
        } else {
            // The view stays VISIBLE while the exit animation runs. INVISIBLE keeps its layout
            // space.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_exit_from_top);
            anim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            view.startAnimation(anim);
        }
    }

    /**
     * The DLNA layout shows for every non-LOCAL type. A remote source hides the expand and shrink
     * buttons and starts the caster's monitoring, which needs dlnaCaster. Going LOCAL hides both
     * mute buttons and reapplies displayMode.
     */
    public final void setPlaybackSource(MediaController2.SourceType type) {
        dlnaRootLayout.setVisibility(type == MediaController2.SourceType.LOCAL ? View.GONE : View.VISIBLE);
        MediaController2 panel = controlPanel;
        panel.sourceType = type;
        if (panel.isRemote()) {
            panel.expandButton.setVisibility(View.GONE);
            panel.shrinkButton.setVisibility(View.GONE);
            // The renderer's volume is muted from here; unmute shows once it is muted.
            panel.muteButton.setVisibility(View.VISIBLE);
            dlnaCaster.startMonitoring();
        } else if (panel.isLocal()) {
            panel.muteButton.setVisibility(View.GONE);
            panel.unmuteButton.setVisibility(View.GONE);
            panel.setScreenMode(displayMode);
        }
        gestureController.isRemote = type == MediaController2.SourceType.REMOTE_DLNA;
    }

    /**
     * Removing the pending message first makes each call restart the 4000 ms countdown instead of
     * stacking several hides.
     */
    public final void scheduleHideControls() {
        if (!controlsEnabled) {
            return;
        }
        // 移除隐藏消息，重新设置定时
        handler.removeMessages(10);
        handler.sendEmptyMessageDelayed(10, 4000);
    }

    /**
     * INVISIBLE rather than GONE keeps the panel's space in the layout.
     */
    public final void setControlBarVisible(boolean tap) {
        if (hideControls) {
            tap = false;
        }
        controlPanel.root.setVisibility(tap ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The bar stays VISIBLE during the exit animation and becomes INVISIBLE only when it ends.
     * Share and close leave together with it.
     */
    public final void hideControlsAnimated() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_exit_from_bottom);
        anim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setControlBarVisible(false);
            }
        });
        controlPanel.root.startAnimation(anim);
        setViewVisible(shareView, false);
        setViewVisible(closeView, false);
    }

    /**
     * Made visible before its animation is cleared and restarted. Auto-hide is scheduled only
     * while playing, so a paused player keeps its controls.
     */
    public final void showControlsAnimated() {
        setControlBarVisible(true);
        controlPanel.root.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_enter_from_bottom);
        controlPanel.root.startAnimation(anim);
        // 激活视图按钮
        setViewVisible(shareView, true);
        setViewVisible(closeView, true);
        if (videoView.isPlaying()) {
            scheduleHideControls();
        }
    }

    /**
     * Panel callbacks. A touch cancels auto-hide and shows everything without rescheduling. A seek
     * start or stop manages auto-hide, and any other phase seeks to a percentage of the duration.
     */
    public MediaController2.ControllerListener controllerListener = new MediaController2.ControllerListener() {
        @Override
        public void onControlsTouched() {
            handler.removeMessages(10);
            setControlBarVisible(true);
            setViewVisible(shareView, true);
            setViewVisible(closeView, true);
        }

        @Override
        public void onPlayPause() {
            if (videoView.isPlaying()) {
                pause(true);
            } else {
                play();
            }
        }

        @Override
        public void onSeek(MediaController2.SeekPhase phase, int percent) {
            if (phase.equals(MediaController2.SeekPhase.START)) {
                handler.removeMessages(10);
            } else if (phase.equals(MediaController2.SeekPhase.STOP)) {
                scheduleHideControls();
            } else {
                long duration = videoView.getDuration();
                // For example, 35 percent of 200 000 ms targets 70 000 ms. An unknown duration
                // gives a target that seekTo then ignores.
                long target = duration * percent / 100L;
                seekTo(PlayerController.this, target);
            }
        }
    };

    /**
     * Ignored when duration is zero or unknown, or when the target is beyond the end. The end
     * itself is allowed. The seek goes straight to the player, then the time text is refreshed.
     */
    public static void seekTo(PlayerController controller, long position) {
        long length = controller.getDuration();
        if (length <= 0L || position > length) {
            // 不支持播放跳转到指定位置
            return;
        }
        controller.videoView.player.seekTo(position);
        controller.updateTimeDisplay();
    }

    public final void setDeviceListVisible(boolean show) {
        deviceListContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * On success, the title uses the device's friendly name, or a fallback string when that name
     * is empty. pause(false) hides the bar, share and close, and the calls after it then bring
     * back only the bar and close. Auto-hide is disabled for the cast. On failure, playback stays
     * LOCAL and a toast is shown.
     */
    public final void onCastResult(boolean success) {
        if (success) {
            String friendlyName = selectedDevice.getDetails().getFriendlyName();
            String deviceTitle
                    = context.getResources().getString(R.string.dlna_device_title,
                    TextUtils.isEmpty(friendlyName) ?
                            context.getResources().getString(R.string.cast_deivce_name)
                            : friendlyName);
            setPlaybackSource(MediaController2.SourceType.REMOTE_DLNA);
            ((TextView) dlnaRootLayout.findViewById(R.id.txt_dlna_title))
                    .setText(deviceTitle);
            pause(false);
            hideProgress();
            setControlBarVisible(true);
            setViewVisible(shareView, false);
            setViewVisible(closeView, true);
            controlsEnabled = false;
        } else {
            setPlaybackSource(MediaController2.SourceType.LOCAL);
            Toast.makeText(context, R.string.cast_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always makes the overlay visible. Transparent is used when resuming at a position or while
     * casting, and black otherwise. The Boolean is unboxed in the test.
     */
    public final void setLoadingBackground(Boolean transparent) {
        // 显示视频内容时 progressBar的背景透明，否则背景为纯黑
        progressBar.setVisibility(View.VISIBLE);
        if (!transparent) {
            progressBar.setBackgroundResource(android.R.color.black);
        } else {
            progressBar.setBackgroundResource(android.R.color.transparent);
        }
    }

    // 停止投屏
    public final void stopCast(boolean success) {
        setLoadingBackground(Boolean.FALSE);
        setControlBarVisible(false);
        MediaServerService caster = dlnaCaster;
        caster.cancelPending();
        Service service = ServiceUtils.findService("AVTransport", caster.device);
        if (service == null) {
            caster.handler.obtainMessage(-8).sendToTarget();
        } else {
            ControlPoint point = caster.controlPoint;
            StopTask task = new StopTask(caster, service);
            ((ControlPointImpl) point).execute(task);
        }
        setPlaybackSource(MediaController2.SourceType.LOCAL);
        controlsEnabled = true;
        setViewVisible(shareView, true);
        restartPlayback((int) (dlnaCaster.position * 1000L));

        if (!success) {
            Toast.makeText(context, R.string.cast_finish_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the player and resets the panel to zero, then replays the current track with the
     * playlist's source as origin.
     */
    public final void restartPlayback(long restart) {
        VideoView view = videoView;
        view.player.stop();
        controlPanel.reset(0L);
        Playlist media = currentItem;
        startPlayback(media.currentTrack, media.source, restart);
    }

    /**
     * Plays a track from position in ms. An empty URL returns after only the overlay and close
     * button are set. An active track plays its path directly. Otherwise an ExoPlayer source is
     * built with Cookie, Origin and Referer headers, prepared and left paused until
     * videoView.play().
     */
    public final void startPlayback(Track item, String origin, long position) {
        // 重置加载背景
        setLoadingBackground(position > 0L);
        setViewVisible(closeView, true);
        if (TextUtils.isEmpty(item.subtitle)) {
            return;
        }

        videoView.setOnPreparedListener(preparedListener);
        if (item.active) {
            videoView.setVideoPath(item.subtitle);
        } else {
            // 在线视频带上视频地址的Cookie及来源页的Origin、Referer请求头
            Uri uri = Uri.parse(item.subtitle);
            VideoView view = videoView;
            VideoView.StreamType hlsType = VideoView.StreamType.M3U8;
            HashMap<String, String> headers = new HashMap<>();
            // The cookie is looked up for the stream URL itself, while Origin and Referer both
            // carry the page origin.
            headers.put("Cookie", CookieManager.getInstance().getCookie(item.subtitle));
            headers.put("Origin", origin);
            headers.put("Referer", origin);
            VideoView.StreamType streamType = VideoView.StreamType.NORMAL;
            // getLastPathSegment excludes the query, so "/live/index.m3u8?t=1" yields "index.m3u8"
            // and HLS. "clip.MP4" is lowercased to "mp4" and plays progressively, as does a path
            // with no segment or no dot.
            String lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment != null && lastPathSegment.contains(".")) {
                String[] parts = lastPathSegment.split("\\.");
                String extension = parts[parts.length - 1].toLowerCase(Locale.ROOT);
                if ("m3u".equals(extension) || "m3u8".equals(extension)) {
                    streamType = hlsType;
                }
            }
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
            dataSourceFactory.setDefaultRequestProperties(headers);
            MediaSource mediaSource;
            if (streamType == hlsType) {
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            } else {
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(uri));
            }
            ((ExoPlayer) view.player).setMediaSource(mediaSource);
            view.player.prepare();
            view.player.setPlayWhenReady(false);
        }
        videoView.setVisibility(View.VISIBLE);
        // Only one timer runs. An existing one, including the renderer poller, is kept.
        if (progressTimer == null) {
            startProgressTimer();
        }
        // Controls are pinned visible with share hidden, and the source returns to LOCAL.
        setControlsVisible(true);
        setViewVisible(shareView, false);
        setPlaybackSource(MediaController2.SourceType.LOCAL);
        videoView.setOnCompletionListener(completionListener);
        videoView.play();
        // The resume seek is issued after play() so it applies to the newly set source.
        if (position > 0L) {
            videoView.player.seekTo(position);
        }
        MediaController2 panel = controlPanel;
        if (panel.isLocal()) {
            panel.setPlayState(MediaController2.PlayState.PLAY);
        }
    }

    /*
     * 进度定时器
     */
    public final void startProgressTimer() {
        if (progressTimer != null) {
            return;
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (dlnaRootLayout.getVisibility() == View.VISIBLE) {
                    MediaServerService caster = dlnaCaster;
                    caster.cancelPending();
                    Service service = ServiceUtils.findService("AVTransport", caster.device);
                    if (service != null) {
                        ControlPoint point = caster.controlPoint;
                        PositionQuery query = new PositionQuery(caster, service);
                        ((ControlPointImpl) point).execute(query);
                    }
                } else {
                    handler.sendEmptyMessage(11);
                }
            }
        }, 0L, 1000);
    }

    public long getDuration() {
        return videoView.getDuration();
    }

    /**
     * Nulls the field after cancelling because a cancelled Timer cannot schedule again, and
     * startProgressTimer creates a new one only when the field is null.
     */
    public static void cancelProgressTimer(PlayerController controller) {
        Timer timer = controller.progressTimer;
        if (timer != null) {
            timer.cancel();
            controller.progressTimer = null;
        }
    }

    /**
     * Wraps one URL in a single-track playlist and plays it. active is false, so startPlayback
     * takes the header-carrying stream path. The referer serves as both the playlist's source and
     * the request origin, and the retry count starts again at zero.
     */
    public void playUrl(String title, String url, String referer, long position) {
        Track track = new Track();
        track.active = false;
        track.subtitle = url;
        track.title = title;

        Playlist media = new Playlist();
        ArrayList<Track> items = new ArrayList<>();
        items.add(track);
        media.tracks = items;
        media.selectTrack(0);
        media.name = title;
        media.source = referer;
        currentItem = media;
        MediaController2 panel = controlPanel;
        panel.menuView.setVisibility(View.GONE);
        panel.menuPlaceholder.setVisibility(View.GONE);
        preparedListener.retryCount = 0;
        startPlayback(currentItem.currentTrack, referer, position);
    }

    public ControllerListener preparedListener = new ControllerListener();

    public class ControllerListener implements VideoView.OnPreparedListener {
        public int retryCount;
        public final PlayerController controller = PlayerController.this;
    }

    /**
     * On completion it stops the timer, pins the controls visible and passes the full duration to
     * the panel's reset.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            cancelProgressTimer(PlayerController.this);
            setControlsVisible(true);
            // 重置播放视图
            long duration = videoView.getDuration();
            controlPanel.reset(duration);
        }
    };

    // 动画结束监听器
    public abstract class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation arg0) {

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }
    }

    /**
     * Runs only when a share click built the adapter. It empties and drops the adapter, unbinds
     * from the application context, and runs ShutdownTask on a new thread. It also releases the
     * config entry if present, clears the shared device list and drops the discovery listener.
     */
    public final void releaseCast() {
        PlaylistAdapter adapter = deviceAdapter;
        if (adapter != null) {
            adapter.items = null;
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
            deviceAdapter = null;
            controlPoint = null;
            MediaServerManager manager = MediaServerManager.getInstance(rootLayout.getContext());
            Context layoutContext = rootLayout.getContext();
            // Throws NullPointerException with this message before unbinding if the layout has no
            // context.
            Objects.requireNonNull(layoutContext, "context must not be null !");
            layoutContext.getApplicationContext().unbindService(manager.connection);
            // shutdown all resource
            new Thread(new ShutdownTask(manager)).start();
            ConfigHolder config = manager.config;
            if (config != null) {
                ConfigEntry entry = config.entry;
                if (entry != null) {
                    entry.release();
                }
            }
            manager.devices.clear();
            manager.deviceListener = null;
        }
    }

    /**
     * Returns 0 rather than a position while the duration is zero or unknown.
     */
    public long getCurrentPosition() {
        long position = 0L;
        if (getDuration() > 0L) {
            position = videoView.getCurrentPosition();
        }
        return position;
    }

    /**
     * Starts playback, shows the play state for local sources, restarts auto-hide and makes sure
     * the progress timer runs.
     */
    public void play() {
        videoView.play();
        MediaController2 panel = controlPanel;
        if (panel.isLocal()) {
            panel.setPlayState(MediaController2.PlayState.PLAY);
        }
        scheduleHideControls();
        startProgressTimer();
    }

    /**
     * Pauses through setPlayWhenReady(false). tap decides whether the controls are shown (the
     * pause button) or hidden (a successful cast).
     */
    public void pause(boolean tap) {
        videoView.player.setPlayWhenReady(false);
        MediaController2 panel = controlPanel;
        if (panel.isLocal()) {
            panel.setPlayState(MediaController2.PlayState.PAUSE);
        }
        setControlsVisible(tap);
    }

    /** The gesture layer's listener: reaches this controller and its seeking state. */
    public static class GestureHandler implements GestureController.GestureCallback {
        public final PlayerController controller;

        public GestureHandler(PlayerController controller) {
            this.controller = controller;
        }

        public void setSeeking(boolean seeking) {
            onSeekingChanged(seeking);
        }

        @Override
        public void onSeekingChanged(boolean tap) {
            controller.gestureListener.onSeekingChanged(tap);
        }
    }

    /** A double tap plays or pauses, as the pause button does. */
    public class DoubleTapHandler {
        public void onDoubleTap() {
            controllerListener.onPlayPause();
        }
    }

    public DoubleTapHandler doubleTapHandler = new DoubleTapHandler();

    /** Set when the host paused while playing, so that its resume plays on. */
    public boolean resumeOnStart;
    public boolean inPictureInPicture;

    /** The host goes to the background: open lists close. */
    public void onHostPause() {
        controlPanel.sourceSwitcher.closeList();
        controlPanel.formatSwitcher.closeList();
    }

    /** Picture-in-picture shows the video alone. */
    public void hideControls() {
        hideControls = true;
        setControlsVisible(false);
    }

    public void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
    }

    /**
     * The flag is cleared first so setControlsVisible(true) can show the views. Auto-hide resumes
     * only while the video plays.
     */
    public void restoreControls() {
        hideControls = false;
        controlsEnabled = true;
        setControlsVisible(true);
        if (videoView.isPlaying()) {
            scheduleHideControls();
        }
    }
}
