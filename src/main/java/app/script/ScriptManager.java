package app.script;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

import app.script.model.ScriptPattern;
import app.scriptbridge.ScriptHost;
import lib.core.data.script.ScriptDatabase;
import timber.log.Timber;

/**
 * The user-script session (SessionHolder.getSession()): the script store, the page token the
 * blink_gm bridge checks, the global key the page side of the GM API (assets/gm_api.js) lives
 * under, and the injection of the scripts that fit a page.
 */
public class ScriptManager {
    // The parameters of each script's function, in the order gm_api.js's run() passes them.
    static final String SCRIPT_ARGS = "GM_info, GM, unsafeWindow, GM_setValue, GM_getValue, GM_deleteValue,"
            + " GM_listValues, GM_getResourceText, GM_getResourceURL, GM_xmlhttpRequest, GM_download, GM_openInTab,"
            + " GM_setClipboard, GM_log, GM_addStyle, GM_registerMenuCommand, GM_unregisterMenuCommand";

    public final Context context;
    public final ScriptDatabase dataStore;
    public final String pageToken = UUID.randomUUID().toString();
    public final String globalKey = "blink_" + UUID.randomUUID().toString().replace("-", "");
    public final String apiScript;

    public ScriptManager(Context context) {
        this.context = context.getApplicationContext();
        this.dataStore = new ScriptDatabase(context);
        String api = "";
        try {
            api = new String(ScriptDatabase.readBytes(context.getAssets().open("gm_api.js")), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Timber.e(e);
        }
        this.apiScript = api.replace("__KEY__", globalKey).replace("__TOKEN__", pageToken);
    }

    /**
     * BrowserFragment.updateLoadState: state 1 while the page loads runs the document-start and
     * document-body scripts, state 2 when it has finished runs document-end and document-idle.
     * Each enabled script whose patterns fit the page's URL runs after its @require files.
     * Returns true: this state's scripts are in.
     */
    public boolean injectScripts(WebView view, int state) {
        String url = view.getUrl();
        if (url == null || !URLUtil.isNetworkUrl(url)) {
            return true;
        }
        StringBuilder js = new StringBuilder();
        synchronized (dataStore) {
            for (ScriptPattern pattern : dataStore.patternList.patterns) {
                int runAt = (pattern.flags >> 1) & 7;
                boolean early = runAt == 0 || runAt == 3;
                if ((pattern.flags & 1) != 0 && early == (state == 1) && pattern.appliesTo(url)) {
                    js.append(buildScript(pattern));
                }
            }
        }
        if (js.length() > 0) {
            view.evaluateJavascript(apiScript + js, null);
        }
        return true;
    }

    public String buildScript(ScriptPattern pattern) {
        StringBuilder js = new StringBuilder("window['").append(globalKey).append("'].run(")
                .append(JSONObject.quote(pattern.scriptId)).append(", function (").append(SCRIPT_ARGS).append(") {\n");
        if (pattern.requires != null) {
            for (String url : pattern.requires) {
                byte[] code = dataStore.getFileResource(url);
                if (code != null) {
                    js.append(new String(code, StandardCharsets.UTF_8)).append('\n');
                }
            }
        }
        return js.append(pattern.content).append("\n});\n").toString();
    }

    /**
     * JS giving the page's GM menu commands as JSON {script id: [label, ...]}, or null on a page
     * without scripts; for the scripts dialog (JsValueCallback).
     */
    public String menuScript() {
        return "window['" + globalKey + "'] ? window['" + globalKey + "'].menus() : null";
    }

    /**
     * What the bridge does outside the page for a script.
     */
    public class ScriptHandler implements ScriptHost {
        @Override
        public void downloadFile(String url, String name) {
            if (name == null || name.isEmpty()) {
                name = URLUtil.guessFileName(url, null, null);
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        }

        // The browser opens the URL in a tab of its own; active isn't passed on.
        @Override
        public void openTab(String url, boolean active) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        public void setClipboard(String text, String mimeType) {
            ClipData clip = new ClipData(null, new String[]{mimeType}, new ClipData.Item(text));
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        }
    }
}
