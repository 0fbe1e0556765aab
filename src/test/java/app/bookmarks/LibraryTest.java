/*
 * Drives the library screens (bookmarks, history and offline pages) and the bookmark,
 * folder-picker and shortcut dialogs in an app launched under Robolectric. start() launches the
 * app, keeps the bookmark store, records any fragment result posted under the key "result", and
 * moves the clock forward. library() shows the tabbed library over the current screen and waits
 * until the page fragment for the requested tab exists. Much of the work finishes off the main
 * thread, so waitFor() alternates real sleeps with main-looper idles until a condition holds.
 * Tests add data through the UI (saveFromPage, visit) or directly through the store and database,
 * then poll the page adapters until the rows match.
 */
package app.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bookmarks.dialog.BookmarkDialog;
import app.bookmarks.ui.BookmarksFragment;
import app.bookmarks.ui.DownloadTabsFragment;
import app.bookmarks.ui.HistoryFragment;
import app.bookmarks.ui.OfflinePagesFragment;
import app.browser.tab.BrowserWebView;
import app.config.HistoryItem;
import app.database.DatabaseHelper;
import app.di.AppComponent;
import app.dialog.DialogBuilder;
import app.folder.FolderPickerFragment;
import app.folder.ShortcutDialogFragment;
import app.history.HistoryRepository;
import app.net.PageHtml;
import app.tasks.ActivityHelper;
import pridelin.blink.AppStart;
import pridelin.blink.BrowserApplication;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;

