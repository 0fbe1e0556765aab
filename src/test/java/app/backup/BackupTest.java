/*
 * Drives the running app under Robolectric to check settings backup to a file and cloud sync from
 * start to finish. Before every test, start() seeds the settings store, launches the app and swaps
 * the RxJava IO scheduler for a trampoline so background work finishes inside the call that starts
 * it; stop() puts the scheduler back and shuts any sync server. Tests reach the general settings
 * list through general(), press rows by id with tap(), and complete file pickers with answer().
 * The sync tests use cloud() to start a local SyncServer and login() to fill in the sign-in form.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pridelin.blink.AppStart.ok;
import static pridelin.blink.AppStart.pick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import app.browser2.BrowserFragment;
import app.browser2.SessionHolder;
import app.config.CacheEntry;
import app.config.HistoryItem;
import app.di.AppComponent;
import app.dialog.DialogBuilder;
import app.filter.FilterController;
import app.history.HistoryRepository;
import app.nav.fragment.RecyclerFragment;
import app.net.PageHtml;
import app.script.model.ScriptEntry;
import app.settings.CloudFragment;
import app.settings.LoginFragment;
import app.settings.SettingsCatalogFragment;
import app.settings.db.SettingsData;
import app.settings.store.SettingsAccessor;
import app.util2.BrowserUtils;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import lib.core.data.script.ScriptDatabase;
import pridelin.blink.AppStart;
import pridelin.blink.BrowserApplication;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;
import settings.list.SettingsAdapter;
import sync.SyncServer;

/** Settings → general: backup to a file (rows 20-22) and the sync account (row 1), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    FragmentActivity activity;
    SettingsAccessor settings;
    HistoryRepository store;
    /**
     * Set only by cloud(), so it stays null in the file-backup tests, and stop() has to check it.
     */
    SyncServer sync;

    @Before
    public void start() throws Exception {
        // background work (file export, import, the sync requests) runs at once
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Both values are written before launch(), because general() later casts the activity to
        // MainFrameActivity and asks it for its browser fragment.
        settings = PageHtml.getSettings();
        settings.setAgreementState(1);
        settings.setRecentUrl("https://example.org/");
        activity = (FragmentActivity) AppStart.launch(null);
        // Read after launch() so the tests use the same repository the running app uses.
        store = PageHtml.getBookmarkStore();
    }

    @After
    public void stop() {
        // Restores the real IO scheduler that start() replaced; anUnknownAccountIsRefused also
        // clears the handler itself partway through.
        RxJavaPlugins.reset();
        if (sync != null) {
            // Frees the port that cloud() opened so it does not outlive the test.
            sync.server.stop(0);
        }
    }

    static void idle() {
        // Advances Robolectric's paused main looper by 100 ms and runs whatever became due, such
        // as the fragment transactions a tap posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    Fragment general() {
        // Opens the settings catalog over the browser fragment, then taps catalog row 1; the
        // screen this returns is the list that holds rows 1, 20, 21 and 22.
        SettingsCatalogFragment.open(((MainFrameActivity) activity).getBrowserFragment());
        idle();
        return tap(top(), 1);
    }

    /** Taps the row with that id on a settings list; gives the screen on top afterwards. */
    Fragment tap(Fragment screen, int id) {
        RecyclerView list = ((RecyclerFragment) screen).recyclerView;
        // Row ids are stable but positions are not, so the adapter maps the id to its current
        // position first.
        int position = ((SettingsAdapter) list.getAdapter()).findPositionById(id);
        list.scrollToPosition(position);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // scroll and a one-second idle come before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return top();
    }

    /** The document picker the app started answers with this file; gives what was asked for. */
    Intent answer(File file) {
        // Takes the intent the app most recently started for a result, so answer() must be called
        // once for each picker the app opens.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Replies as a document picker would: RESULT_OK, with the file's URI as the data.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return asked;
    }

    @Test
    public void exportThenImportBringsBackTheSettingAndTheBookmark() throws Exception {
        settings.setHomePage("https://home.example/");
        store.saveBookmark(HistoryItem.create("https://b.example/", "B", "Work"));
        // one outside any folder, as the bookmark editor saves it when no folder is picked
        store.saveBookmark(HistoryItem.create("https://r.example/", "R", null));
        Fragment general = general();
        File file = new File(activity.getCacheDir(), "backup.txt");
        // Row 22 asks for a file to write to, and answer() supplies backup.txt, so the export
        // happens here.
        tap(general, 22);
        answer(file);
        // The home page and both bookmarks are changed after the export, so the import has to
        // bring back each of them.
        settings.setHomePage("about:blank");
        store.deleteBookmark(store.findBookmarkByUrl("https://b.example/").id);
        store.deleteBookmark(store.findBookmarkByUrl("https://r.example/").id);

        // Row 21 reads the same file back in.
        tap(general, 21);
        answer(file);
        assertEquals("https://home.example/", settings.getHomePageUrl());
        // Checks the folder name as well as the row, so a bookmark restored without its folder
        // would fail here.
        assertEquals("Work", store.findBookmarkByUrl("https://b.example/").folder);
        assertNotNull(store.findBookmarkByUrl("https://r.example/"));
    }

    @Test
    public void bookmarksGoOutAsHtmlAndComeBackThroughAnOpenDocument() throws Exception {
        store.saveBookmark(HistoryItem.create("https://h.example/", "H", "Work"));
        Fragment general = general();
        File file = new File(activity.getCacheDir(), "bookmarks.html");
        tap(general, 20);
        // Row 20 offers a choice, and pick(0) takes its first entry; the answer that follows makes
        // the app write bookmarks.html.
        pick(0);
        answer(file);
        store.deleteBookmark(store.findBookmarkByUrl("https://h.example/").id);

        tap(general, 20);
        pick(1);
        // With the second entry the app opens an existing document, so answer() reads back the
        // file the export wrote.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answer(file).getAction());
        assertEquals("H", store.findBookmarkByUrl("https://h.example/").title);
    }

    @Test
    public void everySectionSurvivesARoundTrip() throws Exception {
        // The filter controller and the script database are taken from the app's own component and
        // session, so buildParamMap and applyJsonSettings see the same data.
        FilterController filters = ((AppComponent) BrowserApplication.component).filterControllerProvider.get();
        ScriptDatabase scripts = (ScriptDatabase) SessionHolder.getSession().dataStore;
        settings.setHomePage("https://home.example/");
        store.saveBookmark(HistoryItem.create("https://b.example/", "B", "Work"));
        store.saveFavorite(new HistoryItem("https://f.example/", "F"));
        CacheEntry site = new CacheEntry();
        site.setFlag(1, false);
        store.saveSiteConfig("c.example", site);
        // insert returns the new row's id, which is used later to delete exactly this entry.
        int agent = store.getKvDataStore().insert(new SettingsData(0, "Desk", "Desk/1.0", 1));
        filters.addFilter("||ads.example^");
        PageHtml.syncScripts(scripts, java.util.Collections.singletonList(ScriptEntry.parse(
                "// ==UserScript==\n// @name demo\n// @match https://example.com/*\n// ==/UserScript==\nvar a = 1;\n", null)));
        // Builds the backup as a map from the settings, the store, the filters and the session,
        // with no file or UI involved.
        Map<String, String> backup = BrowserUtils.buildParamMap(settings, store, filters, SessionHolder.getSession(), false);
        assertEquals(7, backup.size());

        settings.setHomePage("about:blank");
        store.deleteBookmark(store.findBookmarkByUrl("https://b.example/").id);
        store.deleteFavorite(store.findFavoriteByUrl("https://f.example/").id);
        store.removeSiteConfig("c.example");
        store.getKvDataStore().deleteById(agent);
        filters.removeFilter("||ads.example^");
        // The script is disabled rather than deleted, so the check at the end shows the restore
        // turns it back on.
        scripts.setEnabled(scripts.findByName("demo").id, false);
        // Shows that removing the rule took effect, so the true result at the end can only come
        // from the import.
        assertFalse(filters.isBlocked("https://ads.example/a.js", "https://example.com/"));

        // The map is serialized to a JSON string, the same form applyJsonSettings parses, and the
        // call's return value must be true.
        assertTrue(BrowserUtils.applyJsonSettings(settings, store, filters, SessionHolder.getSession(),
                new org.json.JSONObject(backup).toString()));
        assertEquals("https://home.example/", settings.getHomePageUrl());
        assertNotNull(store.findBookmarkByUrl("https://b.example/"));
        assertNotNull(store.findFavoriteByUrl("https://f.example/"));
        assertEquals(site, store.getSiteConfig("c.example"));
        // Looked up by type 1, the last argument given to SettingsData when the entry was
        // inserted.
        assertEquals("Desk/1.0", store.getKvDataStore().getByType(1).get(0).content);
        assertTrue(filters.isBlocked("https://ads.example/a.js", "https://example.com/"));
        assertTrue(scripts.findByName("demo").enabled);
    }

    CloudFragment cloud() throws Exception {
        // Port 0 lets the server take any free port; the port it actually got is read back for the
        // URL below.
        sync = new SyncServer().start(0);
        sync.addAccount("amy", "secret");
        settings.setSyncServerUrl("http://127.0.0.1:" + sync.server.getAddress().getPort());
        // Row 1 of the general list opens the cloud screen.
        return (CloudFragment) tap(general(), 1);
    }

    void login(CloudFragment cloud, String user, String password) {
        tap(cloud, 1);
        // The login form is shown as a child of the cloud screen, and it is the first child
        // fragment there.
        LoginFragment login = (LoginFragment) cloud.getChildFragmentManager().getFragments().get(0);
        login.userField.setText(user);
        login.passwordField.setText(password);
        // The agreement box is checked before the click on the eu view, and the looper is then
        // idled so the answer from the server is handled.
        login.agreeCheckBox.setChecked(true);
        login.requireView().findViewById(R.id.eu).performClick();
        idle();
    }

    @Test
    public void uploadThenDownloadIntoACleanAppGivesTheSameSettings() throws Exception {
        CloudFragment cloud = cloud();
        settings.setHomePage("https://home.example/");
        settings.setFontSize(1);
        login(cloud, "amy", "secret");
        assertTrue(settings.isLoggedIn());
        // Row 5 followed by ok() uploads; the server then holds a settings entry for amy.
        tap(cloud, 5);
        ok();
        assertTrue(sync.data.get("amy").containsKey("settings"));
        // A snapshot of the settings as they were uploaded, compared after the download.
        String uploaded = settings.toJson(false).toString();
        tap(cloud, 2); // the signed-in row logs out after a confirmation
        ok();
        assertFalse(settings.isLoggedIn());

        settings.resetSettings(true);
        // The reset has to change the JSON; otherwise the final equality would prove nothing about
        // the download.
        assertNotEquals(uploaded, settings.toJson(false).toString());
        login(cloud, "amy", "secret");
        // Row 4 followed by ok() downloads into the reset settings.
        tap(cloud, 4);
        ok();
        assertEquals(uploaded, settings.toJson(false).toString());
    }

    @Test
    public void anAccountNamedWithAPlusUploads() throws Exception {
        CloudFragment cloud = cloud();
        sync.addAccount("amy+web@mail.example", "secret");
        login(cloud, "amy+web@mail.example", "secret");
        tap(cloud, 5);
        ok();
        // The entry must sit under the exact name, so a plus sign turned into a space on the way
        // to the server would fail here.
        assertTrue(sync.data.get("amy+web@mail.example").containsKey("settings"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        CloudFragment cloud = cloud();
        login(cloud, "amy", "wrong");
        assertFalse(settings.isLoggedIn());
        assertTrue(AppStart.describe(activity).contains("Wrong password"));

        // deleting the account asks for the password again, checked against the signed-in one
        login(cloud, "amy", "secret");
        assertTrue(settings.isLoggedIn());
        // Row 6 opens a dialog whose custom view holds the password field as its first child.
        tap(cloud, 6);
        ((EditText) ((ViewGroup) DialogBuilder.instance.params.customView).getChildAt(0)).setText("wrong");
        ok();
        // After the wrong password the account is still on the server.
        assertNotNull(sync.passwords.get("amy"));
        tap(cloud, 6);
        ((EditText) ((ViewGroup) DialogBuilder.instance.params.customView).getChildAt(0)).setText("secret");
        ok();
        assertNull(sync.passwords.get("amy"));
        assertFalse(settings.isLoggedIn());
    }

    @Test
    public void anUnknownAccountIsRefused() throws Exception {
        CloudFragment cloud = cloud();
        // The answer comes back from a background thread, as in the app.
        RxJavaPlugins.setIoSchedulerHandler(null);
        login(cloud, "bob", "secret");
        // Polls up to 100 times, sleeping 30 ms and idling the looper each time, which gives the
        // message about three seconds of real time to appear.
        for (int i = 0; i < 100 && !AppStart.describe(activity).contains("This account does not exist"); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(AppStart.describe(activity).contains("This account does not exist"));
        assertFalse(settings.isLoggedIn());
    }
}
