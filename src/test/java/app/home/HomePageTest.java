package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.browser2.BrowserFragment;
import app.cache.LoadStateRegistry;
import app.config.HistoryItem;
import app.config.ParsedUrl;
import app.design.editor.BackgroundFragment;
import app.design.editor.OptionsFragment;
import app.design.editor.adapter.BackgroundImageAdapter;
import app.design.editor.model.option.SliderOption;
import app.folder.FolderPickerDialogFragment;
import app.net.PageHtml;
import app.settings.SettingsCatalogFragment;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;
import app.util.AppUtils;
import app.util2.LocaleIconUtils;
import pridelin.blink.AppStart;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;
import settings.list.SettingItem;

/** The app's homepage, its design editor (settings, row 8) and night mode (menu item 1). */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    SettingsAccessor settings;

    @Before
    public void acceptAgreement() {
        settings = PageHtml.getSettings();
        // What the agreement's button and an earlier visit leave in the settings.
        settings.setAgreementState(1);
        settings.setRecentUrl("https://example.org/");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static Fragment top(Activity activity, int container) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void newTabOpensTheHomepageWrittenFromTheFavorites() throws Exception {
        Activity activity = AppStart.launch(null);
        BrowserFragment browser = ((MainFrameActivity) activity).getBrowserFragment();
        // What the favorites screens do on a change.
        PageHtml.getBookmarkStore().saveFavorite(new HistoryItem("https://example.com/", "Example favorite"));
        DefaultFlags.getInstance().setFlag(1, true);
        browser.runCommand(5);
        idle();
        File home = new File(activity.getFilesDir(), "homepage.html");
        assertEquals("file://" + home.getPath(), shadowOf(browser.getWebView()).getLastLoadedUrl());
        assertTrue(read(home).contains("Example favorite"));
        assertTrue(read(home).contains("homepage.css"));
    }

    /** Settings, row 8 (the home page design), then the editor's tab. */
    static OptionsFragment openEditorTab(Activity activity, int tab) throws Exception {
        SettingsCatalogFragment.open(((MainFrameActivity) activity).getBrowserFragment());
        idle();
        ((SettingsCatalogFragment) top(activity, R.id.fragment_container)).onItemClick2(null, new SettingItem(8, -1, ""), 0);
        idle();
        HomeFragment home = (HomeFragment) top(activity, R.id.fragment_container);
        // The preview's first load (which writes the homepage) is done before any change.
        waitFor(() -> shadowOf(home.webView).getLastLoadedUrl() != null);
        return showTab(activity, tab);
    }

    /** Another tab of the open editor. */
    static OptionsFragment showTab(Activity activity, int tab) {
        HomeFragment home = (HomeFragment) top(activity, R.id.fragment_container);
        home.requireView().findViewById(tab).performClick();
        idle();
        return (OptionsFragment) home.getChildFragmentManager().findFragmentById(R.id.bi);
    }

    /** Tapping a slider option hands it the seek bar; letting the bar go saves the value. */
    static void slide(OptionsFragment panel, int position, int value) {
        panel.adapter.onOptionTapped(position);
        panel.seekBar.setProgress(value - ((SliderOption) panel.adapter.getItem(position)).min);
        ((OptionsFragment.SeekBarListener) shadowOf(panel.seekBar).getOnSeekBarChangeListener()).onStopTrackingTouch(panel.seekBar);
    }

    @Test
    public void backgroundColourPickedInTheEditorIsInTheHomepageStyle() throws Exception {
        Activity activity = AppStart.launch(null);
        BackgroundFragment background = (BackgroundFragment) openEditorTab(activity, R.id.d0);
        // The grid's click listener: the first preset colour after "default" and "pick image".
        background.onItemSelected(2);
        String colour = String.format("#%06x", BackgroundImageAdapter.PRESET_COLORS[0] & 0xFFFFFF);
        File css = new File(activity.getFilesDir(), "homepage.css");
        waitFor(() -> read(css).contains("background: " + colour + ";"));
    }

    @Test
    public void designEditorControlsShowInTheWrittenHomepage() throws Exception {
        Activity activity = AppStart.launch(null);
        PageHtml.getBookmarkStore().saveFavorite(new HistoryItem("https://a.example/", "Alpha"));
        // The site's icon, as PageLoadClient keeps it.
        new File(LocaleIconUtils.getIconPath(activity)).mkdirs();
        new File(LocaleIconUtils.getIconPath(activity), "a.example.png").createNewFile();
        File html = new File(activity.getFilesDir(), "homepage.html");
        File css = new File(activity.getFilesDir(), "homepage.css");
        slide(openEditorTab(activity, R.id.d2), 1, 60);
        waitFor(() -> read(css).contains("#logo img{width:60px;"));
        waitFor(() -> read(html).contains("a.example.png"));
        OptionsFragment tiles = showTab(activity, R.id.d1);
        slide(tiles, 0, 40);
        waitFor(() -> read(css).contains(".fav img,.fav b{display:block;margin:auto;width:40px;"));
        // The icons switch: the first letter on the site's colour instead.
        tiles.adapter.onOptionTapped(3);
        waitFor(() -> read(html).contains("<b style=\"background:#"));
        slide(showTab(activity, R.id.d3), 0, 50);
        waitFor(() -> read(css).contains("border-radius:11px;"));
        // The search box's switches: blurred, then hidden.
        OptionsFragment search = showTab(activity, R.id.cz);
        search.adapter.onOptionTapped(0);
        waitFor(() -> read(css).contains("backdrop-filter:blur(8px);"));
        search.adapter.onOptionTapped(1);
        waitFor(() -> read(css).contains("#search{padding:0 16px 20px;display:none;}"));
    }

    @Test
    public void nightModeMenuItemSwitchesTheTheme() throws Exception {
        Activity activity = AppStart.launch(null);
        assertEquals(0xFFFFFFFF, AppUtils.resolveThemeAttr(activity, R.attr.z));
        BrowserFragment browser = ((MainFrameActivity) activity).getBrowserFragment();
        waitFor(() -> browser.getWebView() != null);
        // The page's load told it the theme already; only the switch's call may follow.
        browser.getWebView().evaluateJavascript("", null);
        browser.onMenuItemSelected(1);
        idle();
        assertTrue(settings.isNightModeOn());
        assertEquals(0xFF121212, AppUtils.resolveThemeAttr(activity, R.attr.z));
        // The home page showing is told too (ThemeChangeTask): its changeTheme() asks the browser,
        // which now answers night, and its style has night colours.
        assertEquals("javascript:changeTheme()", shadowOf(browser.getWebView()).getLastEvaluatedJavascript());
        String page = shadowOf(browser.getWebView()).getLastLoadedUrl();
        assertTrue(read(new File(page.substring(7))).contains("function changeTheme(){"));
        assertTrue(browser.jsInterface.isNightMode());
        assertTrue(read(new File(activity.getFilesDir(), "homepage.css")).contains("html.night{--content:#fafafa;"));
    }

    /** Typed blink: addresses, a link of the catalog and the "Bookmarks" home page choice. */
    @Test
    public void internalAddressesShowThePagesWrittenFromTheAppsData() throws Exception {
        Activity activity = AppStart.launch(null);
        BrowserFragment browser = ((MainFrameActivity) activity).getBrowserFragment();
        PageHtml.getBookmarkStore().saveBookmark(HistoryItem.create("https://example.com/docs", "Docs", ""));
        PageHtml.getBookmarkStore().updateTitle("https://example.net/", "Visited page");
        // What ResourceBlockingClient records of a request it blocked on the tab's page.
        LoadStateRegistry.getInstance().getState(browser.getCurrentTab().getTabId()).pending.add(new ParsedUrl("https://ads.example/ad.js", true));
        String[][] pages = {{"blink://bookmarks", "Docs"}, {"blink://history", "Visited page"}, {"blink://log", "https://ads.example/ad.js"},
                {"blink://about", "App Version:"}, {"blink://catalog", "href=\"blink://history\""}, {"blink://nothing", "id=\"search\""}};
        for (String[] typed : pages) {
            browser.onAddressInput(typed[0]);
            idle();
            String loaded = shadowOf(browser.getWebView()).getLastLoadedUrl();
            assertTrue(typed[0], read(new File(loaded.substring(7))).contains(typed[1]));
        }
        assertTrue(browser.handleUrl("blink://about"));
        idle();
        assertTrue(shadowOf(browser.getWebView()).getLastLoadedUrl().endsWith("/about.html"));
        settings.setHomePage("about:bookmarks");
        browser.runCommand(5);
        idle();
        assertTrue(shadowOf(browser.getWebView()).getLastLoadedUrl().endsWith("/bookmarks.html"));
    }

    /** A bookmark folder added to the favorites: its home page link lists it, and the bookmark tapped there loads. */
    @Test
    public void folderFavoriteListsItsBookmarksAndTheTappedOneLoads() throws Exception {
        Activity activity = AppStart.launch(null);
        BrowserFragment browser = ((MainFrameActivity) activity).getBrowserFragment();
        PageHtml.getBookmarkStore().saveBookmark(HistoryItem.create("https://example.com/docs", "Docs", "Work"));
        // What the web client asks the browser for the tapped link "folder://Work" of the home page.
        assertTrue(browser.handleUrl("folder://Work"));
        idle();
        FolderPickerDialogFragment folder = (FolderPickerDialogFragment) browser.getChildFragmentManager().findFragmentByTag("folder");
        // The parent folder ("..") and the bookmark.
        waitFor(() -> folder.adapter.getItemCount() == 2);
        int docs = folder.adapter.getItem(0).isFolder() ? 1 : 0;
        folder.adapter.itemClickListener.onItemClick(null, docs);
        idle();
        assertEquals("https://example.com/docs", shadowOf(browser.getWebView()).getLastLoadedUrl());
    }
}
