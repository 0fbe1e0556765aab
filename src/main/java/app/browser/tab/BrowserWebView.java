/*
 * A WebView subclass that adds per-tab request headers, a forward-navigation budget and a way to
 * send its drawing to a pager renderer. loadUrl builds its headers from three sources: the bit
 * flags, a referer that is used once, and an Accept-Language string built by
 * setAcceptLanguageLocales. goBack and goForward adjust navBudget, and canGoForward reports false
 * once that budget reaches zero. When allowDraw is set and a listener is present, draw hands the
 * canvas to the renderer that the listener points to; otherwise it draws itself. saveState and
 * restoreState carry the accent color in the state bundle under "COLOR".
 */
package app.browser.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import app.tabs.model.WebTab;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.pager.PageAdapter;
import app.pager.RecordSurfaceView;

public class BrowserWebView extends WebView {

    /**
     * Must be a PageAdapter.ItemRenderer.RenderHandler, because draw casts it to that type;
     * destroy clears it.
     */
    public WebTab.WebTabListener drawListener;
    public boolean allowDraw;
    public String acceptLanguage = null;
    /**
     * Header bits read by loadUrl: 1 adds DNT, 2 adds Save-Data, 4 adds Sec-GPC, and 8 sends
     * X-Requested-With and X-Wap-Profile with empty values.
     */
    public int flags = 0;
    public int position;
    /**
     * Counts the forward steps still allowed. goForward takes one and goBack gives one back;
     * MAX_VALUE means no limit.
     */
    public int navBudget = Integer.MAX_VALUE;
    /**
     * Used by only the next loadUrl that sends headers, which then sets it back to null.
     */
    public String referer = null;
    public int accentColor = 0;
    public int tabId = 0;
    /**
     * Set when a horizontal scroll is clamped. Each ACTION_DOWN resets it to whether the view has
     * no URL.
     */
    public boolean overScrolled = false;
    public boolean paused = true;

    public BrowserWebView(Context context) {
        super(context);
    }


    public void clearFlags(int flags) {
        this.flags = this.flags & ~flags;
    }

    public void addFlags(int flags) {
        this.flags = this.flags | flags;
    }

