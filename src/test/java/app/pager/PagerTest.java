package app.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.browser.tab.BrowserWebView;
import app.browser2.BrowserFragment;
import app.net.PageHtml;
import app.tabs.model.WebTab;
import pridelin.blink.AppStart;
import pridelin.blink.MainFrameActivity;

/**
 * The browser screen's pager, from the app's start. There is no GL here, so the render thread never
 * runs: what shows is where the pager stands and what the pages draw into its rects.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {
    BrowserFragment browser;
    EdgeGesturePager pager;
    WebTab tab;

    @Before
    public void openTwoPages() throws Exception {
        PageHtml.getSettings().setAgreementState(1);
        PageHtml.getSettings().setRecentUrl("https://example.org/");
        browser = ((MainFrameActivity) AppStart.launch("https://example.com/")).getBrowserFragment();
        pager = browser.pager;
        tab = (WebTab) browser.getCurrentTab();
        // A link that opens in a new page of the same tab.
        tab.openNewTab("https://example.net/");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerHoldsTheTabsPageAndTheSwitcherKeepsIt() {
        assertSame(tab, pager.getHost());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pager.getItemWidth(), pager.getCurrentScrollX());
        BrowserWebView page = tab.getCurrentPage();
        assertEquals("https://example.net/", shadowOf(page).getLastLoadedUrl());
        assertTrue(tab.pages.get(0).webView.paused);

        // Tab-switcher mode: a drag from the right edge (in the band at two thirds of the height)
        // goes to the pager's gesture detector; it starts the cards' animation, drawn on every
        // vsync, and leaves the tab's page alone.
        pager.setMode(1);
        long now = SystemClock.uptimeMillis();
        int x = pager.getWidth() - 10;
        int y = pager.exclusionRects.get(0).centerY();
        assertTrue(pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, x - 200, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pager.surface.isDrawingPaused());
        pager.setMode(0);
        assertSame(page, tab.getCurrentPage());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pager.getItemWidth(), pager.getCurrentScrollX());
    }

    @Test
    public void pageDrawsIntoItsRectUntilItIsDropped() {
        PageAdapter.ItemRenderer renderer = (PageAdapter.ItemRenderer) tab.instantiateItem(pager, 1);
        int rect = pager.surface.getUnusedRect();
        // What the pager's layout does for a page entering its window.
        pager.bindRect(renderer, 1, rect);
        RenderTarget target = pager.surface.renderThread.rects.get(rect);
        assertEquals(-1, target.textureId);
        tab.getCurrentPage().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(1, target.textureId);

        // Going back to the first page and loading elsewhere drops the second page and its rect.
        tab.removeTabsAfter(0);
        assertEquals(-1, target.activeTexture);
        assertEquals(-1, renderer.getItemIndex(1));
        assertEquals(rect, pager.surface.getUnusedRect());
        assertFalse(pager.surface.hasRenderThread());
    }
}
