package app.home;

import static app.home.HomePageTest.idle;
import static app.home.HomePageTest.read;
import static app.home.HomePageTest.top;
import static app.home.HomePageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import app.browser2.BrowserFragment;
import app.config.HistoryItem;
import app.net.PageHtml;
import app.settings.SettingsCatalogFragment;
import app.ui2.FavoritesFragment;
import app.ui2.ItemEditFragment;
import app.ui2.ListFragment;
import app.ui2.ResultFragment;
import pridelin.blink.AppStart;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;
import settings.list.SettingItem;

/** The favorites screen (settings, the row under the home page's) and the home page listing them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void favoritesEditedRemovedAndAddedInTheGridAreWhatTheHomePageLists() throws Exception {
        PageHtml.getSettings().setAgreementState(1);
        PageHtml.getSettings().setRecentUrl("https://example.org/");
        Activity activity = AppStart.launch(null);
        PageHtml.getBookmarkStore().saveFavorite(new HistoryItem("https://a.example/", "Alpha"));
        PageHtml.getBookmarkStore().saveFavorite(new HistoryItem("https://b.example/", "Beta"));
        // Forms drop taps that come within 300 ms of the clock's start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        BrowserFragment browser = ((MainFrameActivity) activity).getBrowserFragment();
        SettingsCatalogFragment.open(browser);
        idle();
        ((SettingsCatalogFragment) top(activity, R.id.fragment_container)).onItemClick2(null, new SettingItem(16, -1, ""), 0);
        idle();
        FragmentManager pages = ((FavoritesFragment) top(activity, R.id.fragment_container)).getChildFragmentManager();
        ListFragment grid = (ListFragment) pages.findFragmentByTag("list");
        waitFor(() -> grid.items.size() == 2 && grid.recyclerView.findViewHolderForAdapterPosition(0) != null);

        // A tap on Alpha: its editor in the grid's place, saved with a new title.
        grid.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        ItemEditFragment editor = (ItemEditFragment) pages.findFragmentByTag("edit");
        editor.nameInput.setText("Alpha renamed");
        editor.requireView().findViewById(R.id.eu).performClick();
        waitFor(() -> pages.findFragmentByTag("edit") == null && grid.isVisible());
        // What a swipe on Beta does (SwipeCallback.onSwiped).
        grid.removeItem(1);
        // The add button: the favorite dialog, empty, saves a new one; the grid shows it.
        grid.requireView().findViewById(R.id.eu).performClick();
        idle();
        ResultFragment dialog = (ResultFragment) pages.findFragmentByTag("add");
        dialog.titleEdit.setText("Gamma");
        // No address: refused, the favorite isn't filled in to be saved.
        dialog.requireView().findViewById(R.id.eu).performClick();
        assertNull(dialog.item.url);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.urlEdit.setText("https://c.example/");
        dialog.requireView().findViewById(R.id.eu).performClick();
        waitFor(() -> ((ListFragment) pages.findFragmentByTag("list")).items.size() == 2);
        assertEquals("Gamma", ((ListFragment) pages.findFragmentByTag("list")).items.get(1).getTitle());

        browser.runCommand(5);
        idle();
        String home = read(new File(activity.getFilesDir(), "homepage.html"));
        assertTrue(home.contains("Alpha renamed"));
        assertTrue(home.contains("Gamma"));
        assertFalse(home.contains("Beta"));

        // On the home page, a link's "edit" (long-press list, 7): the favorite's dialog, found by url.
        browser.openTab("https://c.example/", null, 0, 0, 0, null, 7);
        idle();
        ResultFragment edit = (ResultFragment) browser.getChildFragmentManager().findFragmentByTag("fav_edit");
        waitFor(() -> "Gamma".equals(edit.item.getTitle()));
        edit.titleEdit.setText("Gamma renamed");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        edit.requireView().findViewById(R.id.eu).performClick();
        // The browser's "fav_result" listener writes the home page anew.
        waitFor(() -> read(new File(activity.getFilesDir(), "homepage.html")).contains("Gamma renamed"));
    }
}