    /**
     * Paints the page through WebView's own draw, skipping the redirection in the override below.
     */
    public void drawContent(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean canGoForward() {
        // With a budget of 0 this returns false even when forward history exists.
        return this.navBudget > 0 && super.canGoForward();
    }

    @Override
    public void destroy() {
        // With the listener cleared, any later draw takes the plain path instead of casting a
        // stale renderer.
        this.drawListener = null;
        super.destroy();
    }

    @Override
    public void draw(Canvas canvas) {
        // A local copy keeps the null check and the cast working on the same object.
        WebTab.WebTabListener drawListener = this.drawListener;
        if (drawListener != null && this.allowDraw) {
            // Drawing is handed to the pager's renderer instead of the screen
            int position = this.position;
            PageAdapter.ItemRenderer.RenderHandler handler = (PageAdapter.ItemRenderer.RenderHandler) drawListener;
            PageAdapter.ItemRenderer renderer = handler.owner;
            boolean busy = renderer.rendering;
            RecordSurfaceView.EventToken token = renderer.bufferSource;
            // If the renderer is busy or has no buffer token, nothing is drawn for this frame.
            if (!busy && token != null)
                renderer.renderToBuffer(this, canvas, token, position);
        } else {
            // The plain path clips the canvas to a 10 by 10 pixel area at the origin, so only that
            // corner is painted.
            canvas.clipRect(0, 0, 10, 10);
            super.draw(canvas);
        }
    }

    public int getAccentColor() {
        return accentColor;
    }

    public WebTab.WebTabListener getDrawListener() { return drawListener; }

    public int getFlags() {
        return flags;
    }

    public int getTabId() {
        return tabId;
    }

    @Override
    public void goBack() {
        // The budget is raised only when a back step exists and it is below MAX_VALUE, so it
        // cannot overflow.
        if (this.navBudget < Integer.MAX_VALUE && canGoBack())
            this.navBudget++;
        super.goBack();
    }

    @Override
    public void goForward() {
        // canGoForward already requires a budget above 0, so this never drops it below zero: a
        // budget of 1 becomes 0, and the next canGoForward returns false.
        if (canGoForward())
            this.navBudget--;
        super.goForward();
    }

    @Override
    public void loadUrl(String url) {
        // With no flags, no referer and no language, no headers are needed, so the plain load is
        // used.
        if (this.flags == 0 && this.referer == null && this.acceptLanguage == null) {
            super.loadUrl(url);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        if ((this.flags & 1) == 1) {
            headers.put("DNT", "1");
        }
        if ((this.flags & 2) == 2) {
            headers.put("Save-Data", "on");
        }
        if ((this.flags & 4) == 4) {
            headers.put("Sec-GPC", "1");
        }
        if (this.referer != null) {
            headers.put("Referer", this.referer);
            referer = null;
        }
        if ((this.flags & 8) == 8) {
            headers.put("X-Requested-With", "");
            headers.put("X-Wap-Profile", "");
        }
        if (this.acceptLanguage != null)
            headers.put("Accept-Language", this.acceptLanguage);
        super.loadUrl(url, headers);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (clampedX && getParent() != null) {
            overScrolled = true;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            overScrolled = getUrl() == null;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        setAccentColor(inState.getInt("COLOR", accentColor));
        return super.restoreState(inState);
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        WebBackForwardList forwardList = super.saveState(outState);
        if (forwardList != null)
            outState.putInt("COLOR", getAccentColor());
        return forwardList;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    private static final float Q_DEFAULT = 1.0F;
    private static final float Q_DECREMENT = 0.1F;
    private static final float Q_MIN = 0.1F;

    /**
     * Builds a q-weighted list and adds a bare base language after each regional tag. For example,
     * "fr-FR,de" becomes "fr-FR,de,en-US" and then "fr-FR,fr;q=0.9,de;q=0.8,en-US;q=0.7,en;q=0.6".
     * An empty input clears the header. Entries that are empty or repeated are skipped. q goes
     * down by 0.1 for each entry and never falls below 0.1.
     */
    public void setAcceptLanguageLocales(final String locales) {
        if (TextUtils.isEmpty(locales)) {
            this.acceptLanguage = null;
            return;
        }

        // en-US is added as a last fallback unless the text already contains it.
        String finalLocales = locales.contains("en-US") ?
                locales :
                locales + ",en-US";

        String[] langs = finalLocales.split(",");
        StringBuilder sb = new StringBuilder();
        float q = Q_DEFAULT;
        Set<String> seen = new HashSet<>();

        for (int i = 0; i < langs.length; i++) {
            String lang = langs[i];

            if (lang == null || lang.isEmpty() || seen.contains(lang))
                continue;

            seen.add(lang);

            q = Math.max(Q_MIN, q - Q_DECREMENT);

            sb.append(',').append(lang);

            int dashIndex = lang.indexOf('-');
            String base = dashIndex > 0 ? lang.substring(0, dashIndex) : lang;

            if (!lang.equals(base) && !seen.contains(base)) {
                seen.add(base);
                // For the first entry, the base follows the tag with no weight, so the tag keeps
                // the default weight and the q written below applies to the base.
                if (i == 0)
                    sb.append(',').append(base);
                else {
                    sb.append(";q=").append(String.format(Locale.ROOT, "%.1f", q)).append(',').append(base);
                    q = Math.max(Q_MIN, q - Q_DECREMENT);
                }
            }

            // Closes the current entry with its weight, which is the base's weight if a base was
            // just added.
            sb.append(";q=").append(String.format(Locale.ROOT, "%.1f", q));


        }

        // If nothing was added, the previous acceptLanguage is kept.
        if (sb.length() > 0) {
            // Remove leading comma
            sb.deleteCharAt(0);
            this.acceptLanguage = sb.toString();
        }
    }

    public void setAllowDraw(boolean allowDraw) {
        this.allowDraw = allowDraw;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setReferer(String referer) {
        // Only http and https URLs are kept as referer; any other value clears it.
        if (!URLUtil.isNetworkUrl(referer))
            this.referer = null;
        else
            this.referer = referer;
    }

    public void setTabId(int id) {
        this.tabId = id;
    }

    /** The request-header flags (see loadUrl) under the names the page settings use. */
    public void enableFeature(int flag) {
        addFlags(flag);
    }

    public void disableFeature(int flag) {
        clearFlags(flag);
    }
}