/**
 * The library screen (bookmarks, history, offline pages) and the add-bookmark dialog in the
 * running app. Until the browser's menu opens the library, it is placed over the current screen
 * the way the code does (DownloadTabsFragment.show, AppUtils.replaceFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    FragmentActivity activity;
    HistoryRepository store;
    /**
     * Filled in by the listener registered in start(); only the offline-page test reads it.
     */
    Bundle result;

    @Before
    public void start() throws Exception {
        PageHtml.getSettings().setAgreementState(1);
        // An earlier visit: the app starts on the browser screen.
        PageHtml.getSettings().setRecentUrl("https://example.org/");
        activity = (FragmentActivity) AppStart.launch(null);
        store = PageHtml.getBookmarkStore();
        // The listener is bound to the activity's lifecycle and keeps only the latest Bundle.
        activity.getSupportFragmentManager().setFragmentResultListener("result", activity, (key, b) -> result = b);
        // Forms and lists drop taps that come within 300 ms of the clock's start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, then one last check that fails the test if
        // the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the library over the current screen on a page: 1 bookmarks, 2 history, 3 offline. */
    Fragment library(int page) throws InterruptedException {
        DownloadTabsFragment.show(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container), page);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment library = activity.getSupportFragmentManager().findFragmentByTag("DownloadTabsFragment");
        // Child pages are tagged "f" followed by the page index minus one, so page 1 waits for
        // "f0" and page 2 for "f1".
        waitFor(() -> library.getChildFragmentManager().findFragmentByTag("f" + (page - 1)) != null);
        return library.getChildFragmentManager().findFragmentByTag("f" + (page - 1));
    }

    /** The add-bookmark dialog for a page, filled in and saved. */
    BookmarkDialog saveFromPage(String url, String title, boolean alsoHome) throws InterruptedException {
        // The arguments are passed through to newInstance as given; the dialog's own form page
        // then shows up as child "f0".
        BookmarkDialog dialog = BookmarkDialog.newInstance(-1, url, title, 0);
        dialog.show(activity.getSupportFragmentManager(), "bookmark");
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> dialog.getChildFragmentManager().findFragmentByTag("f0") != null);
        Fragment form = dialog.getChildFragmentManager().findFragmentByTag("f0");
        if (alsoHome) {
            // The aj view is clicked only when the caller asks for the home-page option, before
            // the eu view is clicked.
            form.requireView().findViewById(R.id.aj).performClick();
        }
        form.requireView().findViewById(R.id.eu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With an empty title or address the dialog stays open, so the wait applies only when both
        // are filled in.
        if (!title.isEmpty() && !url.isEmpty()) {
            // Saved: the dialog closes.
            waitFor(() -> !dialog.isAdded());
        }
        return dialog;
    }

    static List<String> titles(List<HistoryItem> items, boolean folders) {
        List<String> titles = new ArrayList<>();
        for (HistoryItem item : items) {
            // Keeps either folders or plain bookmarks, in adapter order, so a test can check each
            // kind on its own.
            if (item.isFolder() == folders) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }

    static void tap(RecyclerView list, int position) {
        // Lets pending layout run so that the holder at that position exists before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedBookmarksListInTheChosenOrder() throws Exception {
        saveFromPage("https://a.example/", "Alpha", false);
        saveFromPage("https://b.example/", "Beta", false);
        BookmarksFragment page = (BookmarksFragment) library(1);
        // Order 0 lists the bookmarks in the order they were saved: Alpha, then Beta.
        page.setSortOrder(0);
        waitFor(() -> titles(page.adapter.items, false).equals(List.of("Alpha", "Beta")));
        // The sort menu's second entry: newest first.
        page.setSortOrder(1);
        waitFor(() -> titles(page.adapter.items, false).equals(List.of("Beta", "Alpha")));
    }

    @Test
    public void bookmarkMovedToANewFolderShowsOnlyThere() throws Exception {
        saveFromPage("https://a.example/", "Alpha", false);
        saveFromPage("https://b.example/", "Beta", false);
        BookmarksFragment page = (BookmarksFragment) library(1);
        page.setSortOrder(0);
        waitFor(() -> page.adapter.items.size() == 2);
        // The selection's actions show once Edit is pressed.
        assertEquals(View.GONE, page.moveButton.getVisibility());
        page.requireView().findViewById(R.id.ev).performClick();
        assertEquals(View.VISIBLE, page.moveButton.getVisibility());
        // In edit mode a row tap selects it; with order 0, row 1 is Beta, the bookmark that ends
        // up in the new folder.
        tap(page.recyclerView, 1);
        page.requireView().findViewById(R.id.fb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FolderPickerFragment picker = (FolderPickerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FolderPickerFragment");
        // The picker's new-folder dialog answers with the name; a tap on its row picks it.
        DialogBuilder.Result named = new DialogBuilder.Result();
        named.edits = new String[]{"Later"};
        waitFor(() -> picker.adapter.getItemCount() > 0);
        // Feeding the picker a result whose edits hold "Later" creates the folder, and
        // selectFolder then moves the selection into it.
        picker.onResult(named);
        picker.selectFolder("Later");
        waitFor(() -> titles(page.adapter.items, true).equals(List.of("Later")));
        assertEquals(List.of("Alpha"), titles(page.adapter.items, false));
        // Row 0 is now the Later folder, so tapping it opens it and the list shows only Beta.
        tap(page.recyclerView, 0);
        waitFor(() -> titles(page.adapter.items, false).equals(List.of("Beta")));
    }

    @Test
    public void exportedHtmlImportsIntoACleanApp() throws Exception {
        saveFromPage("https://a.example/", "Alpha", false);
        // Added straight to the store, with a folder and an apostrophe in its title, next to the
        // one saved through the dialog.
        store.saveBookmark(HistoryItem.create("https://n.example/", "Today's news", "News"));
        List<String> saved = rows();
        BookmarksFragment page = (BookmarksFragment) library(1);
        File file = new File(activity.getCacheDir(), "bookmarks.html");
        // The more menu's export entry, then the file the document picker gives.
        page.onExportOption(2);
        answerPicker(Uri.fromFile(file));
        waitFor(() -> file.length() > 0);

        DatabaseHelper db = ((AppComponent) BrowserApplication.component).dataSourceProvider.get();
        // Empties the bookmarks table so that every row after the import comes from the file.
        db.getDatabase().delete("bookmarks", null, null);
        assertTrue(store.listAll().isEmpty());
        page.onExportOption(1);
        answerPicker(Uri.fromFile(file));
        waitFor(() -> rows().equals(saved));
        // The view model reports how many bookmarks came in: two, one for each bookmark in the
        // file.
        waitFor(() -> Integer.valueOf(2).equals(page.viewModel.countSignal.getValue()));

        // A store that can't save: the import reports that nothing came in.
        db.getDatabase().execSQL("DROP TABLE bookmarks");
        page.onExportOption(1);
        answerPicker(Uri.fromFile(file));
        waitFor(() -> Integer.valueOf(0).equals(page.viewModel.countSignal.getValue()));
    }

    void answerPicker(Uri picked) {
        // The same step as the picker reply in BackupTest, but it runs the looper until idle
        // instead of for a fixed 100 ms.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (HistoryItem item : store.listAll()) {
            // The folder is part of each row's text, so a bookmark that comes back outside its
            // folder does not match.
            rows.add(item.getUrl() + " " + item.getTitle() + " " + item.folder);
        }
        // Sorting makes the comparison independent of the order in which listAll returns rows.
        rows.sort(null);
        return rows;
    }

    @Test
    public void dialogRefusesAnEmptyTitleOrAddress() throws Exception {
        BookmarkDialog dialog = saveFromPage("https://a.example/", "", false);
        // The dialog is still showing and nothing reached the store.
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(store.listAll().isEmpty());
        // With no address the form hands nothing on to be saved.
        assertNull(saveFromPage("", "Alpha", false).viewModel.resultSource.getValue());
    }

    @Test
    public void favoriteAddedWithTheBookmarkShowsOnTheHomePage() throws Exception {
        saveFromPage("https://a.example/", "Alpha", true);
        // The home-page option adds a favorite along with the bookmark.
        assertEquals("https://a.example/", store.getAllFavorites().get(0).getUrl());
        assertTrue(ActivityHelper.buildHomepage(activity).contains("https://a.example/"));
        // The favorite editor looks it up by its address, with or without the last slash.
        assertEquals("Alpha", store.findFavoriteByUrl("https://a.example").getTitle());
    }

    @Test
    public void shortcutDialogPinsAShortcutThatOpensThePage() throws Exception {
        ShortcutDialogFragment dialog = new ShortcutDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", "Alpha");
        args.putString("url", "https://a.example/");
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the eu view pins the shortcut, and Robolectric's ShortcutManager records it as
        // pinned.
        dialog.requireView().findViewById(R.id.eu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("Alpha", pinned.get(0).getShortLabel().toString());
        Intent open = pinned.get(0).getIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://a.example/", open.getDataString());
        // The pinned intent opens the page's address in MainFrameActivity.
        assertEquals(MainFrameActivity.class.getName(), open.getComponent().getClassName());
    }

    /** The browser loads a page and the page reports its title. */
    void visit(String url, String title) throws Exception {
        BrowserWebView web = ((MainFrameActivity) activity).getBrowserFragment().getWebView();
        web.loadUrl(url);
        // The title is delivered through the view's chrome client, and the history row is written
        // once the title arrives.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        // Polls the history search until exactly one row has this title.
        waitFor(() -> store.searchHistory(title, 1).size() == 1);
    }

    @Test
    public void visitedPagesListNewestFirstAndSearchFindsOne() throws Exception {
        visit("https://a.example/", "Alpha");
        // Rows keep whole seconds.
        Thread.sleep(1100);
        visit("https://b.example/", "Beta");
        HistoryFragment page = (HistoryFragment) library(2);
        waitFor(() -> titles(page.adapter.items, false).equals(List.of("Beta", "Alpha")));
        // One date section over both rows, titled "today".
        assertEquals(List.of(page.getString(R.string.q0)), page.headerManager.titleList);
        // Typing into the search field narrows the list to matching rows.
        page.searchInput.setText("Beta");
        waitFor(() -> titles(page.adapter.items, false).equals(List.of("Beta")));
    }

    @Test
    public void removingTheOnlyVisitedPageDeletesIt() throws Exception {
        visit("https://a.example/", "Alpha");
        HistoryFragment page = (HistoryFragment) library(2);
        waitFor(() -> page.adapter.items.size() == 1);
        // The row menu's "remove".
        page.handleItemAction(0, 2);
        // The first page of history is empty, so the row was deleted from the store and not just
        // hidden from the list.
        waitFor(() -> store.getPage(0, 10).isEmpty());
    }

    @Test
    public void clearingTheLastHourLeavesOlderRows() throws Exception {
        visit("https://a.example/", "Alpha");
        visit("https://b.example/", "Beta");
        DatabaseHelper db = ((AppComponent) BrowserApplication.component).dataSourceProvider.get();
        // Moves Alpha's time back by 7200 seconds, two hours, so a clear of the last hour no
        // longer reaches it.
        db.getDatabase().execSQL("update history set updated_at = updated_at - 7200 where url = ?", new Object[]{"https://a.example/"});
        HistoryFragment page = (HistoryFragment) library(2);
        waitFor(() -> page.adapter.items.size() == 2);
        // Cleared so that the wait below can only succeed on the dialog opened by the ep click.
        DialogBuilder.instance = null;
        page.requireView().findViewById(R.id.ep).performClick();
        waitFor(() -> DialogBuilder.instance != null && DialogBuilder.instance.dialog.isShowing());
        // The ranges run from the widest to the last hour.
        ListView ranges = DialogBuilder.instance.contentView.findViewById(R.id.cq);
        ranges.performItemClick(null, ranges.getAdapter().getCount() - 1, 0);
        // Beta, visited within the hour, is gone; only Alpha is left, both in the list and in the
        // store.
        waitFor(() -> titles(page.adapter.items, false).equals(List.of("Alpha")));
        assertEquals(1, store.getPage(0, 10).size());
    }

    @Test
    public void savedPageListsAndOpensInTheBrowser() throws Exception {
        File saved = new File(new File(activity.getFilesDir(), "offline"), "Example.mht");
        saved.getParentFile().mkdirs();
        // The page is written straight into the offline folder with only a MIME header line, which
        // is enough for the list to show it.
        java.nio.file.Files.writeString(saved.toPath(), "MIME-Version: 1.0\r\n");
        OfflinePagesFragment page = (OfflinePagesFragment) library(3);
        waitFor(() -> page.adapter.getItemCount() == 1);
        // The row's name is the file name without its .mht extension.
        assertEquals("Example", page.adapter.getItem(0).name);
        // The row menu's "open with": another app gets the file through the app's FileProvider.
        page.onItemMenuAction(page.adapter.getItem(0), 0, 2);
        Intent openWith = shadowOf(activity).getNextStartedActivity();
        // The file goes out as a content URI under the app's provider authority, with read
        // permission granted to the app that receives it.
        assertEquals("pridelin.blink.provider", openWith.getData().getAuthority());
        assertTrue((openWith.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A plain row tap hands the page to the browser as a fragment result with parallel urls
        // and wheres arrays, and the library closes.
        tap(page.recyclerView, 0);
        waitFor(() -> result != null);
        assertEquals(page.adapter.getItem(0).getUriString(), result.getStringArray("urls")[0]);
        assertEquals(0, result.getIntArray("wheres")[0]);
        assertFalse(page.isAdded());
    }
}
