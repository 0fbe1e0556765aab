/*
 * Turns touches on the player surface into brightness, volume and seek gestures, and into single
 * and double taps, showing the current value in a centered overlay text. The constructor builds
 * that overlay and reads the audio limits. touchListener does the rest, keeping per-gesture state
 * in the public fields from ACTION_DOWN through MOVE to UP. The gesture kind is chosen on the
 * first move that passes the touch slop and then holds until the next down. On release a seek is
 * applied, a remote volume is sent to the renderer through the cast service, or a single tap
 * toggles the controls after a short wait.
 */
package app.player.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.media.server.MediaServerService;
import app.media.server.SetVolumeCallback;
import app.util.AppUtils;
import app.util.view.ViewUtils;

import java.lang.reflect.Field;

import pridelin.blink.R;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.ControlPointImpl;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;

public class GestureController {
    /**
     * Milliseconds used twice: a down this soon after the last up counts toward a double tap, and
     * a single tap's toggle waits this long so a second tap can cancel it.
     */
    private static final long GESTURE_CLICK_DELAY = 200;

    public enum GestureType {
        UNKNOWN, LEFT_FLING, RIGHT_FLING, HORIZON_FLING, CLICK, DOUBLE_TAP
    }

    public FrameLayout container;

    public TextView overlayText;
    public AudioManager audioManager;
    public int maxVolume;

    public float downX;
    public float downY;
    public int downXInt;
    public int downYInt;
    /**
     * Cleared on UP when the finger ended past the slop from the down point, then set back to true
     * once that UP is handled.
     */
    public boolean isSingleTap = true;
    /**
     * When true, brightness and seek moves do nothing, and volume moves change only volumeRatio
     * and the overlay, not the music stream.
     */
    public boolean isRemote = false;
    /**
     * Reset to UNKNOWN on each down and fixed once per gesture during ACTION_MOVE.
     */
    public GestureType gestureType;
    /**
     * Copies taken with MotionEvent.obtain; the time of lastDownEvent also identifies which tap a
     * delayed toggle belongs to.
     */
    public MotionEvent lastDownEvent;
    public MotionEvent lastUpEvent;
    public GestureCallback listener;

    /**
     * Volume as 0..1, seeded on down from the music stream or from remoteVolume, then moved by
     * adjustVolumeRatio.
     */
    public float volumeRatio;
    /**
     * Renderer volume as 0..1, the starting ratio for volume swipes while isRemote.
     */
    public float remoteVolume;
    /**
     * While -1, the first brightness move reads the system setting; after that, moves read the
     * window's own brightness.
     */
    public float startBrightness;
    /**
     * Position in ms at the down. During a horizontal swipe it is replaced by each new seek
     * target, so every move adds its step on top of the last target.
     */
    public long startPosition;
    public ContentResolver contentResolver;

    public GestureController(Context context, FrameLayout container) {
        this.container = container;
        this.startBrightness = -1;
        this.volumeRatio = 0;
        this.remoteVolume = 0;
        TextView overlayText = new TextView(context);
        int padding = AppUtils.dpToPx(context, 16);
        overlayText.setPadding(padding, padding, padding, padding);
        overlayText.setCompoundDrawablePadding(padding / 4);
        overlayText.setTextColor(Color.WHITE);
        overlayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        overlayText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Width is fixed at 7 × 16dp = 112dp, centered, with height following the text.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(padding * 7, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        int color = Color.argb(188, 0, 0, 0);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);//形状：矩形
        gd.setCornerRadii(new float[]{2, 2, 2, 2, 2, 2, 2, 2}); //外圈半径
        gd.setColor(color);//颜色
        ViewCompat.setBackground(overlayText, gd);
        overlayText.setLayoutParams(lp);
        overlayText.setGravity(Gravity.CENTER);
        overlayText.setVisibility(View.GONE);
        this.overlayText = overlayText;
        // Index 0 makes it the first child, so the container draws it beneath the children added
        // later.
        this.container.addView(overlayText, 0);

        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Converts between stream steps and the 0..1 volume ratio.
        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.contentResolver = context.getContentResolver();

        TextView playbackSpeedBox = new TextView(context);
        playbackSpeedBox.setPadding(0, padding / 2, 0, padding / 2);
        playbackSpeedBox.setTextColor(Color.WHITE);
        playbackSpeedBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        lp = new FrameLayout.LayoutParams(padding * 3, padding * 3);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        lp.leftMargin = padding;
        lp.rightMargin = padding;
        int bgColor = Color.argb(128, 0, 0, 0);
        gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(bgColor);
        ViewCompat.setBackground(playbackSpeedBox, gd);
        playbackSpeedBox.setLayoutParams(lp);
        playbackSpeedBox.setGravity(Gravity.CENTER);
        playbackSpeedBox.setVisibility(View.GONE);
        playbackSpeedBox.setText("1x");
    }

