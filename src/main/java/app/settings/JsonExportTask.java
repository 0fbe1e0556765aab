/*
 * Gathers the settings, bookmark store, filter controller and script session into one map with
 * BrowserUtils.buildParamMap. It writes that map as a single JSON object in UTF-8 text to the
 * given stream. Once the writer exists it is closed on the success, exception and error paths.
 * When the write does not complete, a MessageRunnable carrying the given text is posted to the
 * presenter's fragment UI thread.
 */
package app.settings;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import org.json.JSONObject;

import app.browser2.SessionHolder;
import app.history.HistoryRepository;
import java.nio.charset.StandardCharsets;
import app.net.PageHtml;
import app.util.AppUtils;
import app.util2.BrowserUtils;

public class JsonExportTask implements Runnable
{
    public final GeneralSettingsPresenter host;
    public final OutputStream stream;
    public final String text;

    public JsonExportTask(GeneralSettingsPresenter host, OutputStream stream, String text) {
        this.host = host;
        this.stream = stream;
        this.text = text;
    }

    @Override
    public final void run() {
        // Becomes true only after writer.write returns, so an exception at any earlier step leads
        // to the failure message.
        boolean success = false;
        GeneralSettingsPresenter host = this.host;
        OutputStream stream = this.stream;
        String text = this.text;
        try {
            try {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
                try {
                    app.settings.store.SettingsAccessor settings = host.getSettings();
                    HistoryRepository bookmarkStore = PageHtml.getBookmarkStore();
                    // The presenter's host must be a SettingsFragment2.Host. Otherwise the cast
                    // throws, and like any other exception here it is printed and reported as a
                    // failure.
                    SettingsFragment2 fragment2 = ((SettingsFragment2.Host) host.host).fragment;
                    app.filter.FilterController pageInfo = fragment2.pageInfo;
                    app.script.ScriptManager sessionHelper = SessionHolder.getSession();
                    Map<String,?> paramMap = BrowserUtils.buildParamMap(settings, bookmarkStore, pageInfo, sessionHelper, false);
                    JSONObject json = new JSONObject(paramMap);
                    String text1 = json.toString();
                    writer.write(text1);
                    success = true;
                    AppUtils.closeQuietly(writer);
                } catch(Exception e) {
                    e.printStackTrace();
                    AppUtils.closeQuietly(writer);
                } catch(Throwable throwable) {
                    AppUtils.closeQuietly(writer);
                    throw throwable;
                }
            } catch(Exception e) {
            }
            // report the failure on the UI thread
            if(!success) {
                // The text reaches the user only through this failure path; a successful export
                // posts nothing.
                Runnable uiTask = new MessageRunnable(host, text);
                BrowserUtils.runOnFragmentUi(host.getFragment(), uiTask);
            }
        } catch(Throwable throwable) {
        }
    }
}
