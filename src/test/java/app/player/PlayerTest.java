package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import app.browser.tab.BrowserWebView;
import app.browser2.BrowserFragment;
import app.dialog.DialogBuilder;
import app.net.PageHtml;
import app.pageinfo.PlayerFragment;
import app.player.controls.GestureOverlay;
import app.player.control.MediaController2;
import app.player.control.PlayerController;
import app.scriptbridge.FrameMessageBridge;
import pridelin.blink.AppStart;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;

/** The video player as a page opens it: sources, headers, picture-in-picture and gestures. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    HttpServer server;
    String base;
    /** "path Referer Cookie" of each request the server got. */
    final List<String> requests = new CopyOnWriteArrayList<>();
    Activity activity;
    BrowserFragment browser;

    @Before
    public void start() throws Exception {
        // Past the agreement and the start screen, as a second visit.
        PageHtml.getSettings().setAgreementState(1);
        PageHtml.getSettings().setRecentUrl("https://example.org/");
        // A dialog an earlier test left showing belongs to a window that is gone: leaving the app
        // would dismiss it.
        DialogBuilder.instance = null;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Referer")
                    + " " + exchange.getRequestHeaders().getFirst("Cookie"));
            // A ten-minute HLS video on demand (its segments are missing).
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int i = 0; i < 60; i++) {
                playlist.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
            }
            byte[] body = playlist.append("#EXT-X-ENDLIST\n").toString().getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(".ts") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = AppStart.launch(null);
        browser = ((MainFrameActivity) activity).getBrowserFragment();
    }

    @After
    public void stop() {
        // The player's timer, loader and playback threads would go on into the next test.
        PlayerFragment player = browser.getPlayerFragment();
        if (player != null && player.controller.player != null) {
            player.controller.stop();
            player.controller.player.playerView.getFunction().videoView.player.release();
        }
        server.stop(0);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** What the page's script does when it sees a video: the player shows it. */
    PlayerController playPageVideo(String src, String title) throws InterruptedException {
        BrowserWebView page = browser.getWebView();
        FrameMessageBridge bridge = (FrameMessageBridge) shadowOf(page).getJavascriptInterface("__alook__");
        bridge.videoMessage("{\"isMainFrame\":true,\"href\":\"" + base + "/page.html\",\"src\":\"" + src
                + "\",\"title\":\"" + title + "\"}");
        waitFor(() -> browser.getPlayerFragment() != null && browser.getPlayerFragment().getView() != null);
        return browser.getPlayerFragment().controller.player.playerView.getFunction();
    }

    @Test
    public void pageVideoPlaysWithItsTitleAndThePagesHeaders() throws Exception {
        CookieManager.getInstance().setCookie(base, "session=1");
        PlayerController player = playPageVideo(base + "/clip.m3u8", "Clip");
        assertEquals("Clip", player.currentItem.name);
        assertEquals(base + "/clip.m3u8", player.currentItem.currentTrack.subtitle);
        waitFor(() -> !requests.isEmpty());
        assertEquals("/clip.m3u8 " + base + "/page.html session=1", requests.get(0));
    }

    @Test
    public void backOnAFullScreenVideoShrinksIt() throws Exception {
        PlayerController controls = playPageVideo(base + "/v.m3u8", "Clip");
        activity.findViewById(R.id.expand).performClick();
        activity.onBackPressed();
        assertEquals(MediaController2.ScreenMode.SHRINK, controls.displayMode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void playlistUrlsPlayAsHlsAndOthersAsProgressive() throws Exception {
        PlayerController player = playPageVideo(base + "/a.mp4", "A");
        // What each load of the player is: a playlist (HLS) or the media itself (progressive).
        Map<String, Integer> loads = new ConcurrentHashMap<>();
        ((ExoPlayer) player.videoView.player).addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onLoadStarted(EventTime eventTime, LoadEventInfo info, MediaLoadData data) {
                loads.put(info.uri.getPath(), data.dataType);
            }
        });
        player.playUrl("B", base + "/b.m3u8", base + "/page.html", 0);
        waitFor(() -> loads.containsKey("/b.m3u8"));
        assertEquals(C.DATA_TYPE_MANIFEST, (int) loads.get("/b.m3u8"));
        // Only the path's extension counts, not the query.
        player.playUrl("C", base + "/c.mp4?x=.m3u8", base + "/page.html", 0);
        waitFor(() -> loads.containsKey("/c.mp4"));
        assertEquals(C.DATA_TYPE_MEDIA, (int) loads.get("/c.mp4"));
    }

    @Test
    public void pictureInPictureActionsPlayAndPause() throws Exception {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        PlayerController player = playPageVideo(base + "/clip.m3u8", "Clip");
        PlayerFragment fragment = browser.getPlayerFragment();
        player.pause(true);
        // Home while the paused video shows: the window goes to picture-in-picture.
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(activity);
        assertTrue(activity.isInPictureInPictureMode());
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        PictureInPictureParams params = fragment.controller.paramsBuilder.build();
        params.getActions().get(0).getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.videoView.player.getPlayWhenReady());
        fragment.controller.paramsBuilder.build().getActions().get(0).getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.videoView.player.getPlayWhenReady());
    }

    @Test
    public void sidewaysSwipeSeeksUpToFiveMinutesPerWidth() throws Exception {
        PlayerController player = playPageVideo(base + "/clip.m3u8", "Clip");
        waitFor(() -> player.getDuration() == 600000);
        View surface = (View) player.rootLayout.getParent();
        waitFor(() -> surface.getWidth() > 0);
        int width = surface.getWidth();
        float y = surface.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 2f, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, width * 0.6f, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, width * 0.6f, y, 0));
        // A tenth of the width of a ten-minute video: a tenth of five minutes.
        assertEquals(30000, player.videoView.getCurrentPosition());
    }

    /** The page's ten-minute video goes full screen: the web view hands over its view. */
    private GestureOverlay fullScreenVideo(BrowserWebView page) throws Exception {
        shadowOf(page).getWebChromeClient().onShowCustomView(new FrameLayout(activity), () -> { });
        waitFor(() -> shadowOf(page).getLastEvaluatedJavascriptCallback() != null);
        // The page answers: a ten-minute video at normal speed.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"600,1\"");
        GestureOverlay overlay = (GestureOverlay) browser.fullscreenContainer;
        waitFor(() -> overlay.getWidth() > 0);
        return overlay;
    }

    /** Swipes a tenth of the overlay's width to the right, in the given number of moves. */
    private static void swipeATenthAcross(GestureOverlay overlay, int moves) {
        float y = overlay.getHeight() / 2f;
        float x = overlay.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x + i * overlay.getWidth() / (10f * moves), y, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * moves + 50, MotionEvent.ACTION_UP, x + overlay.getWidth() / 10f, y, 0));
    }

    @Test
    public void swipeOnAPagesFullScreenVideoSeeksItByScript() throws Exception {
        BrowserWebView page = browser.getWebView();
        swipeATenthAcross(fullScreenVideo(page), 1);
        // A tenth of the width: a tenth of five minutes, added to the video's time.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("var a=30+b.currentTime"));
    }

    @Test
    public void aSlowSwipeOnAPagesFullScreenVideoSeeksItToo() throws Exception {
        BrowserWebView page = browser.getWebView();
        // The same tenth of the width, in ten moves each shorter than the touch slop.
        swipeATenthAcross(fullScreenVideo(page), 10);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("var a=30+b.currentTime"));
    }
}
