package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.browser2.DownloadDependenciesTask;
import app.browser2.ResolveUrlCallable;
import app.browser2.SessionHolder;
import app.script.model.ScriptEntry;
import app.scriptbridge.ScriptBridge;
import pridelin.blink.R;

/**
 * User scripts through the classes the browser calls (install from a served .user.js as
 * UserScriptClient and the install dialog run it, injection as updateLoadState runs it, the
 * blink_gm bridge as BrowserWebClient builds it), and the manager and editor screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScriptTest {
    HttpServer server;
    String base;
    ScriptManager manager;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/lib.js") ? "var fromLib = 1;"
                    : path.equals("/data") ? "hello from server"
                    : path.equals("/none.user.js") ? header("none", "none")
                    : path.equals("/xhr.user.js") ? header("xhr", "GM_xmlhttpRequest")
                    : header("demo", "GM_setValue\n// @grant GM_getValue");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        SessionHolder.session = null;
        manager = SessionHolder.getSession();
    }

    @After
    public void tearDown() {
        manager.dataStore.helper.close();
        server.stop(0);
    }

    String header(String name, String grant) {
        return "// ==UserScript==\n// @name " + name + "\n// @version 1.0\n// @match https://example.com/*\n"
                + "// @require " + base + "/lib.js\n// @grant " + grant + "\n// ==/UserScript==\nconsole.log('" + name + " runs');\n";
    }

    // The install path: fetch and parse the URL, then (the dialog's OK) fetch the parts and store.
    ScriptEntry install(String file) throws Exception {
        Pair<?, ?> found = (Pair<?, ?>) new ResolveUrlCallable(null, base + file).call();
        ScriptEntry entry = (ScriptEntry) found.first;
        assertNull(found.second);
        assertEquals(0, (int) new DownloadDependenciesTask(null, entry, 0).call());
        return entry;
    }

    @Test
    public void installsScriptWithItsRequire() throws Exception {
        install("/demo.user.js");
        assertEquals("1.0", manager.dataStore.findByName("demo").version);
        assertEquals("var fromLib = 1;", new String(manager.dataStore.getFileResource(base + "/lib.js"), StandardCharsets.UTF_8));
    }

    @Test
    public void injectsIntoMatchingPagesOnly() throws Exception {
        install("/demo.user.js");
        String js = evaluatedOn("https://example.com/page");
        assertTrue(js, js.contains("console.log('demo runs')") && js.contains("var fromLib = 1;"));
        assertNull(evaluatedOn("https://other.org/page"));
    }

    // What the page got from both load states.
    String evaluatedOn(String url) {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        view.loadUrl(url);
        manager.injectScripts(view, 1);
        manager.injectScripts(view, 2);
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    @Test
    public void managerCheckboxStopsInjection() throws Exception {
        install("/demo.user.js");
        ScriptListFragment list = show(new ScriptListFragment());
        idleUntil(() -> list.recyclerView.getChildCount() == 1);
        ((CheckBox) list.recyclerView.getChildAt(0).findViewById(R.id.setting_item_check)).performClick();
        assertNull(evaluatedOn("https://example.com/page"));
    }

    @Test
    public void editorSavesANewScriptForThePage() {
        ScriptEditorFragment editor = new ScriptEditorFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://example.com/page");
        editor.setArguments(args);
        show(editor);
        assertTrue(editor.codeInput.getText().toString().contains("@match        https://example.com/page"));
        editor.new SaveClickListener().onDebouncedClick(editor.codeInput);
        idleUntil(() -> manager.dataStore.findByName("New Userscript") != null);
        assertTrue(evaluatedOn("https://example.com/page").contains("// Your code here..."));
    }

    static <T extends Fragment> T show(T fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.day_style);
        controller.setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static void idleUntil(BooleanSupplier done) {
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

    @Test
    public void valuesNeedTheTokenAndTheGrant() throws Exception {
        String granted = install("/demo.user.js").content.scriptId;
        String none = install("/none.user.js").content.scriptId;
        ScriptBridge bridge = bridge(new WebView(RuntimeEnvironment.getApplication()));
        bridge.setValue(manager.pageToken, granted, "k", "\"v\"");
        assertEquals("\"v\"", bridge.getValue(manager.pageToken, granted, "k", null));
        assertNull(bridge.getValue("other token", granted, "k", null));
        bridge.setValue(manager.pageToken, none, "k", "\"v\"");
        assertNull(bridge.getValue(manager.pageToken, none, "k", null));
    }

    // Built as BrowserWebClient builds it for each page.
    ScriptBridge bridge(WebView view) {
        return new ScriptBridge(view, manager.new ScriptHandler(), manager.dataStore, manager.pageToken);
    }

    @Test
    public void xmlHttpRequestCallsBackWithTheBody() throws Exception {
        String id = install("/xhr.user.js").content.scriptId;
        // Attached, so the bridge's posts to the view run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView view = new WebView(activity);
        activity.setContentView(view);
        bridge(view).xmlHttpRequest(manager.pageToken, id, "{\"method\":\"GET\",\"url\":\"" + base + "/data\",\"onload\":\"done\"}");
        idleUntil(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains("blink_jsbridgeApiCallBack"));
        String js = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"done\"") && js.contains("hello from server"));
    }
}
