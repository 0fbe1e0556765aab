/*
 * Exercises the address bar's search overlay against a local suggestion server shared by the whole
 * class. Before each test, setUp points every named engine's suggestion URL at that server, so
 * whichever engine the settings choose, the suggestions come from it. Each test launches the
 * browser, opens the overlay with the address-bar command and types or enters text. It then reads
 * either the overlay's rows, flattened by rows into '<type> <url or title>' strings, or the last
 * URL the web view loaded.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.browser2.BrowserFragment;
import app.net.PageHtml;
import app.search.ui.ResultFragment;
import app.search.ui.SearchFragment;
import app.search2.SearchSuggestion;
import app.settings.store.SettingsAccessor;
import app.settings.store.WebFlags;
import app.tabs.model.UrlSource;
import pridelin.blink.AppStart;
import pridelin.blink.MainFrameActivity;
import suggest.SuggestServer;

/** The address bar's search overlay, its suggestions, the engines and the URL editor. */
@RunWith(RobolectricTestRunner.class)
public class SearchOverlayTest {
    static SuggestServer server;
    SettingsAccessor settings;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port; these three phrases are all the server can suggest, and the
        // non-ASCII one serves the per-engine format test.
        server = new SuggestServer(0, Arrays.asList("weather", "weather tomorrow", "天气预报")).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        settings = PageHtml.getSettings();
        // What the agreement and an earlier visit leave in the settings.
        settings.setAgreementState(1);
        settings.setRecentUrl("https://example.org/");
        // Redirects each of these engines' suggestion requests to the local server.
        for (String name : new String[] {"google", "baidu", "bing", "so360"}) {
            settings.setSuggestServerUrl(name, server.baseUrl());
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 100 rounds of a 50 ms sleep and a main-looper idle, then asserts the
        // condition.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static BrowserFragment browser(String url) throws Exception {
        return ((MainFrameActivity) AppStart.launch(url)).getBrowserFragment();
    }

    static String loaded(BrowserFragment browser) {
        return shadowOf(browser.getWebView()).getLastLoadedUrl();
    }

    /** The address bar's command (Ctrl+L) opens the overlay. */
    static SearchFragment openOverlay(BrowserFragment browser) {
        // Command 4 adds the overlay to the browser's parent fragment manager under the tag
        // "search", and the idle runs that transaction.
        browser.runCommand(4);
        shadowOf(Looper.getMainLooper()).idle();
        return (SearchFragment) browser.getParentFragmentManager().findFragmentByTag("search");
    }

