package app.browser2;

import android.webkit.WebView;

import app.player.controls.GestureOverlay;

/** What the full-screen video overlay learns about the page's video. */
public class BrowserView {
    /** The page's video: webView plays it, startRate is its duration in s, endRate its speed. */
    public static class ControllerCallback implements GestureOverlay.ControllerCallback {
        public final WebView webView;
        public final float startRate;
        public final float endRate;

        public ControllerCallback(WebView webView, float startRate, float endRate) {
            this.webView = webView;
            this.startRate = startRate;
            this.endRate = endRate;
        }
    }
}