    public interface GestureCallback {
        void onSeekingChanged(boolean tap);
    }

    /**
     * Requires listener to already hold a PlayerController.GestureHandler, because each event
     * casts it to reach the controller.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            GestureType LEFT_FLING = GestureType.LEFT_FLING;
            GestureType UNKNOWN = GestureType.UNKNOWN;
            GestureType HORIZON_FLING = GestureType.HORIZON_FLING;
            GestureType RIGHT_FLING = GestureType.RIGHT_FLING;

            PlayerController.GestureHandler handler = (PlayerController.GestureHandler) listener;
            PlayerController controller = handler.controller;
            int width = ((ViewGroup) controller.rootLayout.getParent()).getWidth();
            // Slop is 2% of the parent width; a 1080 px parent gives 21 px.
            int touchSlop = width / 50;
            float x = event.getX();
            float y = event.getY();
            float offsetX, offsetY;

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    downXInt = (int) x;
                    downYInt = (int) y;
                    startPosition = controller.getCurrentPosition();
                    gestureType = UNKNOWN;
                    if (!isRemote) {
                        // A stream at 7 of a maximum of 15 gives a ratio of about 0.47.
                        volumeRatio = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1f) / maxVolume;
                    } else {
                        volumeRatio = remoteVolume;
                    }
                    if (lastUpEvent != null && lastDownEvent != null) {
                        long now = event.getEventTime();
                        long lastTime = lastUpEvent.getEventTime();
                        // A double tap needs this down within 200 ms of the last up and within 100
                        // px of it, since the squared distance must stay under 10000.
                        boolean isTooFast = now - lastTime <= GESTURE_CLICK_DELAY;
                        boolean isInTouchSlop = false;
                        if (isTooFast) {
                            int dx = (int) lastUpEvent.getX() - (int) event.getX();
                            int dy = (int) lastUpEvent.getY() - (int) event.getY();
                            isInTouchSlop = dx * dx + dy * dy < 10000;
                        }
                        if (isTooFast && isInTouchSlop) {
                            // DOUBLE_TAP stops the coming UP from scheduling the single-tap
                            // toggle.
                            gestureType = GestureType.DOUBLE_TAP;
                            ((PlayerController.DoubleTapHandler) controller.doubleTapHandler).onDoubleTap();
                        }
                    }
                    // Stored after the check, so the next down compares against this one.
                    // Replacing it also changes the time a pending toggle compares against, and
                    // that toggle then skips.
                    lastDownEvent = MotionEvent.obtain(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    offsetX = x - downX;
                    offsetY = y - downY;
                    float absOffsetX = Math.abs(offsetX);
                    float absOffsetY = Math.abs(offsetY);
                    boolean moveX = false;
                    if (gestureType == UNKNOWN) {
                        // vertical swipes act on the outer thirds, horizontal swipes start in the middle
                        if (absOffsetX > touchSlop && absOffsetY > touchSlop) {
                            // moveX is true when the move is mostly vertical. If neither axis
                            // passes the slop, the break below leaves the type UNKNOWN and skips
                            // updating downX/downY, so the offset keeps growing from the down
                            // point.
                            moveX = absOffsetX < absOffsetY;
                        } else if (absOffsetX < touchSlop && absOffsetY > touchSlop) {
                            moveX = true;
                        } else if (absOffsetX > touchSlop && absOffsetY < touchSlop) {
                            moveX = false;
                        } else { break; }

                        if (moveX) {
                            // A vertical move in the middle third, or a horizontal one that
                            // started in the outer fifths, stays UNKNOWN and is tried again on the
                            // next move.
                            if (x <= width / 3) {
                                gestureType = LEFT_FLING;
                            } else if (x >= width * 2 / 3) {
                                gestureType = RIGHT_FLING;
                            }
                        } else {
                            if (downX >= width / 5 && downX <= width * 4 / 5) {
                                gestureType = HORIZON_FLING;
                            }
                        }
                    }
                    if (gestureType == LEFT_FLING) { // adjust brightness
                        if (!isRemote) {
                            float brightness;
                            if (startBrightness == -1) {
                                // Falls back to 10 when the setting is missing.
                                int screenBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 10);
                                int maxBrightness = 255;
                                int minBrightness = 0;
                                PowerManager powerMgr = (PowerManager) container.getContext().getSystemService(Context.POWER_SERVICE);
                                if (powerMgr != null) {
                                    // Reads PowerManager's BRIGHTNESS_ON field by reflection for
                                    // the top of the range, keeping 255 if the field is absent or
                                    // can't be read.
                                    Field[] arrayOfField = powerMgr.getClass().getDeclaredFields();
                                    for (Field f : arrayOfField) {
                                        if ("BRIGHTNESS_ON".equals(f.getName())) {
                                            try {
                                                f.setAccessible(true);
                                                maxBrightness = (Integer) f.get(powerMgr);
                                                break;
                                            } catch (IllegalAccessException | SecurityException ignored) {
                                            }
                                        }
                                    }
                                }

                                try {
                                    // Looks up the framework's minimum-brightness resource by
                                    // name, with 0 on any failure. A setting of 128 over a range
                                    // of 0..255 gives about 0.50.
                                    minBrightness = container.getResources().getInteger(container.getResources().getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android"));
                                } catch (Exception e) {
                                    minBrightness = 0;
                                }
                                brightness = (float) (screenBrightness - minBrightness) / (float) (maxBrightness - minBrightness);
                            } else {
                                // Later moves carry on from the window brightness set by the
                                // previous move.
                                brightness = ((Activity) container.getContext()).getWindow().getAttributes().screenBrightness;
                            }
                            startBrightness = brightness;
                            ViewUtils.setTextIcon(container.getContext(), overlayText, R.drawable.svg_lightbulb);
                            // Each move adds only its own vertical step, and a swipe up the full
                            // height adds 0.5. With a height of 1000, a 100 px move up adds 0.05.
                            brightness += -offsetY / container.getHeight() / 2f;
                            if (brightness > 1) {
                                brightness = 1;
                            } else if (brightness < 0.01) {
                                brightness = 0.01f;
                            }
                            setWindowBrightness(brightness);
                            // A brightness of 0.555 shows as "55%".
                            overlayText.setText(((int) (brightness * 100)) + "%");
                        }
                    } else if (gestureType == RIGHT_FLING) { // adjust volume
                        ViewUtils.setTextIcon(container.getContext(), overlayText, R.drawable.svg_music);
                        // A swipe up the full height raises the ratio by 1, taken step by step
                        // because the offset is per move.
                        float volume = adjustVolumeRatio(-offsetY / container.getHeight());
                        if (!isRemote) {
                            // With a ratio of 0.5 and a maximum of 15, the volume is set to step
                            // 7, the product truncated.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (volume * maxVolume), AudioManager.FLAG_SHOW_UI);
                        }
                    } else if (gestureType == HORIZON_FLING) { // adjust playback progress
                        if (!isRemote) {
                            ViewUtils.setTextIcon(container.getContext(), overlayText, 0);
                            handler.setSeeking(true);
                            // The new target is the previous target plus this move's share, with a
                            // full-width swipe worth at most 300000 ms. For a 600000 ms video on a
                            // 1000 px width, a 100 px move adds 300000*100/1000/600000 = 0.05.
                            long duration = controller.getDuration();
                            // a swipe over the full width seeks at most five minutes
                            float ratio = Math.min(duration, 300000L) * offsetX / width / duration
                                    + startPosition * 1.0f / duration;
                            if (ratio < 0) {
                                ratio = 0;
                            } else if (ratio > 1) {
                                ratio = 1;
                            }
                            // Stored back so the next move builds on it and UP seeks to it.
                            startPosition = (long) (duration * ratio);
                            // Whole percent, the same scale the remote position updates use for
                            // this bar.
                            int progress = (int) (ratio * 100);
                            MediaController2 panel = controller.controlPanel;
                            if (panel.isLocal()) {
                                panel.progressBar.setProgress(progress);
                            }
                            MediaController2 timePanel = controller.controlPanel;
                            if (timePanel.isLocal()) {
                                timePanel.timeText.setText(AppUtils.formatProgress(startPosition, duration));
                            }
                            overlayText.setText(AppUtils.formatDuration(startPosition));
                        }
                    }
                    // Moves the reference to the current point so the next offset is only the step
                    // since this event, which the brightness, volume and seek code each add up
                    // themselves.
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Measured from downXInt/downYInt, which still hold the down point, while
                    // downX/downY have followed the finger.
                    if (Math.abs(x - downXInt) > touchSlop
                            || Math.abs(y - downYInt) > touchSlop) {
                        isSingleTap = false;
                    }
                    // downYInt keeps its value here.
                    downX = 0;
                    downY = 0;
                    downXInt = 0;
                    // Kept for the next down's double-tap test.
                    lastUpEvent = MotionEvent.obtain(event);
                    if (isSingleTap && gestureType != GestureType.DOUBLE_TAP) {
                        // wait to tell a single tap from a double tap
                        final long eventTime = lastDownEvent.getEventTime();
                        // The toggle runs only if no newer down has replaced lastDownEvent within
                        // the delay and the panel is local.
                        container.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (lastDownEvent.getEventTime() == eventTime
                                        && controller.controlPanel.isLocal()) {
                                    PlayerController.toggleControls(controller);
                                }
                            }
                        }, GESTURE_CLICK_DELAY);
                    }
                    // Reset so the next gesture starts as a possible tap.
                    isSingleTap = true;
                    if (gestureType == HORIZON_FLING) {
                        handler.setSeeking(false);
                        // The seek happens once on release, to the last target worked out during
                        // the moves.
                        PlayerController.seekTo(controller, startPosition);
                    } else if (gestureType == RIGHT_FLING) {
                        // The ratio already holds the change built up during the moves.
                        float volume = adjustVolumeRatio(0);
                        // Volume goes to the renderer only while the cast layout is visible.
                        if (controller.dlnaRootLayout.getVisibility() == View.VISIBLE) {
                            MediaController2 panel = controller.controlPanel;
                            // When the remote panel shows the mute button, setMute(false) is sent
                            // before the volume.
                            if (panel.isRemote() && panel.muteButton.getVisibility() == View.VISIBLE) {
                                controller.dlnaCaster.setMute(false);
                            }
                            MediaServerService mediaServer = controller.dlnaCaster;
                            // A ratio of 0.42 becomes 42.
                            int volumePercent = (int) (volume * 100);
                            mediaServer.cancelPending();
                            // Without a RenderingControl service on the device, message -18 is
                            // posted to the service's handler in place of the volume call.
                            Service service = mediaServer.device.findService(new UDAServiceType("RenderingControl"));
                            if (service == null) {
                                mediaServer.handler.obtainMessage(-18).sendToTarget();
                            } else {
                                ControlPoint controlPoint = mediaServer.controlPoint;
                                // The percent goes into the callback, which the control point then
                                // runs.
                                SetVolumeCallback callback = new SetVolumeCallback(mediaServer, service, volumePercent, volumePercent);
                                ((ControlPointImpl) controlPoint).execute(callback);
                            }
                        }
                    }
                    ViewUtils.setVisible(overlayText, false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture leaves seeking mode without seeking.
                    handler.setSeeking(false);
                    ViewUtils.setVisible(overlayText, false);
                    break;
            }

            // Consuming every event keeps the whole gesture arriving here.
            return true;
        }
    };

    /**
     * Adds offset to volumeRatio, clamps it to 0..1, shows it as a percent and returns it; 0.9
     * plus 0.2 gives 1, shown as "100%". Called with 0 on release to read the ratio built up
     * during the moves.
     */
    public final float adjustVolumeRatio(float offset) {
        volumeRatio += offset;
        if (volumeRatio < 0) {
            volumeRatio = 0;
        }
        if (volumeRatio > 1) {
            volumeRatio = 1;
        }
        overlayText.setText(((int) (volumeRatio * 100)) + "%");
        return volumeRatio;
    }

    /**
     * The container's context must be an Activity; the value changes only this window's
     * brightness.
     */
    public final void setWindowBrightness(float brightness) {
        Activity activity = (Activity) container.getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

}
