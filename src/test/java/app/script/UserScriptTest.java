/*
 * Installs, injects and manages user scripts against a local HTTP server that serves each script
 * and its @require library by path. setUp must run first: it starts the server, whose address
 * header() writes into each script's @require, and it resets the session so that store is a fresh
 * script store, which tearDown closes. install plays a tab starting to load a .user.js address and
 * confirms the install dialog. injected launches a page and returns the JavaScript its finished
 * load evaluated, and scriptsDialog opens the per-page scripts dialog. The ids that install
 * returns are what the blink_gm bridge calls take.
 */
package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.browser.tab.BrowserWebView;
import app.browser2.BrowserFragment;
import app.browser2.SessionHolder;
import app.di.AppComponent;
import app.dialog.DialogBuilder;
import app.net.PageHtml;
import app.scriptbridge.ScriptBridge;
import app.tabs2.TabHostFragment;
import lib.core.data.script.ScriptDatabase;
import pridelin.blink.AppStart;
import pridelin.blink.BrowserApplication;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;

/**
 * User scripts from the app's start: a .user.js address the browser opens is installed through
 * its dialog, the page's load states inject the scripts that fit, the scripts dialog (menu 22)
 * leads to the manager, the editor and the page's menu commands, and blink_gm is the GM bridge.
 * Script hosts are a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScriptTest {
    static final String PAGE = "https://example.com/page";
    HttpServer server;
    String base;
    /**
     * The fresh session's script store; assertions read installed scripts from it directly.
     */
    ScriptDatabase store;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any other path, such as /demo.user.js, falls through to the demo script, whose grant
            // string adds a second @grant line, so that script holds both GM_setValue and
            // GM_getValue.
            String body = path.equals("/lib.js") ? "var fromLib = 1;"
                    : path.equals("/data") ? "hello from server"
                    : path.equals("/missing") ? "not here"
                    : path.equals("/none.user.js") ? header("none", "none")
                    : path.equals("/xhr.user.js") ? header("xhr", "GM_xmlhttpRequest")
                    : header("demo", "GM_setValue\n// @grant GM_getValue");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Only /missing answers 404, but it still sends its body, which the error-page test
            // expects as responseText.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Past the agreement, as BrowserScreenTest starts the browser.
        PageHtml.getSettings().setAgreementState(1);
        PageHtml.getSettings().setRecentUrl("https://example.org/");
        // The session outlives an app of the same sandbox: each test starts a fresh one.
        SessionHolder.session = null;
        store = SessionHolder.getSession().dataStore;
    }

    @After
    public void tearDown() {
        // Closes the store's database helper before the next test's fresh session opens its own.
        store.helper.close();
        server.stop(0);
    }

    String header(String name, String grant) {
        return "// ==UserScript==\n// @name " + name + "\n// @version 1.0\n// @match https://example.com/*\n"
                + "// @require " + base + "/lib.js\n// @grant " + grant + "\n// ==/UserScript==\nconsole.log('" + name + " runs');\n";
    }

    static BrowserFragment open(String url) throws Exception {
        return ((MainFrameActivity) AppStart.launch(url)).getBrowserFragment();
    }

    // The tab starts loading the .user.js address (UserScriptClient); the install dialog's OK.
    String install(BrowserFragment browser, String file) {
        BrowserWebView page = browser.getWebView();
        // Remembered so that the wait below accepts only a newly shown dialog, which matters when
        // a test installs a second script after the first dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // Calls the client's onPageStarted directly, as a tab starting to load the script address
        // would; this is what brings up the install dialog.
        shadowOf(page).getWebViewClient().onPageStarted(page, base + file, null);
        String title = page.getContext().getString(R.string.pb);
        // Waits for a new dialog whose views include one with the install title text, compared
        // without regard to case by withText.
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && withText(decor(), title) != null);
        withText(decor(), page.getContext().getString(android.R.string.ok)).performClick();
        // The name is the file name up to its first dot: '/demo.user.js' gives substring(1, 5),
        // which is 'demo', the @name that header() writes.
        String name = file.substring(1, file.indexOf('.'));
        idleUntil(() -> store.findByName(name) != null);
        // Returns the store's script id for that row, the id that bridge calls and menu commands
        // are keyed by.
        return store.getScriptId(store.findByName(name).id);
    }

    static View decor() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /**
     * Searches depth-first from the given view and returns the first TextView whose text equals
     * the given text ignoring case, or null. The instanceof check in the loop gives leaf views
     * zero iterations.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // What the page got when its load finished (both load states).
    static String injected(String url) throws Exception {
        // Each call launches the app again on the given URL, then fires the finished load by hand
        // on its web view.
        BrowserWebView page = open(url).getWebView();
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a page that evaluated nothing into "null", so the callers' contains
        // checks fail instead of throwing.
        return String.valueOf(shadowOf(page).getLastEvaluatedJavascript());
    }

    static void idleUntil(BooleanSupplier done) {
        // Idles first, then sleeps, for up to 250 rounds of 20 ms, about five seconds. An
        // interruption becomes an AssertionError, so callers such as install need not declare a
        // checked exception.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    // Menu 22: the scripts dialog of the page, with its list loaded.
    static TabHostFragment scriptsDialog(BrowserFragment browser) {
        browser.onMenuItemSelected(22);
        shadowOf(Looper.getMainLooper()).idle();
        // This dialog lives in the browser fragment's child manager, unlike the manager and the
        // editor, which the tests find in the activity's manager.
        TabHostFragment dialog = (TabHostFragment) browser.getChildFragmentManager().findFragmentByTag("TabHostFragment");
        // The rows load after the dialog shows, and the tests that pick a row or an action need
        // them present.
        idleUntil(() -> dialog.viewModel.items.getValue() != null);
        return dialog;
    }

    @Test
    public void openingAUserJsInstallsItWithItsRequire() throws Exception {
        install(open(PAGE), "/demo.user.js");
        // Version 1.0 comes from the served header, and the @require body is stored under its full
        // URL.
        assertEquals("1.0", store.findByName("demo").version);
        assertEquals("var fromLib = 1;", new String(store.getFileResource(base + "/lib.js"), StandardCharsets.UTF_8));
    }

    @Test
    public void injectsIntoMatchingPagesOnly() throws Exception {
        install(open(PAGE), "/demo.user.js");
        String js = injected(PAGE);
        assertTrue(js, js.contains("console.log('demo runs')") && js.contains("var fromLib = 1;"));
        assertFalse(injected("https://other.org/page").contains("demo runs"));
    }

    @Test
    public void managerFromTheScriptsDialogStopsInjection() throws Exception {
        BrowserFragment browser = open(PAGE);
        install(browser, "/demo.user.js");
        // The dialog's row "script manager" (LanguageFragment publishes its id).
        scriptsDialog(browser).viewModel.actionEvents.setValue(new DialogBuilder.ListItem(3, null));
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity activity = browser.requireActivity();
        ScriptListFragment list = (ScriptListFragment) activity.getSupportFragmentManager().findFragmentByTag("ScriptListFragment");
        // There is exactly one row, since only the demo script is installed; clicking its check
        // box switches the script off.
        idleUntil(() -> list.recyclerView.getChildCount() == 1);
        ((CheckBox) list.recyclerView.getChildAt(0).findViewById(R.id.setting_item_check)).performClick();
        assertFalse(injected(PAGE).contains("demo runs"));
    }

    @Test
    public void editorFromTheScriptsDialogSavesANewScriptForThePage() throws Exception {
        BrowserFragment browser = open(PAGE);
        // The dialog's "+" (SelectionFragment.onAddClicked).
        scriptsDialog(browser).viewModel.actionEvents.setValue(new DialogBuilder.ListItem(0, null));
        shadowOf(Looper.getMainLooper()).idle();
        ScriptEditorFragment editor = (ScriptEditorFragment) browser.requireActivity().getSupportFragmentManager()
                .findFragmentByTag("ScriptEditorFragment");
        // The new script's template matches the current page's address exactly.
        assertTrue(editor.codeInput.getText().toString().contains("@match        " + PAGE));
        // The save listener is built and its debounced click is called directly, without the
        // button.
        editor.new SaveClickListener().onDebouncedClick(editor.codeInput);
        idleUntil(() -> store.findByName("New Userscript") != null);
        // The saved template's placeholder body is injected into the page it was made for.
        assertTrue(injected(PAGE).contains("// Your code here..."));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pageMenuCommandsShowInTheScriptsDialogAndRun() throws Exception {
        BrowserFragment browser = open(PAGE);
        String id = install(browser, "/demo.user.js");
        TabHostFragment dialog = scriptsDialog(browser);
        BrowserWebView page = browser.getWebView();
        // Opening the dialog evaluated the session's menu script on the page, and that
        // evaluation's callback is where the page's answer arrives.
        assertEquals(SessionHolder.getSession().menuScript(), shadowOf(page).getLastEvaluatedJavascript());
        // What gm_api.js's menus() answers for a script that registered one command.
        ((ValueCallback<String>) shadowOf(page).getLastEvaluatedJavascriptCallback())
                .onReceiveValue("\"{\\\"" + id + "\\\":[\\\"Say hi\\\"]}\"");
        // The script's row (SelectionFragment.onItemSelected).
        dialog.viewModel.currentItemSource.setValue(dialog.viewModel.items.getValue().get(0));
        // Selecting the script's row loads its menu commands; the answer above maps the script id
        // to its one command.
        idleUntil(() -> dialog.viewModel.getMenuItems() != null);
        assertEquals("[Say hi]", dialog.viewModel.getMenuItems().toString());
        dialog.viewModel.actionEvents.setValue(new DialogBuilder.ListItem(-1, "Say hi"));
        // Choosing the command by its text evaluates a call of the function the page keeps under
        // gm_menus for that script id and command name.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().endsWith("['gm_menus']['" + id + "']['Say hi']();"));
    }

    @Test
    public void legacyAddonsMoveIntoTheStoreAtStart() throws Exception {
        // A legacy addons row holds url, name, flag 0 and the script body in Base64.
        ContentValues row = new ContentValues();
        row.put("url", "example.com");
        row.put("name", "old");
        row.put("flag", 0);
        row.put("code", Base64.encodeToString("console.log('old runs');".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        SQLiteDatabase db = ((AppComponent) BrowserApplication.component).dataSourceProvider.get().getDatabase();
        db.insert("addons", null, row);
        // Launching the app is what moves the row into the script store.
        open(PAGE);
        idleUntil(() -> store.findByName("old") != null);
        assertTrue(injected(PAGE).contains("old runs"));
        // The rows go once they are moved.
        idleUntil(() -> DatabaseUtils.queryNumEntries(db, "addons") == 0);
    }

    @Test
    public void valuesNeedTheTokenAndTheGrant() throws Exception {
        BrowserFragment browser = open(PAGE);
        // demo holds the GM_setValue and GM_getValue grants, while none.user.js declares @grant
        // none.
        String granted = install(browser, "/demo.user.js");
        String none = install(browser, "/none.user.js");
        ScriptBridge bridge = (ScriptBridge) shadowOf(browser.getWebView()).getJavascriptInterface("blink_gm");
        String token = SessionHolder.getSession().pageToken;
        bridge.setValue(token, granted, "k", "\"v\"");
        assertEquals("\"v\"", bridge.getValue(token, granted, "k", null));
        // The right script id with a different token reads nothing.
        assertNull(bridge.getValue("other token", granted, "k", null));
        bridge.setValue(token, none, "k", "\"v\"");
        // Without the value grants, the set leaves nothing for get to return.
        assertNull(bridge.getValue(token, none, "k", null));
    }

    @Test
    public void xmlHttpRequestGetsTheBody() throws Exception {
        BrowserFragment browser = open(PAGE);
        String id = install(browser, "/xhr.user.js");
        BrowserWebView page = browser.getWebView();
        ScriptBridge bridge = (ScriptBridge) shadowOf(page).getJavascriptInterface("blink_gm");
        // An asynchronous request: the answer goes back through evaluated JavaScript that names
        // the onload callback, not through the return value.
        bridge.xmlHttpRequest(SessionHolder.getSession().pageToken, id, "{\"method\":\"GET\",\"url\":\"" + base + "/data\",\"onload\":\"done\"}");
        idleUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("blink_jsbridgeApiCallBack"));
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"done\"") && js.contains("hello from server"));
        // A synchronous request answers with the response itself; a script without the grant gets none.
        String sync = "{\"method\":\"GET\",\"url\":\"" + base + "/data\",\"synchronous\":true}";
        String answer = bridge.xmlHttpRequest(SessionHolder.getSession().pageToken, id, sync);
        assertTrue(answer, answer.contains("\"readyState\":4") && answer.contains("hello from server"));
        // demo.user.js lacks the GM_xmlhttpRequest grant, so the same synchronous request returns
        // an empty string.
        assertEquals("", bridge.xmlHttpRequest(SessionHolder.getSession().pageToken, install(browser, "/demo.user.js"), sync));
    }

    @Test
    public void xmlHttpRequestGetsTheStatusAndBodyOfAnErrorPage() throws Exception {
        BrowserFragment browser = open(PAGE);
        String id = install(browser, "/xhr.user.js");
        ScriptBridge bridge = (ScriptBridge) shadowOf(browser.getWebView()).getJavascriptInterface("blink_gm");
        String answer = bridge.xmlHttpRequest(SessionHolder.getSession().pageToken, id,
                "{\"method\":\"GET\",\"url\":\"" + base + "/missing\",\"synchronous\":true}");
        // A 404 still answers with its status and with the server's body as responseText.
        assertTrue(answer, answer.contains("\"status\":404") && answer.contains("\"responseText\":\"not here\""));
    }
}
