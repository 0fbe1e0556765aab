package app.browser.webclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import pridelin.blink.R;

import app.browser.tab.BrowserWebView;
import app.browser2.BrowserFragment;
import app.cache.UrlDecisionStore;
import app.net.PageHtml;
import app.settings.store.SettingsAccessor;
import app.ui.paint.ViewUtils;
import app.url.UrlUtils;
import app.webview.client.WebEventListener;

/**
 * Web client component that samples the dominant colour of the top strip of a
 * loaded page and pushes it up to the browser UI as the theme colour.
 *
 * <p>Colours are cached per host (in {@link UrlDecisionStore}) so revisiting a
 * site re-applies its colour immediately without sampling the page again.
 * Sampling renders the page into a small bitmap and runs a palette
 * quantisation over it, delayed until shortly after the request.</p>
 */
public class FaviconColorClient extends WebEventListener {

    // Per-host colours; 0 while sampling for the host is still pending.
    public final UrlDecisionStore colorCache;
    public final SettingsAccessor settings;
    public final ThemeHost host;

    /**
     * Each dependency is stored as given; none is checked for null here.
     */
    public FaviconColorClient(UrlDecisionStore colorCache,
                              SettingsAccessor settings,
                              ThemeHost host) {
        this.colorCache = colorCache;
        this.settings = settings;
        this.host = host;
    }

    @Override
    public void onPageFinished(BrowserWebView view, String url) {
        final String host = UrlUtils.getHost(url);
        extractAccentColor(view, host);
    }

    @Override
    public void onProgressChanged(BrowserWebView view, int progress) {
        // This fires on every progress step from 71 to 99, so it can run many times per load. The
        // pending marker set in extractAccentColor keeps that from sampling more than once per
        // host.
        if (progress > 70 && progress < 100) {
            String pageUrl = view.getUrl();
            final String host = UrlUtils.getHost(pageUrl);
            int color = colorCache.getDecision(host);
            // Known pages are never sampled and keep the colour handled in onPageStarted and
            // onLoadProgressChanged.
            boolean isKnown = PageHtml.isKnownPage(view.getContext(), pageUrl);
            if (color == 0 && !isKnown) {
                extractAccentColor(view, host);
            }
        }
    }

    /**
     * Extracts the dominant colour of the current web page and stores it for
     * both the tab and the given host (for later re-use).
     */
    public final void extractAccentColor(final BrowserWebView view, final String host) {
        // Any existing entry for the host, including the pending 0, ends the call here. A host is
        // sampled at most once per cache lifetime. Night mode turns sampling off entirely.
        if ((view == null) || host.isEmpty() || colorCache.decisions.containsKey(host)
                || settings.isNightModeEnabled()) {
            return;
        }

        // This marks the host as pending before the delayed task runs, so repeated calls in the
        // next 200 ms return at the containsKey check.
        colorCache.decisions.put(host, 0);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                int color = 0;
                if (view != null) {
                    // The sampled strip is the full screen width and 20 pixels high, drawn from
                    // the top of the content.
                    int colorSize = ViewUtils.getScreenWidth(view.getContext());
                    Bitmap bitmap = Bitmap.createBitmap(colorSize, 20, Bitmap.Config.ARGB_8888);
                    view.drawContent(new Canvas(bitmap));
                    // The strip is scaled down to at most 112*112 pixels (for a 1080x20 strip,
                    // ratio = sqrt(12544 / 21600) ≈ 0.762, giving 824x16) and quantised to 16
                    // colours; the scaled copy is recycled once its pixels are copied. The source
                    // bitmap is recycled after selection.
                    Palette palette = Palette.from(bitmap).resizeBitmapArea(112*112).maximumColorCount(16).generate();
                    // the most populated swatch is the dominant one; with no swatches it is null
                    Palette.Swatch dominantSwatch = palette.getDominantSwatch();
                    if (dominantSwatch != null) {
                        // Only the dominant swatch sets the colour. Opaque white is used when the
                        // quantiser produced no swatches.
                        color = dominantSwatch.getRgb();
                    } else {
                        color = 0xffffffff;
                    }
                    bitmap.recycle();
                }

                // This replaces the pending 0 with the final colour. A 0 result leaves the host
                // looking pending but still blocks another sampling.
                if (host != null && !host.isEmpty()) {
                    colorCache.decisions.put(host, color);
                }
                view.setAccentColor(color);
                if (view.isShown()) {
                    ((BrowserFragment) FaviconColorClient.this.host).applyThemeColor(color, true);
                }
            }
        }, 200);
    }

    @Override
    public void onLoadProgressChanged(final BrowserWebView view, int newProgress) {
        // Only act when the lowest flag bit is set.
        if ((view == null) || ((newProgress & 1) != 1)) {
            return;
        }

        String pageUrl = view.getUrl();
        boolean isKnownPage = PageHtml.isKnownPage(view.getContext(), pageUrl);
        // Known pages apply 0. Other pages apply only a cached non-zero colour, so an unsampled
        // host leaves the UI colour unchanged.
        int color = isKnownPage ? 0 : colorCache.getDecision(UrlUtils.getHost(pageUrl));
        if (isKnownPage || color != 0) {
            ((BrowserFragment) host).applyThemeColor(color, true);
        }
    }

    @Override
    public void onPageStarted(BrowserWebView view, String url, Bitmap icon) {
        boolean isKnown = PageHtml.isKnownPage(view.getContext(), url);
        // a) try to obtain stored color from host
        int color = colorCache.getDecision(UrlUtils.getHost(url));
        boolean isShown = view.isShown();

        // b) apply for tab view
        if (!isKnown) {
            if (color != 0) {
                view.setAccentColor(color);
            } else if (isShown) {
                // The default colour goes only to the UI when shown. The tab's accent is left as
                // it was until sampling finishes.
                color = ContextCompat.getColor(view.getContext(), R.color.default_theme_color);
            }

            // c) apply color for ui limiting only to current tab
            if (isShown) {
                ((BrowserFragment) host).applyThemeColor(color, true);
            }
        } else {
            // Known pages clear the tab's accent colour.
            view.setAccentColor(0);
        }
    }

    /** Marker for the UI that receives the theme colours. */
    public interface ThemeHost {
    }
}
