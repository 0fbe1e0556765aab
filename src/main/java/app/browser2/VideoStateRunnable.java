/*
 * Prepares the fullscreen gesture overlay for the current web view. It clears the controller
 * callback, turns on brightness and volume gestures, and asks the page through JavaScript for its
 * video's duration and playback rate. The answer goes, with the holder and the normalized URL, to
 * VideoStateCallback.
 */
package app.browser2;

import app.url.UrlUtils;
import app.browser.tab.BrowserWebView;
import app.player.controls.GestureOverlay;

public class VideoStateRunnable implements Runnable {
    public final BrowserFragment fragment;

    public VideoStateRunnable(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        VideoStateHolder holder = new VideoStateHolder();
        holder.overlay = (GestureOverlay) fragment.fullscreenContainer;
        BrowserWebView webView = (BrowserWebView) (holder.webView = fragment.currentWebView());
        GestureOverlay overlay = holder.overlay;
        // Does nothing when there is no fullscreen container or no current web view; the container
        // is cast to GestureOverlay before this check.
        if (overlay != null && webView != null) {
            overlay.setControllerCallback(null);
            // Brightness and volume need nothing from the page; seek and speed wait for its video.
            overlay.setBrightnessGestureEnabled(true);
            overlay.setVolumeGestureEnabled(true);
            // The URL is read and normalized now, because evaluateJavascript answers later on the
            // main thread, when the page may have changed.
            String url = UrlUtils.normalizeUrl(holder.webView.getUrl());
            // Yields "duration,playbackRate" of the page's video, "0,1" for a non-video element, or "" when none is found
            holder.webView.evaluateJavascript("javascript:function __blink_get_video(){var a=document.fullscreenElement;if(a&&(\"VIDEO\"==a.tagName||a.getAttribute(\"autoplay\")))return a;a=document.getElementsByTagName(\"video\");if(1==a.length&&a[0])return a[0];for(var c=document.getElementsByTagName(\"iframe\"),b=c.length-1;0<=b;b--)if(c[b])try{if(a=c[b].contentWindow.document.getElementsByTagName(\"video\"),1==a.length&&a[0])return a[0]}catch(d){}return null};(function(){var a=__blink_get_video();return a?\"VIDEO\"==a.tagName?a.duration+\",\"+a.playbackRate:\"0,1\":\"\"})();",
                    new VideoStateCallback(holder, url));
        }
    }
}
