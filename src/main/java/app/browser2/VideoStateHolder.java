package app.browser2;

import android.webkit.WebView;

import app.player.controls.GestureOverlay;

/** The full-screen overlay and the page whose video it controls, while the page is asked. */
public class VideoStateHolder {
    public GestureOverlay overlay;
    public WebView webView;
}
