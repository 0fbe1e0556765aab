/*
 * Drives the whole browser screen under Robolectric. Each test launches the app through AppStart,
 * as Android would, with settings already marking the agreement accepted. It then acts on the
 * resulting MainFrameActivity through key chords, fragment results, clicks or web client
 * callbacks, and checks the BrowserFragment's tabs, loaded URLs and back stack. Static helpers,
 * also used by MenuTest, fetch the fragment, read the last URL the shadow WebView was asked to
 * load, send Ctrl shortcuts and poll for work that finishes later. Work posted to the main looper
 * only runs when a test idles it, so most steps end with an idle before their assertions.
 */
package app.browser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.browser.tab.BrowserWebView;
import app.di.AppComponent;
import app.net.PageHtml;
import app.scriptbridge.ScriptBridge;
import app.tabs.TabState;
import app.tabs.TabStore;
import app.tabs.model.UrlSource;
import app.ui.util.UiUtils;
import pridelin.blink.R;
import app.settings.store.SettingsAccessor;
import pridelin.blink.AppStart;
import pridelin.blink.BrowserApplication;
import pridelin.blink.MainFrameActivity;

/** The browser screen, started as Android starts the app, past the agreement. */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {
    /**
     * Settings the tests change before launching, so the activity they start reads those values.
     */
    SettingsAccessor settings;

    /**
     * Runs before each test, so every launch in the class opens straight on the browser.
     */
    @Before
    public void acceptAgreement() {
        settings = PageHtml.getSettings();
        // What AgreementFragment's button and an earlier visit leave in the settings.
        settings.setAgreementState(1);
        settings.setRecentUrl("https://example.org/");
    }

    /**
     * Casts without a check: the activity must be one started by AppStart.launch, which these
     * tests treat as a MainFrameActivity.
     */
    static BrowserFragment browser(Activity activity) {
        return ((MainFrameActivity) activity).getBrowserFragment();
    }

    /**
     * Gives the argument of the latest loadUrl call the Robolectric shadow recorded, that is, what
     * the app asked the WebView to load.
     */
    static String loaded(BrowserFragment browser) {
        return shadowOf(browser.getWebView()).getLastLoadedUrl();
    }

    /**
     * Polls at most 100 times, 50 ms apart (about 5 seconds), idling the main looper after each
     * sleep so results posted back to it get delivered. A condition already true returns at once
     * without idling. The final assert fails the test if the condition never turned true.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Sends a full press, down then up, with Ctrl held as a keyboard shortcut would. It then idles
     * so the tab or fragment changes the key posts are done before the caller asserts.
     */
    static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_CTRL_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewIntentLoadsItsUrlInATab() throws Exception {
        // A non-null URL starts the app as a view intent would; exactly one tab must open for it.
        BrowserFragment browser = browser(AppStart.launch("https://example.com/"));
        assertEquals(1, browser.getTabCount());
        assertEquals("https://example.com/", loaded(browser));
        // Every web client of the tab's chain set the page up: the app's JS bridges are in.
        assertTrue(shadowOf(browser.getWebView()).getJavascriptInterface("blink") instanceof BrowserFragment.JsInterface);
        assertTrue(shadowOf(browser.getWebView()).getJavascriptInterface("blink_gm") instanceof ScriptBridge);
    }

    @Test
    public void altLeftGoesBackInThePagesHistory() throws Exception {
        Activity activity = AppStart.launch("https://example.com/");
        BrowserWebView page = browser(activity).getWebView();
        // The page followed a link of its own.
        shadowOf(page).pushEntryToHistory("https://example.com/");
        shadowOf(page).pushEntryToHistory("https://example.com/next");
        // Only the key-down with Alt is sent, and the test asserts right after it with no idle, so
        // the step back must happen while the event is handled.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, KeyEvent.META_ALT_ON));
        assertEquals("https://example.com/", page.getUrl());
    }

    @Test
    public void typedTextIsSearchedWithTheEngineTemplate() throws Exception {
        // Null starts the app without a URL; the page its tab loads is kept as the baseline for
        // the blank-input check.
        Activity activity = AppStart.launch(null);
        BrowserFragment browser = browser(activity);
        String home = loaded(browser);
        Bundle input = new Bundle();
        // What the address editor (the search screen) answers: only spaces load nothing.
        input.putString("input", "  ");
        ((FragmentActivity) activity).getSupportFragmentManager().setFragmentResult("input", input);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home, loaded(browser));
        input.putString("input", "a b");
        ((FragmentActivity) activity).getSupportFragmentManager().setFragmentResult("input", input);
        shadowOf(Looper.getMainLooper()).idle();
        // The template is read from settings, so the check holds whichever engine is set.
        String template = settings.getSearchUrl();
        // The keyword takes the place of %@, or follows a template without one.
        String expected = template.contains("%@") ? template.replace("%@", "a%20b") : template + "a%20b";
        // Worked case: for a template ending in q=%@, the input "a b" loads ...q=a%20b. The space
        // is encoded as %20.
        assertEquals(expected, loaded(browser));
        // localhost with a port is an address, not a scheme
        input.putString("input", "localhost:8080/a");
        ((FragmentActivity) activity).getSupportFragmentManager().setFragmentResult("input", input);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:8080/a", loaded(browser));
    }

    @Test
    public void ctrlTOpensATabAndCtrlWClosesIt() throws Exception {
        Activity activity = AppStart.launch("https://example.com/");
        BrowserFragment browser = browser(activity);
        // Ctrl+T adds a tab and makes it current, so the count goes from 1 to 2 and the current
        // index becomes 1.
        key(activity, KeyEvent.KEYCODE_T);
        assertEquals(2, browser.getTabCount());
        assertEquals(1, browser.getCurrentIndex());
        // Ctrl+W closes the current, new tab, and the launch tab becomes current again with its
        // own URL.
        key(activity, KeyEvent.KEYCODE_W);
        assertEquals(1, browser.getTabCount());
        assertEquals("https://example.com/", browser.getCurrentTab().getUrl());
    }

    @Test
    public void tabPanelShowsTheOpenTabsClosesOneAndATapSwitchesToAnother() throws Exception {
        Activity activity = AppStart.launch("https://example.com/");
        BrowserFragment browser = browser(activity);
        key(activity, KeyEvent.KEYCODE_T);
        key(activity, KeyEvent.KEYCODE_T);
        // After two Ctrl+T presses the third tab is current; two more loads give it the pages the
        // comment below speaks of.
        browser.getCurrentTab().loadUrl("https://example.net/");
        browser.getCurrentTab().loadUrl("https://example.org/");
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the toolbar's tab manager image adds the child fragment tagged "tabs"; its view
        // must sit in the browser's overlay container.
        activity.findViewById(R.id.toolbar_tab_manager_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The current tab's third page has web view id 3, a number that View.generateViewId also hands out.
        assertEquals(browser.overlayContainer, browser.getChildFragmentManager().findFragmentByTag("tabs").getView().getParent());
        RecyclerView cards = activity.findViewById(R.id.dh);
        // One card for each of the three open tabs.
        assertEquals(3, cards.getAdapter().getItemCount());
        // Clicking the R.id.c_ view in the card at position 2 closes that tab. The panel stays
        // open on the same list, with one card fewer.
        cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.c_).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, browser.getTabCount());
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals(cards, activity.findViewById(R.id.dh));
        // Tapping the first card makes tab 0 current and closes the panel, so the list is no
        // longer found in the activity.
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, browser.getCurrentIndex());
        assertEquals(null, activity.findViewById(R.id.dh));
    }

    /** Two tabs, the second current, saved as the screen leaves them when it goes to the background. */
    static void saveTwoTabs() throws Exception {
        Activity first = AppStart.launch("https://example.com/");
        key(first, KeyEvent.KEYCODE_T);
        browser(first).getWebView().loadUrl("https://example.net/");
        // Pausing the activity is what makes the screen save its tabs. The test polls the store
        // below because the write may land after the pause returns.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
        TabStore store = ((AppComponent) BrowserApplication.component).tabStoreProvider.get();
        // A null list means nothing is saved yet; the save counts as done once both tabs are
        // stored.
        waitFor(() -> store.load().tabs != null && store.load().tabs.size() == 2);
    }

    @Test
    public void openTabsAreRestoredOnTheNextLaunch() throws Exception {
        // Set before saveTwoTabs, so both launches in this test read scale type 1. Under it the
        // next launch is expected to bring the tabs back by itself.
        settings.setScaleType(1);
        saveTwoTabs();

        BrowserFragment again = browser(AppStart.launch(null));
        waitFor(() -> again.getTabCount() == 2);
        assertEquals("https://example.com/", again.getTabs().get(0).getUrl());
        assertEquals(1, again.getCurrentIndex());
        // The saved current tab keeps its index and is the one loaded, while the first tab keeps
        // its own URL.
        assertEquals("https://example.net/", loaded(again));
    }

    @Test
    public void askModeRestoresTheTabsOnlyFromItsSnackbar() throws Exception {
        // Under scale type 2 the launch is expected to keep a single tab and offer the saved ones
        // only through the action view R.id.fm.
        settings.setScaleType(2);
        saveTwoTabs();

        Activity activity = AppStart.launch(null);
        BrowserFragment browser = browser(activity);
        waitFor(() -> browser.getTabCount() == 1);
        TextView action = activity.findViewById(R.id.fm);
        // Compared in upper case, so the check holds whether or not the caption is shown
        // capitalised.
        assertEquals(activity.getString(android.R.string.ok).toUpperCase(), action.getText().toString().toUpperCase());
        action.performClick();
        // As a restore at start leaves them: the saved tabs in place of the start's home tab.
        waitFor(() -> browser.getTabCount() != 1);
        assertEquals(2, browser.getTabCount());
        assertEquals("https://example.com/", browser.getTabs().get(0).getUrl());
        assertEquals(1, browser.getCurrentIndex());
        assertEquals("https://example.net/", loaded(browser));

        // Started from a link, its tab stays before the saved ones.
        Activity linked = AppStart.launch("https://example.org/a");
        BrowserFragment withLink = browser(linked);
        waitFor(() -> withLink.getTabCount() == 1);
        linked.findViewById(R.id.fm).performClick();
        // Worked count: one linked tab plus two saved tabs makes 3. The saved current tab moves
        // from index 1 to index 2 and stays current.
        waitFor(() -> withLink.getTabCount() == 3);
        assertEquals("https://example.org/a", withLink.getTabs().get(0).getUrl());
        assertEquals(2, withLink.getCurrentIndex());
    }

    @Test
    public void aFinishedPageLoadWritesOneHistoryRow() throws Exception {
        BrowserFragment browser = browser(AppStart.launch("https://example.com/"));
        BrowserWebView page = browser.getWebView();
        // The title callback is what the app answers with a history write. That write may land
        // later, hence the poll below.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Example Domain");
        AppComponent component = (AppComponent) BrowserApplication.component;
        waitFor(() -> component.historyRepositoryProvider.get().getRecent(10).size() == 1);
        assertEquals("https://example.com/", component.historyRepositoryProvider.get().getRecent(10).get(0).url);
    }

    /** Back closes the screen on top of the browser, not a step of the hidden tab's history. */
    @Test
    public void backClosesTheScreenOnTopOfABrowserWithHistory() throws Exception {
        Activity activity = AppStart.launch("https://example.com/");
        BrowserFragment browser = browser(activity);
        shadowOf(browser.getWebView()).pushEntryToHistory("https://example.com/");
        shadowOf(browser.getWebView()).pushEntryToHistory("https://example.com/next");
        // The library (Ctrl+H) hides the browser; the address editor (Ctrl+L) covers it.
        for (int keyCode : new int[] {KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_L}) {
            key(activity, keyCode);
            // Each shortcut pushes exactly one entry on the browser's parent back stack.
            assertEquals(1, browser.getParentFragmentManager().getBackStackEntryCount());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            // Back popped that entry rather than stepping the page back: the stack is empty, the
            // browser is visible and the page is still at /next.
            assertEquals(0, browser.getParentFragmentManager().getBackStackEntryCount());
            assertTrue(browser.isVisible());
            assertEquals("https://example.com/next", browser.getWebView().getUrl());
        }
    }

    /** A page that starts loading gives the toolbar its colour (#455A64 until sampled): the address turns light on it. */
    @Test
    public void addressStaysReadableOnADarkPageColour() throws Exception {
        BrowserFragment browser = browser(AppStart.launch("https://example.com/"));
        BrowserWebView page = browser.getWebView();
        // The app's own client is called directly, as the engine would call it at the start of a
        // load.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://example.com/", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The toolbar background is a ColorDrawable whose colour must test dark, while the address
        // text colour must test light.
        assertFalse(UiUtils.isLightColor(((ColorDrawable) browser.toolBarView.getBackground()).getColor()));
        assertTrue(UiUtils.isLightColor(browser.addressView.getCurrentTextColor()));
    }

    /** An internal blink: URL (here one the library answers with) opens the local page it names (UrlResolver). */
    @Test
    public void blinkUrlOpensTheLocalPageItNames() throws Exception {
        Activity activity = AppStart.launch("https://example.com/");
        Bundle result = new Bundle();
        // The library's answer carries two parallel arrays, the URLs and where to open each; here
        // there is one URL with where 0.
        result.putStringArray("urls", new String[] {"blink://history"});
        result.putIntArray("wheres", new int[] {0});
        ((FragmentActivity) activity).getSupportFragmentManager().setFragmentResult("result", result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file://" + activity.getFilesDir() + "/history.html", loaded(browser(activity)));
    }
}
