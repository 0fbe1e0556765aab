package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.exoplayer2.video.VideoSize;

import org.fourthline.cling.transport.SsdpSearch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.browser2.BrowserFragment;
import app.media.server.MediaServerManager;
import app.net.PageHtml;
import app.player.control.PlayerController;
import app.scriptbridge.FrameMessageBridge;
import app.ui.player.PlayerEventListener;
import pridelin.android.player.dlna.cling.DLNABrowserService;
import pridelin.blink.AppStart;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;
import renderer.StandInRenderer;

/** Casting from the player's TV button to a renderer on this machine (the stand-in TV). */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    static final String VIDEO = "http://127.0.0.1:1/clip.mp4";
    StandInRenderer tv;
    Activity activity;
    PlayerController player;

    @Before
    public void start() throws Exception {
        tv = new StandInRenderer("Living room TV");
        tv.start(0);
        System.setProperty(SsdpSearch.ADDRESS_PROPERTY, "127.0.0.1:" + tv.getSsdpPort());
        MediaServerManager.instance = null;
        PageHtml.getSettings().setAgreementState(1);
        PageHtml.getSettings().setRecentUrl("https://example.org/");
        activity = AppStart.launch(null);
        // Android hands a bound service's binder to the app; Robolectric does once told which one.
        DLNABrowserService service = Robolectric.setupService(DLNABrowserService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DLNABrowserService.class), service.onBind(null));
        BrowserFragment browser = ((MainFrameActivity) activity).getBrowserFragment();
        // What the page's script does when it sees a video: the player shows it.
        FrameMessageBridge bridge = (FrameMessageBridge) shadowOf(browser.getWebView()).getJavascriptInterface("__alook__");
        bridge.videoMessage("{\"isMainFrame\":true,\"href\":\"https://example.org/\",\"src\":\"" + VIDEO + "\",\"title\":\"Clip\"}");
        waitFor(() -> browser.getPlayerFragment() != null && browser.getPlayerFragment().getView() != null);
        player = browser.getPlayerFragment().controller.player.playerView.getFunction();
        // The TV button: the TVs found on the network are listed.
        player.rootLayout.findViewById(R.id.video_share_tv_view).performClick();
        waitFor(() -> AppStart.describe(activity).contains("\"Living room TV\""));
    }

    @After
    public void stop() {
        tv.stop();
        System.clearProperty(SsdpSearch.ADDRESS_PROPERTY);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    void cast() throws InterruptedException {
        player.deviceList.getChildAt(0).performClick();
        player.castButton.performClick();
        waitFor(() -> AppStart.describe(activity).contains("Playing on Living room TV"));
    }

    @Test
    public void theTvListedPlaysTheVideoCastToIt() throws Exception {
        cast();
        assertEquals(VIDEO, tv.transportUri);
        assertEquals("PLAYING", tv.transportState);
        assertTrue(tv.transportUriMetaData.contains("<dc:title>Clip</dc:title>"));
    }

    @Test
    public void pauseSeekPlayVolumeAndExitReachTheTv() throws Exception {
        // The video's size, as the player's engine reports it once it has read the file: the
        // player keeps that shape when the cast shrinks it.
        new PlayerEventListener(player.videoView).onVideoSizeChanged(new VideoSize(1280, 720));
        cast();
        player.controlPanel.pauseButton.performClick();
        waitFor(() -> tv.transportState.equals("PAUSED_PLAYBACK"));
        // Half way along the bar, once the TV has told the video's length: the TV goes to 5:00,
        // and the time shown follows it.
        waitFor(() -> player.dlnaCaster.duration == 600);
        SeekBar bar = player.controlPanel.progressBar;
        bar.setProgress(50);
        player.controlPanel.onStopTrackingTouch(bar);
        waitFor(() -> player.controlPanel.timeText.getText().toString().equals("05:00/10:00"));
        assertEquals(300, tv.getPosition());
        player.controlPanel.pauseButton.performClick();
        waitFor(() -> tv.transportState.equals("PLAYING"));
        // An upward swipe on the right third, above the control bar, a quarter of the height: the
        // move adds a quarter to the player's remote volume (0 until a volume was set), which the
        // release sends, so the TV gets 25.
        View surface = (View) player.rootLayout.getParent();
        float x = surface.getWidth() * 0.9f;
        float y = surface.getHeight() * 0.5f;
        float up = surface.getHeight() * 0.25f;
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y - up, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y - up, 0));
        waitFor(() -> tv.volume == 25);
        player.rootLayout.findViewById(R.id.txt_dlna_exit).performClick();
        waitFor(() -> tv.transportState.equals("STOPPED"));
    }

    @Test
    public void aTvThatRefusesTheVideoShowsCastingFailed() throws Exception {
        tv.fail("SetAVTransportURI");
        player.castButton.performClick();
        waitFor(() -> "Casting failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", tv.transportUri);
    }
}
