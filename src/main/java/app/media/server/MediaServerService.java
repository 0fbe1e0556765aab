package app.media.server;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Locale;

import app.util.ServiceUtils;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.ControlPointImpl;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;

/**
 * Plays the player's video on one renderer (a TV) and follows it. Actions run on the control
 * point's threads; their callbacks post a code to handler (negative for a failure), which runs on
 * the main thread and tells the player through callback. Times are in seconds.
 * Codes: 5 URI set, 6 playing, 7 paused, 8 stopped, 9 position (arg1 elapsed, arg2 duration),
 * 10 sought, 11 muted (arg1 1 for muted), 18 volume (arg1 percent).
 */
public class MediaServerService {

    /** The player's side: each is called on the main thread. */
    public interface Callback {
        void onPlayRequested();

        void onPaused();

        void onCastFailed();

        void onPosition(long position, long duration);

        void onMuted(boolean muted);

        void onVolume(int percent);
    }

    public Callback callback;
    public ControlPoint controlPoint;
    public Device device;
    /** The renderer's last known place and the length of what it plays. */
    public long position;
    public long duration;
    /** Where play starts once the renderer has taken the URI. */
    public int startPosition;
    /** Positions reach the player only between startMonitoring and a stop. */
    public boolean monitoring;

    public Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    play(startPosition);
                    break;
                case 6:
                    if (msg.arg1 > 0) {
                        seekTo(msg.arg1);
                    }
                    if (callback != null) {
                        callback.onPlayRequested();
                    }
                    break;
                case -5:
                case -6:
                    if (callback != null) {
                        callback.onCastFailed();
                    }
                    break;
                case 7:
                    if (callback != null) {
                        callback.onPaused();
                    }
                    break;
                case 8:
                case -8:
                    monitoring = false;
                    break;
                case 9:
                    position = msg.arg1;
                    duration = msg.arg2;
                    if (monitoring && callback != null) {
                        callback.onPosition(position, duration);
                    }
                    break;
                case 10:
                    position = msg.arg1;
                    break;
                case 11:
                    if (callback != null) {
                        callback.onMuted(msg.arg1 == 1);
                    }
                    break;
                case 18:
                    if (callback != null) {
                        callback.onVolume(msg.arg1);
                    }
                    break;
            }
            return true;
        }
    });

    /** Hands the renderer url (shown as title) and plays it from seconds. */
    public void cast(String title, String url, int seconds) {
        cancelPending();
        position = seconds;
        duration = 0;
        Service service = ServiceUtils.findService("AVTransport", device);
        if (service == null) {
            handler.obtainMessage(-5).sendToTarget();
            return;
        }
        ((ControlPointImpl) controlPoint).execute(new SetUriCallback(this, service, url, metadata(title, url), seconds));
    }

    /** Plays on; a positive seconds then seeks there, -1 resumes where the renderer is. */
    public void play(int seconds) {
        cancelPending();
        Service service = ServiceUtils.findService("AVTransport", device);
        if (service == null) {
            handler.obtainMessage(-6).sendToTarget();
            return;
        }
        ((ControlPointImpl) controlPoint).execute(new PlayCallback(this, service, seconds));
    }

    public void seekTo(int seconds) {
        cancelPending();
        Service service = ServiceUtils.findService("AVTransport", device);
        if (service == null) {
            handler.obtainMessage(-10).sendToTarget();
            return;
        }
        String target = String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        ((ControlPointImpl) controlPoint).execute(new SeekCallback(this, service, target, seconds));
    }

    public void setMute(boolean mute) {
        Service service = ServiceUtils.findService("RenderingControl", device);
        if (service == null) {
            handler.obtainMessage(-11).sendToTarget();
            return;
        }
        ((ControlPointImpl) controlPoint).execute(new SetMuteCallback(this, service, mute));
    }

    /** Drops positions not yet handled, so one asked before this action can't undo it. */
    public void cancelPending() {
        handler.removeMessages(9);
    }

    public void startMonitoring() {
        monitoring = true;
    }

    /** The renderer took the URI: play starts at seconds. */
    public void selectSlot(int seconds) {
        startPosition = seconds;
    }

    /** DIDL-Lite that names the video for the renderer's screen. */
    public static String metadata(String title, String url) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>"
                + TextUtils.htmlEncode(title == null ? "" : title) + "</dc:title>"
                + "<upnp:class>object.item.videoItem</upnp:class><res protocolInfo=\"http-get:*:video/*:*\">"
                + TextUtils.htmlEncode(url) + "</res></item></DIDL-Lite>";
    }
}