    static void enter(SearchFragment overlay, String text) {
        overlay.inputField.setText(text);
        // Only a key-up of Enter is sent; the idle then lets the resulting load run.
        overlay.inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows(List<SearchSuggestion> items) {
        List<String> rows = new ArrayList<>();
        for (SearchSuggestion item : items) {
            // A row shows its url when it has one and its title otherwise, so an engine suggestion
            // reads as '16 weather'.
            rows.add(item.type + " " + (item.url != null ? item.url : item.title));
        }
        return rows;
    }

    @Test
    public void typingSuggestsTypedHistoryWebsitesAndTheEngineAndLoadsTheChoice() throws Exception {
        PageHtml.getBookmarkStore().updateTitle("https://example.com/weather-report", "Report");
        // The first address's host begins with the typed text and becomes the typed row; the
        // second address only contains it and stays a history row.
        PageHtml.getBookmarkStore().updateTitle("https://weather.example/today", "weather");
        BrowserFragment browser = browser(null);
        SearchFragment overlay = openOverlay(browser);
        overlay.inputField.setText("wea");
        waitFor(() -> overlay.historyItems.size() == 5);
        // Typed (the address begins with it), history, the site, then the engine's (Google's);
        // the history row of the typed address is dropped as a repeat.
        assertEquals(Arrays.asList("1 https://weather.example/today", "2 https://example.com/weather-report",
                "8 https://weather.example/", "16 weather", "16 weather tomorrow"), rows(overlay.historyItems));
        // Index 4 is the last row, the engine's 'weather tomorrow', which loads as a Google search
        // with the space encoded as %20.
        overlay.openHistoryItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.google.com/search?q=weather%20tomorrow", loaded(browser));
    }

    @Test
    public void theClearButtonFollowsTheTextWithoutBackgroundWork() throws Exception {
        BrowserFragment browser = browser("https://example.com/");
        // Background work waits: the view work of the typed text must not run there.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(new ArrayList<Runnable>()::add));
        // Everything below runs with the I/O scheduler queuing its tasks in a list that nothing
        // runs, so the clear button's changes can only come from work done on this thread.
        try {
            SearchFragment overlay = openOverlay(browser);
            // Opened on a loaded page, the overlay shows the clear button at once.
            assertEquals(View.VISIBLE, overlay.clearButton.getVisibility());
            overlay.inputField.setText("");
            assertEquals(View.GONE, overlay.clearButton.getVisibility());
        } finally {
            // Restores the default schedulers for the tests that follow.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void aTabHitSwitchesToTheTab() throws Exception {
        BrowserFragment browser = browser("https://weather.example/");
        // Adds a second tab on another address, while the weather page stays at index 0.
        browser.addTab(new UrlSource("https://example.com/"), 1, true);
        SearchFragment overlay = openOverlay(browser);
        overlay.inputField.setText("weather");
        waitFor(() -> !overlay.historyItems.isEmpty());
        // The open weather tab is offered first, as a type 4 row with its address.
        assertEquals("4 https://weather.example/", rows(overlay.historyItems).get(0));
        overlay.openHistoryItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening that row makes index 0 the current tab.
        assertEquals(0, browser.getCurrentIndex());
    }

    @Test
    public void eachEnginesSuggestionFormatIsParsed() throws Exception {
        BrowserFragment browser = browser(null);
        // Google, Baidu (GB2312 JSONP), Bing, 360: the overlay asks the engine chosen in settings.
        for (int engine : new int[] {-1, -2, -3, -5}) {
            // Each round picks one engine by id and opens an overlay, which asks the local server
            // in that engine's format.
            settings.setEngineId(engine);
            SearchFragment overlay = openOverlay(browser);
            // Only the phrase that begins with the query comes back, decoded to the same text from
            // every engine's format.
            assertEquals(Arrays.asList("16 天气预报"), rows(overlay.sourceProvider.getSuggestions("天气")));
            // Closes the overlay before the next engine's round.
            overlay.goBack();
        }
    }

    @Test
    public void theEngineDecidesTheAddressBarSearchAndTheQueryComesBack() throws Exception {
        BrowserFragment browser = browser(null);
        settings.setEngineId(-3);
        // Engine -3 (Bing) decides the URL that entering plain text loads.
        enter(openOverlay(browser), "cats");
        assertEquals("https://www.bing.com/search?q=cats", loaded(browser));
        // The results page gives its query back to the field.
        assertEquals("cats", openOverlay(browser).inputField.getText().toString());
        settings.setEngineId(-5);
        // The flags are read, one is set, and the whole set is written back; with -5 (360) the
        // entered text then loads its search.
        WebFlags flags = settings.getWebFlags();
        flags.setFlag(2048, true);
        settings.setWebFlags(flags);
        enter(openOverlay(browser), "dogs");
        assertEquals("https://www.so.com/s?q=dogs", loaded(browser));
    }

    @Test
    public void theUrlEditorEditsAndLoadsTheAddress() throws Exception {
        BrowserFragment browser = browser("https://example.com/");
        SearchFragment overlay = openOverlay(browser);
        overlay.maximiseButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ResultFragment editor = (ResultFragment) browser.getParentFragmentManager().findFragmentById(pridelin.blink.R.id.fragment_container);
        // The editor starts with the current page's address.
        assertEquals("https://example.com/", editor.urlField.getText().toString());
        editor.urlField.setText("https://example.com/a");
        // Selects characters 8 to 11; after the return, only the start, 8, is checked.
        editor.urlField.setSelection(8, 11);
        // Back keeps the edit and its selection in the overlay.
        editor.reply(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/a", overlay.inputField.getText().toString());
        assertEquals(8, overlay.inputField.getSelectionStart());
        overlay.maximiseButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ResultFragment) browser.getParentFragmentManager().findFragmentById(pridelin.blink.R.id.fragment_container)).reply(true);
        shadowOf(Looper.getMainLooper()).idle();
        // reply(true) loads the edited address in the page.
        assertEquals("https://example.com/a", loaded(browser));
    }
}
