package app.browser.webclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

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
                    c.l.a.a quantizer;
                    ArrayList<c.l.a.c_2> targets = new ArrayList<>();
                    ArrayList<c.l.a.b_2.b_3> filters = new ArrayList<>();

                    if (bitmap == null || bitmap.isRecycled()) {
                        throw new IllegalArgumentException("Bitmap is not valid");
                    }
                    filters.add(c.l.a.b_2.a_4);
                    targets.add(c.l.a.c_2.d);
                    targets.add(c.l.a.c_2.e);
                    targets.add(c.l.a.c_2.f);
                    targets.add(c.l.a.c_2.g);
                    targets.add(c.l.a.c_2.h);
                    targets.add(c.l.a.c_2.i);

                    // -1 means no downscaling. It is replaced only when the strip exceeds 112*112
                    // pixels. For a 1080x20 strip, ratio = sqrt(12544 / 21600) ≈ 0.762, giving
                    // ceil(823.0) x ceil(15.2) = 824x16.
                    double scaleRatio = -1;
                    int originalWidth = bitmap.getWidth();
                    int originalHeight = bitmap.getHeight();
                    int requestedArea = 112*112;
                    if (originalWidth * originalHeight > requestedArea) {
                        scaleRatio = Math.sqrt(requestedArea / (double) (originalWidth * originalHeight));
                    }
                    Bitmap scaledBitmap;
                    if (scaleRatio <= 0) {
                        scaledBitmap = bitmap;
                    } else {
                        int scaledWidth = (int) Math.ceil(bitmap.getWidth() * scaleRatio);
                        int scaledHeight = (int) Math.ceil(bitmap.getHeight() * scaleRatio);
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                    }

                    int mWidth = scaledBitmap.getWidth();
                    int mHeight = scaledBitmap.getHeight();
                    int[] mPixels = new int[mWidth * mHeight];
                    c.l.a.b_2.b_3[] swatchFilters;
                    scaledBitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
                    if (filters.isEmpty()) {
                        swatchFilters = null;
                    } else {
                        swatchFilters = filters.toArray(new c.l.a.b_2.b_3[filters.size()]);
                    }
                    quantizer = new c.l.a.a(mPixels, 16, swatchFilters);
                    // The scaled copy is recycled once its pixels are copied. The source bitmap is
                    // recycled after selection.
                    if (scaledBitmap != bitmap) {
                        scaledBitmap.recycle();
                    }

                    // find swatches
                    final List<c.l.a.b_2.c_2> swatches = quantizer.c_4;
                    SparseBooleanArray mUsedColors = new SparseBooleanArray();
                    c.d.h_2 mSelectedSwatches = new c.d.a<>();
                    // the most populated swatch is the dominant one
                    c.l.a.b_2.c_2 dominantSwatch = null;
                    int maxPopulation = Integer.MIN_VALUE;
                    // A strict greater-than keeps the first swatch on ties. With no swatches,
                    // dominantSwatch stays null.
                    for (int i = 0, count = swatches.size(); i < count; i++) {
                        c.l.a.b_2.c_2 swatch = swatches.get(i);
                        if (swatch.e > maxPopulation) {
                            maxPopulation = swatch.e;
                            dominantSwatch = swatch;
                        }
                    }
                    // select the colour
                    for (int ti = 0, targetCount = targets.size(); ti < targetCount; ti++) {
                        final c.l.a.c_2 target = targets.get(ti);
                        // normalise the target's positive weights
                        float weightSum = 0;
                        // This rescales target.c in place so its positive entries sum to 1, e.g.
                        // 1, 2, 1 becomes 0.25, 0.5, 0.25. The targets are static fields, so later
                        // runs divide by a sum of about 1.
                        for (int wi = 0, weightCount = target.c.length; wi < weightCount; wi++) {
                            float weight = target.c[wi];
                            if (weight > 0) {
                                weightSum += weight;
                            }
                        }
                        if (weightSum != 0) {
                            for (int wi = 0, weightCount = target.c.length; wi < weightCount; wi++) {
                                if (target.c[wi] > 0) {
                                    target.c[wi] /= weightSum;
                                }
                            }
                        }
                        // find the best swatch of the swatches available
                        final int dominantPopulation = (dominantSwatch != null) ? dominantSwatch.e : 1;
                        c.l.a.b_2.c_2 maxScoreSwatch = null;
                        float maxScore = 0;
                        for (int hi = 0, swatchesCount = swatches.size(); hi < swatchesCount; hi++) {
                            final c.l.a.b_2.c_2 swatch = swatches.get(hi);
                            // inclusion check
                            float[] hsl = swatch.b();
                            // A swatch qualifies only if b()[1] lies within target.a[0]..a[2] and
                            // b()[2] within target.b[0]..b[2].
                            boolean isInclusive = hsl[1] >= target.a[0] && hsl[1] <= target.a[2]
                                    && hsl[2] >= target.b[0] && hsl[2] <= target.b[2];
                            if (!mUsedColors.get(swatch.d) && isInclusive) {
                                hsl = swatch.b();
                                float result;
                                // Each term is weight * closeness, where closeness is 1 minus the
                                // distance from the target's middle value. For example, weight
                                // 0.25, value 0.8, middle 1.0 gives 0.2. The third term weights e
                                // relative to the dominant swatch.
                                result = target.c[0] > 0
                                        ? target.c[0] * (1.0f - Math.abs(hsl[1] - target.a[1]))
                                        : 0;
                                result += target.c[1] > 0
                                        ? target.c[1] * (1.0f - Math.abs(hsl[2] - target.b[1]))
                                        : 0;
                                result += target.c[2] > 0
                                        ? target.c[2] * (swatch.e / (float) dominantPopulation)
                                        : 0;
                                if (maxScoreSwatch == null || result > maxScore) {
                                    maxScoreSwatch = swatch;
                                    maxScore = result;
                                }
                            }
                        }
                        if (maxScoreSwatch != null) {
                            // A swatch chosen by one target cannot be chosen by a later one.
                            // Targets are served in the order they were added.
                            mUsedColors.append(maxScoreSwatch.d, true);
                        }
                        mSelectedSwatches.put(target, maxScoreSwatch);
                    }
                    mUsedColors.clear();
                    if (dominantSwatch != null) {
                        // Only the dominant swatch sets the colour. Opaque white is used when the
                        // quantiser produced no swatches.
                        color = dominantSwatch.d;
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
                color = c.e.c.a.b(view.getContext(), R.color.default_theme_color);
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
