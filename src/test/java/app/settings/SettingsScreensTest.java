/*
 * Drives the settings screens under Robolectric the way a user would: before each test, start()
 * stores an agreement state and a recent URL and launches the app. Each test then opens the
 * settings home through the browser fragment's menu, taps rows found by their adapter id, and
 * checks the effect on the browser, its WebView settings, the stored settings or the cookie store.
 * The helpers share the activity, browser and settings fields. Every UI step is followed by
 * idle(), so posted main-looper work runs before the next lookup. top() reads whichever fragment
 * fills the container, so navigation is observed rather than assumed.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pridelin.blink.AppStart.ok;
import static pridelin.blink.AppStart.pick;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.browser.toolbar.ToolbarLayoutFragment;
import app.browser2.BrowserFragment;
import app.download.ui.MenuFragment;
import app.dialog.DialogBuilder;
import app.home.HomeFragment;
import app.nav.fragment.RecyclerFragment;
import app.net.PageHtml;
import app.script.ScriptListFragment;
import app.settings.store.SettingsAccessor;
import app.settings.store.SettingsAccessorImpl;
import app.skin.ui.SkinListFragment;
import app.ui.JulLogTree;
import app.util2.LocaleIconUtils;
import pridelin.blink.AppStart;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;
import pridelin.blink.support.widget.ViewDraggableLayout;
import settings.list.SettingsAdapter;
import timber.log.Timber;

/**
 * The settings screens in the running app: the settings home over the browser (what the menu's
 * item 10 opens), then its rows, as a finger taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Set in start() before every test, and cast to FragmentActivity so top() can reach its
     * support fragment manager.
     */
    FragmentActivity activity;
    /**
     * The launched MainFrameActivity's browser fragment; toBrowser() compares top() against this
     * exact instance.
     */
    BrowserFragment browser;
    /**
     * Fetched through PageHtml. Tests write to it before acting and read it back to check what the
     * screens stored.
     */
    SettingsAccessor settings;

    /**
     * The agreement state and recent URL are written before AppStart.launch, so the app finds them
     * already stored when it starts.
     */
    @Before
    public void start() throws Exception {
        settings = PageHtml.getSettings();
        settings.setAgreementState(1);
        settings.setRecentUrl("https://example.org/");
        activity = (FragmentActivity) AppStart.launch(null);
        browser = ((MainFrameActivity) activity).getBrowserFragment();
    }

    /**
     * Advances the paused main looper by 100 ms of simulated time, running posted messages and
     * short delays so clicks, fragment transactions and dialogs settle before the next lookup.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls at most 100 times, sleeping 30 ms of real time and then idling the main looper each
     * round, so results posted from other threads get to run; that is about 3 s of real time at
     * most. If the condition already holds, the loop never runs. The final assertTrue fails the
     * test if the condition is still false after the last round.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Can be null if nothing is in the container.
     */
    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The settings home over the browser (menu item 10), then its row with that id. */
    Fragment settingsScreen(int row) {
        // The menu's item 10.
        browser.onMenuItemSelected(10);
        // Lets the menu's navigation finish, so top() is the settings home when tap() reads it.
        idle();
        return tap(top(), row);
    }

    /** Taps the row with that id on a settings list; gives the screen on top afterwards. */
    Fragment tap(Fragment screen, int id) {
        // row() has already scrolled to the row and bound it, so the click reaches a real item
        // view; idle() then runs the navigation or dialog it starts.
        row(screen, id).performClick();
        idle();
        return top();
    }

    /**
     * Maps the settings id to an adapter position, scrolls there and lets layout run in idle().
     * Only after that does findViewHolderForAdapterPosition return a holder for a row that started
     * off screen. The screen must be a RecyclerFragment whose adapter is a SettingsAdapter, or a
     * ConcatAdapter whose first child is one.
     */
    View row(Fragment screen, int id) {
        RecyclerView list = ((RecyclerFragment) screen).recyclerView;
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Buttons and gestures puts its rows first in a ConcatAdapter.
        if (adapter instanceof ConcatAdapter) {
            // Only the first child is searched, so ids in later children cannot be found here; the
            // toolbar preview tests reach it by adapter position instead.
            adapter = ((ConcatAdapter) adapter).getAdapters().get(0);
        }
        int position = ((SettingsAdapter) adapter).findPositionById(id);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The settings a page gets in a new tab. */
    WebSettings open(String url) {
        // The assertion makes sure the WebView whose settings are returned really loaded this URL,
        // so the values a test reads were applied for it.
        browser.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        idle();
        assertEquals(url, shadowOf(browser.getWebView()).getLastLoadedUrl());
        return browser.getWebView().getSettings();
    }

    void back() {
        // Goes through the OnBackPressedDispatcher, so registered callbacks and the fragment back
        // stack handle it as they would the system back key.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** Back from the settings screens to the browser. */
    void toBrowser() {
        // At most five presses; the assertion below fails the test if the browser is still not on
        // top after them.
        for (int i = 0; i < 5 && top() != browser; i++) {
            back();
        }
        assertEquals(browser, top());
    }

    /** Site settings (general row 5): adds the host, which opens its page. */
    SiteSettingsFragment site(String host) {
        // Home row 1 is the general screen (SettingsFragment2, as eachRowOpensTheScreenItNames
        // shows), and its row 5 opens the domain list.
        DomainListFragment domains = (DomainListFragment) tap(settingsScreen(1), 5);
        domains.showAddDialog();
        idle();
        ((EditText) ((ViewGroup) DialogBuilder.instance.params.customView).getChildAt(0)).setText(host);
        // The host has been typed into the first child of the dialog's custom view; after
        // confirming, the cast below fails unless the site's page is on top.
        ok();
        SiteSettingsFragment site = (SiteSettingsFragment) top();
        // Row 0 is tapped before returning, and callers keep working on this same fragment
        // instance.
        tap(site, 0);
        return site;
    }

    @Test
    public void javaScriptTurnedOffInWebContentIsOffForTheNextPage() throws Exception {
        // The first page shows the starting value: JavaScript on.
        assertTrue(open("https://a.example/").getJavaScriptEnabled());
        Fragment web = settingsScreen(3);
        assertTrue(web instanceof SettingsFragment3);
        // Row 3 of the web content screen; the next page, in a new tab, must then have JavaScript
        // off, so the change reaches WebViews created afterwards.
        tap(web, 3);
        assertFalse(open("https://b.example/").getJavaScriptEnabled());
    }

    @Test
    public void webContentSwitchesAreStoredForTheNextStart() throws Exception {
        Fragment web = settingsScreen(3);
        // After two switches are flipped, the flags in memory must equal the int stored under
        // webflag, so the change was written to the store and not only held in memory.
        tap(web, 4);
        tap(web, 8);
        assertEquals(settings.getWebFlags().flags, ((SettingsAccessorImpl) settings).intValue("webflag"));
    }

    @Test
    public void textWrapTurnedOnInDisplayWrapsTheNextPage() throws Exception {
        // Display screen (home row 11), row 38.
        tap(settingsScreen(11), 38);
        assertEquals(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING, open("https://a.example/").getLayoutAlgorithm());
    }

    @Test
    public void userAgentAddedInTheListIsUsedForItsSite() throws Exception {
        UserAgentListFragment agents = (UserAgentListFragment) tap(settingsScreen(1), 2);
        agents.openAddDialog();
        idle();
        SettingsEditFragment editor = (SettingsEditFragment) top();
        editor.binding.sourceText.setText("Desk");
        editor.binding.targetText.setText("Mozilla/5.0 (X11; Linux x86_64) Desk/1.0");
        editor.saveSettings();
        // waitFor polls until the list is back on top and its last entry is the new one titled
        // Desk.
        waitFor(() -> top() == agents && agents.adapter.getItem(agents.adapter.getItemCount() - 1).title.equals("Desk"));

        SiteSettingsFragment site = site("a.example");
        // Waits until the page reports a selected index of at least zero before row 1 is tapped.
        waitFor(() -> site.selectedIndex >= 0);
        tap(site, 1);
        // The new agent is taken as the second-to-last entry of userAgents; with 6 entries, for
        // example, this is pick(4).
        pick(site.userAgents.size() - 2);
        back();
        // The chosen agent must apply to a.example and not to b.example, each checked in a fresh
        // load.
        assertTrue(open("https://a.example/").getUserAgentString().startsWith("Mozilla/5.0 (X11; Linux x86_64) Desk/1.0"));
        assertFalse(open("https://b.example/").getUserAgentString().contains("Desk"));
    }

    @Test
    public void siteSettingAppliesToItsHostOnly() throws Exception {
        SiteSettingsFragment site = site("a.example");
        // Row 5: JavaScript, on as the app's setting is.
        tap(site, 5);
        back();
        // Only a.example loses JavaScript; b.example keeps the app-wide value.
        assertFalse(open("https://a.example/").getJavaScriptEnabled());
        assertTrue(open("https://b.example/").getJavaScriptEnabled());
    }

    @Test
    public void clearingCookiesEmptiesTheCookieStore() throws Exception {
        // A cookie is planted and the clear-data flags set to zero first, so both the empty store
        // and the stored value come from this dialog alone.
        CookieManager.getInstance().setCookie("https://a.example/", "k=v");
        settings.setClearDataFlags(0);
        tap(settingsScreen(1), 3);
        // R.array.d: caches, form data, cookies, web storage, site data.
        pick(2);
        ok();
        assertEquals(null, CookieManager.getInstance().getCookie("https://a.example/"));
        // Starting from zero with only entry 2 chosen, the stored flags must read 4.
        assertEquals(4, settings.getClearDataFlags());
    }

    @Test
    public void cookiesChosenForExitAreClearedWhenTheAppIsClosed() throws Exception {
        // Privacy list screen (home row 13), row 18.
        tap(settingsScreen(13), 18);
        pick(2);
        ok();
        // The cookie is set after the choice, so only the close path can remove it.
        CookieManager.getInstance().setCookie("https://a.example/", "k=v");
        // The menu's close button.
        browser.onMenuItemSelected(21);
        assertTrue(activity.isFinishing());
        assertEquals(null, CookieManager.getInstance().getCookie("https://a.example/"));
    }

    @Test
    public void eachRowOpensTheScreenItNames() throws Exception {
        // rows[i] pairs with screens[i]. Each pass calls settingsScreen afresh without going back
        // to the browser first.
        int[] rows = {11, 12, 13, 1, 3, 2, 14, 5, 8, 15, 9};
        Class<?>[] screens = {DisplaySettingsFragment.class, SettingsFragment.class, PrivacyListFragment.class,
                SettingsFragment2.class, SettingsFragment3.class, PrivacySettingsFragment.class,
                DevelopSettingsFragment.class, AboutFragment.class, HomeFragment.class, SkinListFragment.class,
                ScriptListFragment.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i], settingsScreen(rows[i]).getClass());
        }
        // The general screen's rows 4, 6 and 19, and the toolbar layout of buttons and gestures.
        assertEquals(MenuFragment.class, tap(settingsScreen(1), 4).getClass());
        assertEquals(AppearanceSettingsFragment.class, tap(settingsScreen(1), 6).getClass());
        // Row 19 of the general screen opens buttons and gestures, and row 3 there opens the
        // toolbar layout.
        assertEquals(ToolbarLayoutFragment.class, tap(tap(settingsScreen(1), 19), 3).getClass());
    }

    @Test
    public void toolbarButtonRunsTheActionChosenInButtonsAndGestures() throws Exception {
        // Position 3 is used directly because row() only searches the first child adapter, which
        // does not hold the preview.
        RecyclerView list = ((RecyclerFragment) tap(settingsScreen(1), 19)).recyclerView;
        // The toolbar preview follows the three rows; R.array.i entry 6 is "New tab".
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.toolbar_back_button).performClick();
        idle();
        pick(6);
        toBrowser();
        // The count is read after returning to the browser, so the one extra tab below comes only
        // from the button tap.
        int tabs = browser.getTabCount();
        // With no page history the button still takes a tap: it has an action of its own.
        assertTrue(browser.getView().findViewById(R.id.toolbar_back_button).isEnabled());
        browser.getView().findViewById(R.id.toolbar_back_button).performClick();
        idle();
        assertEquals(tabs + 1, browser.getTabCount());
    }

    @Test
    public void swipeChosenByADragOnThePreviewRunsForThatDragOnTheToolbar() throws Exception {
        RecyclerView list = ((RecyclerFragment) tap(settingsScreen(1), 19)).recyclerView;
        // Let go at the far right of the preview, then "New tab".
        ((ViewDraggableLayout) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.toolbar_shortcut_draggable_layout)).dispatchDrag(1000, true);
        idle();
        pick(6);
        toBrowser();
        int tabs = browser.getTabCount();
        // The same drag values as on the preview are dispatched on the browser's own draggable
        // layout; one more tab shows that the chosen action reached the browser.
        browser.draggableLayout.dispatchDrag(1000, true);
        idle();
        assertEquals(tabs + 1, browser.getTabCount());
    }

    @Test
    public void switchesOfButtonsAndGesturesTurnAndReachTheBrowser() throws Exception {
        Fragment gestures = tap(settingsScreen(1), 19);
        // Row 1, swiping on pages to go back and forward, starts on; row 2, the volume keys, off.
        tap(gestures, 1);
        tap(gestures, 2);
        // The rows are looked up again after both taps; row 1 must now be unchecked and row 2
        // checked.
        assertFalse(((CheckBox) row(gestures, 1).findViewById(R.id.setting_item_check)).isChecked());
        assertTrue(((CheckBox) row(gestures, 2).findViewById(R.id.setting_item_check)).isChecked());
        toBrowser();
        // Only the swipe switch is checked on the browser side.
        assertFalse(browser.swipeGestureEnabled);
    }

    @Test
    public void nightBrightnessShadesThePagesInNightMode() throws Exception {
        // Night mode is stored directly, so the shade applies once the brightness is set.
        settings.setNightMode(true);
        tap(tap(settingsScreen(1), 6), 1);
        // The seek bar is the custom view's second child. setProgress does not call
        // onStopTrackingTouch, so the test calls it by hand, as a finger lifting would.
        SeekBar bar = (SeekBar) ((ViewGroup) DialogBuilder.instance.params.customView).getChildAt(1);
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        toBrowser();
        // Progress 100 must show as a black foreground with alpha 100 over the page content.
        assertEquals(Color.argb(100, 0, 0, 0), ((ColorDrawable) browser.contentView.getForeground()).getColor());
    }

    @Test
    public void barsChosenToAlwaysHideStayHidden() throws Exception {
        // Display row 7. This dialog's entries are clicked as children of its custom view rather
        // than through pick().
        tap(settingsScreen(11), 7);
        // R.array.e entry 2: always hide.
        ((ViewGroup) DialogBuilder.instance.params.customView).getChildAt(2).performClick();
        idle();
        toBrowser();
        assertEquals(View.GONE, browser.toolsView.getVisibility());
    }

    @Test
    public void chosenOrientationHoldsTheBrowser() throws Exception {
        // Display row 13.
        tap(settingsScreen(11), 13);
        // R.array.k entry 2: landscape.
        pick(2);
        toBrowser();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void addressBarShowsTheHostWhenChosen() throws Exception {
        // Display row 16.
        tap(settingsScreen(11), 16);
        // R.array.n entry 2: the domain only.
        pick(2);
        toBrowser();
        open("https://a.example/page.html");
        assertEquals("a.example", browser.addressView.getText().toString());
    }

    @Test
    public void chosenLanguageIsTheLanguageOfTheNextStart() throws Exception {
        // Display row 9.
        tap(settingsScreen(11), 9);
        // The dialog lists the tags in order, the system's ("") first.
        List<String> tags = new ArrayList<>(LocaleIconUtils.supportedLanguages().keySet());
        tags.add("");
        Collections.sort(tags);
        // With the empty tag sorted first, the index of "de" in this list is its row in the
        // dialog; tags {de, fr}, for example, become ["", de, fr], giving pick(1).
        pick(tags.indexOf("de"));
        // The restart it then offers ends the process: the next start stands for it.
        Activity next = AppStart.launch(null);
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void chosenSearchEngineIsStoredAndShown() throws Exception {
        SettingsFragment2 general = (SettingsFragment2) settingsScreen(1);
        // Row 11 of the general screen opens the search engine choice.
        tap(general, 11);
        // The last engine is chosen: with n results this is pick(n - 1).
        int last = general.presenter.searchResults.size() - 1;
        pick(last);
        // The stored engine id and the row's description must both follow the choice.
        assertEquals(general.presenter.searchResults.get(last).id, settings.getEngineId());
        assertEquals(general.presenter.searchResults.get(last).title,
                general.adapter.getItem(general.adapter.findPositionById(11)).description);
    }

    @Test
    public void quickTapsOnTheVersionOpenTheLogsWhichShareAsAZip() throws Exception {
        String ours = activity.getFilesDir().getPath();
        // Waits for a JulLogTree whose file pattern lies under this run's files directory before
        // anything is logged.
        waitFor(() -> Timber.forest().stream().anyMatch(tree -> tree instanceof JulLogTree && ((JulLogTree) tree).filePattern.startsWith(ours)));
        // Timber outlives each test's app: drop the log trees that earlier tests planted.
        Timber.forest().stream().filter(tree -> tree instanceof JulLogTree && !((JulLogTree) tree).filePattern.startsWith(ours)).forEach(Timber::uproot);
        // A line is logged so that the log has content to share.
        Timber.w("a line for the log");
        View version = row(settingsScreen(5), 101);
        // Six quick clicks on row 101 of the About screen (home row 5).
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        idle();
        LogViewFragment logs = (LogViewFragment) top();
        // The top bar's share item.
        logs.shareLogs();
        // The share is not started at once, so waitFor polls for a started activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri zip = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(zip.getLastPathSegment().startsWith("blink-log-"));
    }
}
