package app.browser.webclient;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import pridelin.blink.R;

import app.browser2.BrowserFragment;
import app.browser2.VideoStateRunnable;
import app.log.Logger;
import app.player.controls.GestureOverlay;
import l.c.e.layout.ViewBuilder;
import app.url.UrlUtils;
import app.webview.client.WebEventListener;

/**
 * Web client component that enables HTML5 full-screen video for the browser.
 *
 * When a page requests full-screen video the client places the view in an
 * overlay on the window's decor view, sets the orientation (portrait for
 * hosts known for vertical video, landscape otherwise), hides the browser
 * content and shows a toast; leaving full-screen is handled by the hosting
 * fragment.
 */
public class CustomViewClient extends WebEventListener {
    public final CustomViewHost host;
    public final Context context;

    /**
     * Creates a new {@code CustomViewClient} instance.
     *
     * @param context the hosting activity
     * @param host    the host fragment that owns the full-screen overlay
     */
    public CustomViewClient(Context context, CustomViewHost host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        BrowserFragment fragment = (BrowserFragment) this.host;

        Logger.log("on show custom view");
        if (view == null) {
            return true;
        }

        // While a custom view is already showing, the new one is dismissed through its own
        // callback and the current one stays.
        if (fragment.customView != null && fragment.customViewCallback != null) {
            try {
                callback.onCustomViewHidden();
            } catch (Exception e) {
                return true;
            }
        } else {
            int videoOrientation;
            // store orientation to restore back
            fragment.originalOrientation = fragment.activity.getRequestedOrientation();

            // keep display on to not force use unlock screen later
            view.setKeepScreenOn(true);

            fragment.customView = view;
            fragment.customViewCallback = callback;

            videoOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            String currentHostname = UrlUtils.getHost(fragment.getCurrentUrl());
            if (!TextUtils.isEmpty(currentHostname)) {
                String[] verticalVideoHosts = {"instagram.com", "facebook.com", "douyin.com", "kuaishou.com"};
                for (String verticalVideoHost : verticalVideoHosts) {
                    // Substring match, so subdomains such as m.facebook.com also get portrait.
                    if (currentHostname.contains(verticalVideoHost)) {
                        videoOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    }
                }
            }
            fragment.activity.setRequestedOrientation(videoOrientation);

            FrameLayout parent = (FrameLayout) fragment.activity.getWindow().getDecorView();

            GestureOverlay myView = new GestureOverlay(fragment.hostContext);
            ViewBuilder builder = new ViewBuilder<>(myView);
            builder.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            ViewBuilder.ViewState state = builder.state;
            state.hasBackground = true;
            state.backgroundColor = Color.BLACK;
            fragment.fullscreenContainer = (FrameLayout) builder.build();
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Index 0 places the video beneath any other children of the overlay.
            fragment.fullscreenContainer.addView(fragment.customView, 0, layoutParams);
            parent.addView(fragment.fullscreenContainer, layoutParams);
            parent.requestLayout();
            fragment.fullscreenContainer.postDelayed(new VideoStateRunnable(fragment), 150);
            // INVISIBLE keeps the content's layout size while the overlay covers it.
            fragment.contentView.setVisibility(View.INVISIBLE);
            fragment.setFullscreen(true);
            fragment.setToolbarVisible(false);
            Toast.makeText(fragment.requireContext(), R.string.fullscreen_toast, Toast.LENGTH_SHORT)
                    .show();
        }

        return true;
    }

    @Override
    public boolean onHideCustomView() {
        ((BrowserFragment) this.host).exitCustomView();
        return true;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // This cast requires the constructor's context to be an Activity.
        Activity activity = ((Activity) this.context);
        ViewGroup viewContainer =
                (ViewGroup) activity
                        .findViewById(R.id.fragment_container);
        // Inflated with the container for layout params but not attached; the WebView places it.
        return LayoutInflater.from(this.context)
                .inflate(R.layout.video_loading_progress, viewContainer, false);
    }

    /**
     * Marker for the owning fragment that hosts the full-screen video
     * overlay for {@link CustomViewClient}.
     */
    public interface CustomViewHost {
    }
}
