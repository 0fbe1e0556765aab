package app.browser2;

import android.webkit.ValueCallback;

import app.url.UrlUtils;

/**
 * Receives "duration,playbackRate" of the page's full-screen video (as a JS string, "" when there
 * is none) and turns on the overlay's seek and speed gestures for it, unless the page has changed
 * meanwhile.
 */
public class VideoStateCallback implements ValueCallback<String> {
    public final VideoStateHolder holder;
    public final String url;

    public VideoStateCallback(VideoStateHolder holder, String url) {
        this.holder = holder;
        this.url = url;
    }

    @Override
    public void onReceiveValue(String value) {
        if (value == null || holder.overlay == null || holder.webView == null) {
            return;
        }
        String text = value.replace("\"", "");
        int comma = text.indexOf(',');
        if (comma <= 0 || !url.equals(UrlUtils.normalizeUrl(holder.webView.getUrl()))) {
            return;
        }
        float duration;
        float rate;
        try {
            duration = Float.parseFloat(text.substring(0, comma));
            rate = Float.parseFloat(text.substring(comma + 1));
        } catch (NumberFormatException e) {
            return;
        }
        holder.overlay.setControllerCallback(new BrowserView.ControllerCallback(holder.webView, duration, rate));
        holder.overlay.setProgressGestureEnabled(true);
        holder.overlay.setRateEnabled(true);
    }
}
