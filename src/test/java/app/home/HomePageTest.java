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
import app.config.HistoryItem;
import app.design.editor.BackgroundFragment;
import app.design.editor.ImageSettingsFragment;
import app.design.editor.OptionsFragment;
import app.design.editor.adapter.BackgroundImageAdapter;
import app.folder.FolderPickerDialogFragment;
import app.net.PageHtml;
import app.settings.SettingsCatalogFragment;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;
import app.util.AppUtils;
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
    static Fragment openEditorTab(Activity activity, int tab) throws Exception {
        SettingsCatalogFragment.open(((MainFrameActivity) activity).getBrowserFragment());
        idle();
        ((SettingsCatalogFragment) top(activity, R.id.fragment_container)).onItemClick2(null, new SettingItem(8, -1, ""), 0);
        idle();
        HomeFragment home = (HomeFragment) top(activity, R.id.fragment_container);
        // The preview's first load (which writes the homepage) is done before any change.
        waitFor(() -> shadowOf(home.webView).getLastLoadedUrl() != null);
        home.requireView().findViewById(tab).performClick();
        idle();
        return home.getChildFragmentManager().findFragmentById(R.id.bi);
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
    public void favoriteWidthSetWithTheSliderIsSaved() throws Exception {
        ImageSettingsFragment tiles = (ImageSettingsFragment) openEditorTab(AppStart.launch(null), R.id.d1);
        // Tapping the width option hands it the seek bar; letting the bar go saves the value.
        tiles.adapter.onOptionTapped(0);
        tiles.seekBar.setProgress(40 - 24);
        ((OptionsFragment.SeekBarListener) shadowOf(tiles.seekBar).getOnSeekBarChangeListener()).onStopTrackingTouch(tiles.seekBar);
        assertEquals(40, settings.getFavoritesDesign().flags & 0x7F);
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
        // The home page showing is told too (ThemeChangeTask).
        assertEquals("javascript:changeTheme()", shadowOf(browser.getWebView()).getLastEvaluatedJavascript());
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
