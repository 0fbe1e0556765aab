/*
 * Launches the app under Robolectric, taps past the agree and start screens, and gives a
 * BrowserWebView a WebViewClientBridge built from the browser's tab history, then opens the
 * ad-block menu with browser menu item 23. Each test changes rules through a screen that a menu
 * row opens, custom rules through FilterListFragment and subscriptions through ScriptListFragment,
 * and checks the outcome by passing requests to the client's shouldInterceptRequest through
 * intercept and blocked. load reports only a page start, while finish runs a page to its end and
 * returns the last script it was given. The subscription tests serve their lists from a local
 * HttpServer on a free port.
 */
package adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.browser.tab.BrowserWebView;
import app.browser2.BrowserFragment;
import app.config.CacheEntry;
import app.dialog.DialogBuilder;
import app.download.ui.FilterListFragment;
import app.download.ui.MenuFragment;
import app.download.ui.ScriptListFragment;
import app.filter.FilterController;
import app.history.HistoryStore;
import app.webview.client.WebViewClientBridge;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import pridelin.blink.AppStart;
import pridelin.blink.R;

/**
 * Ad blocking in the running app: edits made through the ad-block screens (opened from the browser
 * menu, item 23), and what the tab's web client chain answers for a page's requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {
    /**
     * Set by start before every test; JUnit builds a new instance per test, so nothing carries
     * over between tests through these fields.
     */
    private FragmentManager fragments;
    private BrowserFragment browser;
    private BrowserWebView page;
    private WebViewClientBridge client;
    private MenuFragment menu;

    @Before
    public void start() throws Exception {
        // The app's background work (engine reload, rule edits, downloads) runs at once, and the
        // request sniffer's own fetches go to a closed local port instead of the network.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        FragmentActivity activity = (FragmentActivity) AppStart.launch(null);
        fragments = activity.getSupportFragmentManager();
        tap(R.id.ei); // agree
        tap(R.id.startup_start);
        // Found by its tag once the start tap has shown it; the tab history and blockerSession
        // used below come from it.
        browser = (BrowserFragment) fragments.findFragmentByTag(BrowserFragment.TAG);
        // A page of a tab: its client is the tab's listener chain, wired as TabViewHolder does.
        page = new BrowserWebView(activity);
        client = new WebViewClientBridge(browser.tabManager.history, null);
        page.setWebViewClient(client);
        // Makes example.com the page later requests come from; the third-party, domain and
        // site-exemption tests count on it as the starting page.
        load("https://example.com/");
        browser.onMenuItemSelected(23);
        // Lets the menu fragment's transaction run, so the lookup by tag finds it.
        idle();
        menu = (MenuFragment) fragments.findFragmentByTag("MenuFragment");
    }

    @After
    public void reset() {
        // Puts the default schedulers back, so the trampoline doesn't reach other test classes.
        RxJavaPlugins.reset();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static void idle() {
        // Runs every main-looper task due now, such as pending fragment transactions and the
        // results of a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        // Looks the view up in whatever fragment fills the container at that moment.
        fragments.findFragmentById(R.id.fragment_container).requireView().findViewById(id).performClick();
        idle();
    }

    private void load(String url) {
        // Only reports a page start to the client, loading nothing into the view; the requests
        // intercepted later are judged against this URL, as the third-party and domain tests show.
        client.onPageStarted(page, url, null);
    }

    /** Loads url to its end as the tab does; the last script the page was told to run. */
    private String finish(String url) {
        // loadUrl gives the shadow its URL and the two client calls run the page's start and end;
        // the result is null when nothing was evaluated, as the switched-off test expects.
        page.loadUrl(url);
        load(url);
        client.onPageFinished(page, url);
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    /** The description of the ad-block menu's row with this id. */
    private String menuRow(int id) {
        for (int i = 0; i < menu.menuAdapter.getItemCount(); i++) {
            if (menu.menuAdapter.getItem(i).itemId == id) {
                return menu.menuAdapter.getItem(i).description;
            }
        }
        // null when no row has that id, which then fails the assertEquals that compares it.
        return null;
    }

    /** Taps the ad-block menu's row with this id; 3 opens the custom rules, 4 the filter lists. */
    private Fragment tapMenuRow(int id) {
        for (int i = 0; i < menu.menuAdapter.getItemCount(); i++) {
            if (menu.menuAdapter.getItem(i).itemId == id) {
                // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so
                // the row is scrolled into view and a frame is waited for first. The loop doesn't
                // stop at a match, so every row with the id gets clicked.
                menu.recyclerView.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame lays the row out
                menu.recyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        idle();
        // The fragment the click opened, which callers cast to the screen they expect.
        return fragments.findFragmentById(R.id.fragment_container);
    }

    /** What the tab's chain answers for a sub-resource request of the loaded page. */
    private WebResourceResponse intercept(String url) {
        return intercept(url, false);
    }

    private WebResourceResponse intercept(String url, boolean mainFrame) {
        // A bare GET with no headers or gesture and not a redirect; only its URL and main-frame
        // flag vary.
        return client.shouldInterceptRequest(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
    }

    private boolean blocked(String url) {
        WebResourceResponse response = intercept(url);
        // Any other answer fails here, so requests that get a real body, like blocked images or
        // the block page, go through intercept instead.
        assertTrue(response == null || response == FilterController.EMPTY_RESPONSE);
        return response != null;
    }

    private static String text(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.getData().transferTo(out);
        return out.toString("UTF-8");
    }

    @Test
    public void customRuleBlocksItsHostOnly() throws Exception {
        FilterListFragment rules = (FilterListFragment) tapMenuRow(3);
        // The second line doesn't parse as a rule, so one filter is kept and only the good line
        // reaches the file.
        rules.addFilters("||ads.example^\nnot a rule$bogus", 0);
        assertEquals(1, rules.filters.size());
        assertTrue(Files.readAllLines(Paths.get(rules.filtersFilePath)).contains("||ads.example^"));
        assertTrue(blocked("https://ads.example/x.js"));
        // || anchors at the domain, so a subdomain of ads.example is blocked too.
        assertTrue(blocked("https://cdn.ads.example/x.js"));
        assertFalse(blocked("https://example.com/a.js"));
        // Two of the three requests were blocked, and the session counts 2.
        assertEquals(2, browser.blockerSession.requestCount);
        // A blocked image gets the blank GIF.
        WebResourceResponse image = intercept("https://ads.example/banner.png?w=1");
        assertEquals("image/gif", image.getMimeType());
        assertTrue(text(image).startsWith("GIF89a"));
        // A blocked page gets the block page, whose link opens it anyway.
        load("https://ads.example/");
        // A main-frame request to the blocked host gets the HTML block page, whose link carries
        // the page URL percent-encoded.
        assertTrue(text(intercept("https://ads.example/", true)).contains("href=\"blink://blocker?jump=https%3A%2F%2Fads.example%2F\""));

        rules.removeFilter(0);
        // Removing the rule rewrites the file and lifts the block at once.
        assertFalse(Files.readAllLines(Paths.get(rules.filtersFilePath)).contains("||ads.example^"));
        assertFalse(blocked("https://ads.example/x.js"));
    }

    @Test
    public void builtInRulesShowTheirCountAndSize() {
        // assets/common.txt: five rules in 212 bytes, loaded at the app's start.
        assertEquals("5 rules", menuRow(5));
        // 212 bytes still reads as 1.0 KB.
        assertEquals("Size: 1.0 KB", menuRow(6));
        assertTrue(blocked("https://doubleclick.net/x.js"));
    }

    @Test
    public void exceptionRuleLetsRequestThrough() {
        ((FilterListFragment) tapMenuRow(3)).addFilters("@@||ads.example/ok/\n||ads.example^", 0);
        // The @@ exception wins for the /ok/ path even though the block rule matches it too.
        assertFalse(blocked("https://ads.example/ok/x.js"));
        assertTrue(blocked("https://ads.example/x.js"));
    }

    @Test
    public void ruleOptionsLimitWhereItApplies() {
        ((FilterListFragment) tapMenuRow(3)).addFilters("||t.example^$script,third-party", 0);
        assertTrue(blocked("https://t.example/a.js"));
        // $script limits the rule to scripts, so the stylesheet passes.
        assertFalse(blocked("https://t.example/a.css"));
        load("https://t.example/");
        // With t.example as the page, its own script is first-party and $third-party lets it
        // through.
        assertFalse(blocked("https://t.example/a.js"));
    }

    @Test
    public void ruleExcludingADomainAppliesOnOtherPages() {
        ((FilterListFragment) tapMenuRow(3)).addFilters("||t.example^$domain=~example.com", 0);
        // The page is still example.com from start, which ~example.com excludes.
        assertFalse(blocked("https://t.example/a.js"));
        load("https://news.example.org/");
        // news.example.org isn't example.com, so the rule applies there.
        assertTrue(blocked("https://t.example/a.js"));
    }

    @Test
    public void subscriptionsFromLocalServerAddTheirRulesUntilDeleted() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The first character of the path names the list: /a.txt serves List a with the rule
            // ||a.example^.
            String name = exchange.getRequestURI().getPath().substring(1, 2);
            byte[] list = ("[Adblock Plus 2.0]\n! Title: List " + name + "\n||" + name + ".example^\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        server.start();
        try {
            ScriptListFragment lists = (ScriptListFragment) tapMenuRow(4);
            // Add each by URL (the dialog's OK), check it, then import (download) the checked lists.
            int first = lists.mItems.size();
            for (String name : new String[] {"a", "b"}) {
                DialogBuilder.Result typed = new DialogBuilder.Result();
                typed.edits = new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + ".txt"};
                lists.applyUrlInput(null, true, -1, typed);
                lists.toggleItemChecked(lists.mItems.size() - 1);
            }
            lists.importSelected();
            // The download runs on the trampoline, and idle lets its main-thread results land
            // before the title, read from the list's Title line, is checked.
            idle();
            assertEquals("List a", lists.mItems.get(first).title);
            assertTrue(blocked("https://a.example/t.js"));
            assertTrue(blocked("https://b.example/t.js"));

            // Delete one and leave the screen: reopened, only the other stays, and blocks.
            lists.deleteItem(first);
            fragments.popBackStackImmediate();
            lists = (ScriptListFragment) tapMenuRow(4);
            // After deleting a, list b moves up to index first and is the only added row left.
            assertEquals(first + 1, lists.mItems.size());
            assertEquals("List b", lists.mItems.get(first).title);
            assertFalse(blocked("https://a.example/t.js"));
            assertTrue(blocked("https://b.example/t.js"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aRefreshThatLosesItsConnectionKeepsTheListItHad() throws Exception {
        // An array so the handler's lambda can read a flag the test flips.
        boolean[] cut = {false};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] list = "[Adblock Plus 2.0]\n||a.example^\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            // For the cut response a length of 0 asks HttpServer for a chunked body; five bytes go
            // out and the throw leaves the body unfinished.
            exchange.sendResponseHeaders(200, cut[0] ? 0 : list.length);
            exchange.getResponseBody().write(list, 0, cut[0] ? 5 : list.length);
            exchange.getResponseBody().flush();
            if (cut[0]) {
                throw new IOException("connection lost"); // the server drops it mid-body
            }
            exchange.close();
        });
        server.start();
        try {
            ScriptListFragment lists = (ScriptListFragment) tapMenuRow(4);
            DialogBuilder.Result typed = new DialogBuilder.Result();
            typed.edits = new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + "/a.txt"};
            lists.applyUrlInput(null, true, -1, typed);
            int added = lists.mItems.size() - 1;
            lists.toggleItemChecked(added);
            lists.importSelected();
            idle();
            String saved = Files.readString(Paths.get(lists.mItems.get(added).path));
            assertTrue(saved.contains("||a.example^"));
            // Refreshed from its row's menu
            cut[0] = true;
            lists.handleItemAction(added, 1);
            idle();
            // The failed refresh must leave the stored file exactly as the first download wrote
            // it.
            assertEquals(saved, Files.readString(Paths.get(lists.mItems.get(added).path)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cosmeticRuleHidesOnItsDomainOnly() throws Exception {
        ((FilterListFragment) tapMenuRow(3)).addFilters("example.com##.ad", 0);
        // A loaded page is told to add the hiding CSS of its own host, which that request answers.
        assertTrue(finish("https://example.com/news").contains("'//example.com/blink_inject_blocker.css'"));
        // The answer holds the .ad rule with display: none !important.
        assertTrue(text(intercept("https://example.com/blink_inject_blocker.css")).contains(".ad{display: none !important}\n"));
        // Other sites get only the global rules (the built-in list hides .adsbygoogle everywhere).
        assertTrue(finish("https://other.example/").contains("'//other.example/blink_inject_blocker.css'"));
        String other = text(intercept("https://other.example/blink_inject_blocker.css"));
        assertTrue(other.contains(".adsbygoogle{"));
        // The example.com rule doesn't reach other.example.
        assertFalse(other.contains(".ad{"));
    }

    @Test
    public void switchOffLetsEverythingThrough() {
        ((FilterListFragment) tapMenuRow(3)).addFilters("||ads.example^", 0);
        // Back to the ad-block menu, where row 1 switches blocking off.
        fragments.popBackStackImmediate();
        tapMenuRow(1);
        assertFalse(menu.adBlockSettings.getWebFlags().isAdBlockEnabled());
        assertFalse(blocked("https://ads.example/x.js"));
        // With blocking off, the finished page is given no script at all.
        assertNull(finish("https://example.com/"));
    }

    @Test
    public void siteExemptedFromBlocking() {
        ((FilterListFragment) tapMenuRow(3)).addFilters("||ads.example^", 0);
        // What the site settings screen saves for example.com with its ad blocker switched off.
        CacheEntry site = new CacheEntry();
        site.setFlag(0, true);
        site.setFlag(4, false);
        HistoryStore sites = browser.blockerSession.siteSettings;
        sites.savePage("example.com", site);
        // Reading the domain back confirms the save before the blocking checks.
        assertFalse(sites.domainConfRepository.getAll().get("example.com").getFlagOrDefault(4, true));
        // The page is example.com from start, so its requests aren't blocked, while another site's
        // still are.
        assertFalse(blocked("https://ads.example/x.js"));
        load("https://news.example.org/");
        assertTrue(blocked("https://ads.example/x.js"));
    }
}
