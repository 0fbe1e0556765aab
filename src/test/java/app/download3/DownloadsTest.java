/*
 * Drives the launched app through download scenarios against a local FileServer: a page's download
 * link, a long-pressed image, the list's add dialog, pause from the notification and resume from
 * the list, a 404, deletion, a PDF and the folder setting. startApp leaves a browser fragment
 * whose download path points at a plain directory, and endProcess clears the downloader's
 * singletons so the next test builds them for its own application. The download service runs only
 * when the test starts it, so idle() delivers queued service intents around each main-looper run,
 * and waitFor() repeats that until a condition holds.
 */
package app.download3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import app.browser2.BrowserFragment;
import app.dialog.DialogBuilder;
import app.net.PageHtml;
import app.pageinfo.PageToolsTest;
import app.pdf.PdfViewerFragment;
import app.settings.SettingsCatalogFragment;
import app.settings.SettingsFragment2;
import app.download.DownloadManager2;
import app.download.core.AppExecutorsHolder;
import app.download.core.ComponentHolder;
import download.store.model.DownloadTask;
import settings.list.SettingItem;
import pridelin.blink.AppStart;
import pridelin.blink.GardenFrame;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;
import pridelin.blink.service.DownloadService;

/** Downloads from the running app: a page's link, the list's "add", pause and resume, failure, delete, the folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BrowserFragment browser;
    private File folder;
    /**
     * One service controller, made from the first start intent and reused for every later one, so
     * all commands reach the same DownloadService instance.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void startApp() throws Exception {
        // The list loads on the io scheduler: run that in order, so its rows don't race the test's.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Past the first launch: the agreement accepted and a page opened before (BrowserScreenTest).
        PageHtml.getSettings().setAgreementState(1);
        PageHtml.getSettings().setRecentUrl("https://example.org/");
        browser = ((MainFrameActivity) AppStart.launch(null)).getBrowserFragment();
        // Files are saved here under the name the test gives, which is where the byte comparisons
        // read them.
        folder = new File(app.getExternalFilesDir(null), "Download");
        // The download folder setting: a plain folder, as the host has no MediaStore provider.
        browser.settings.setDownloadPath(folder.getAbsolutePath());
    }

    @After
    public void endProcess() {
        // Undoes the trampoline io handler so that it doesn't carry over into other test classes.
        RxJavaPlugins.reset();
        // The downloader's singletons belong to this test's application, as in a new process.
        DownloadManager2.instance = null;
        ComponentHolder.instance = null;
        AppExecutorsHolder.instance = null;
        NotificationCache.instance = null;
    }

    @Test
    public void aLinkDownloadsTheServedBytesAndListsThemFinished() throws Exception {
        try (FileServer server = new FileServer("a.zip", 1600000)) {
            // The WebView's download listener gets the call a page's link would make; the length
            // passed is -1, so the 1600000 the dialog waits for must come from the served file.
            shadowOf(browser.currentWebView()).getDownloadListener().onDownloadStart(server.url("a.zip"),
                    "Mozilla/5.0", "attachment; filename=a.zip", "application/zip", -1);
            idle();
            DownloadDialog dialog = (DownloadDialog) browser.getChildFragmentManager().findFragmentByTag("download");
            waitFor(() -> dialog.info.contentLength == 1600000);
            // A click on the dialog's view eu, after which the store holds the task this test
            // reads back.
            dialog.requireView().findViewById(R.id.eu).performClick();
            DownloadTask task = waitForStatus(downloads().taskStore.getAllTasks().get(0).id, 100);
            assertEquals(3, downloads().taskStore.getChunks(task.id).size());
            // The saved file must match the server's seeded bytes one for one, so its three chunks
            // were written in the right places.
            assertArrayEquals(server.bytes, Files.readAllBytes(new File(folder, "a.zip").toPath()));

            DownloadListFragment list = openList();
            DownloadAdapter.ViewHolder row = row(list, 0);
            assertEquals("a.zip", row.itemHolder.title.getText().toString());
            // 1600000 bytes is about 1.53 MiB, which the row shows as 1.5 MB.
            assertEquals("1.5 MB", row.itemHolder.subtitle.getText().toString());
            assertEquals(task.id, list.itemList.getItem(0).id);
            // A tap opens the file in another app, through the FileProvider.
            row.itemView.performClick();
            // Robolectric records the activity start instead of launching another app, so the
            // intent can be read back.
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("content", view.getData().getScheme());
        }
    }

    @Test
    public void savingALongPressedImageShowsItsServedSize() throws Exception {
        try (FileServer server = new FileServer("e.png", 3000)) {
            WebView page = browser.currentWebView();
            // The shadow reports an image at the server's URL as what the touch hits.
            shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.url("e.png")));
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // A second on the main looper with the finger still down lets the long-press fire,
            // which opens the action list.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // "Save image", the fifth action.
            ((ListView) DialogBuilder.instance.contentView.findViewById(R.id.cq)).performItemClick(null, 4, 5);
            idle();
            DownloadDialog dialog = (DownloadDialog) browser.getChildFragmentManager().findFragmentByTag("download");
            waitFor(() -> dialog.info.contentLength == 3000);
            assertEquals(View.VISIBLE, dialog.sizeView.getVisibility());
        }
    }

    @Test
    public void aPausedDownloadResumesToTheSameBytes() throws Exception {
        try (FileServer server = new FileServer("b.bin", 1600000)) {
            // Adds 100 ms after each 16 KiB write: one full response of 1600000 bytes takes about
            // 98 writes, close to ten seconds, which leaves time to pause midway.
            server.delayMillis = 100;
            DownloadListFragment list = openList();
            long id = addUrl(list, server.url("b.bin"), "b.bin");
            waitForStatus(id, 92);
            // Gives the transfer 300 ms more before the pause, so some bytes arrive but, at this
            // delay, not all of them.
            Thread.sleep(300);
            // The notification's pause button, through DownloadReceiver
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is posted under the task id cast to int.
            Notification notification = shadowOf(manager).getNotification((int) id);
            assertEquals(app.getString(R.string.et), notification.actions[0].title.toString());
            notification.actions[0].actionIntent.send();
            waitForStatus(id, 80);
            // The bytes counted across the chunks are fewer than the file's, so the pause cut the
            // transfer short.
            assertTrue(downloads().taskStore.getChunks(id).stream().mapToLong(c -> c.downloaded).sum() < server.bytes.length);
            server.delayMillis = 0;
            // The paused task's notification offers resume; its tap opens the list, whose row resumes it.
            waitFor(() -> shadowOf(manager).getNotification((int) id).actions[0].title.toString().equals(app.getString(R.string.eu)));
            row(tap(shadowOf(manager).getNotification((int) id)), 0).itemHolder.arrow.performClick();
            waitForStatus(id, 100);
            // The resumed file is byte-identical, so the data fetched after resuming fits with the
            // bytes kept from before the pause.
            assertArrayEquals(server.bytes, Files.readAllBytes(new File(folder, "b.bin").toPath()));
        }
    }

    @Test
    @Config(shadows = PageToolsTest.ShadowPdfRenderer.class)
    public void aFinishedPdfOpensInTheBuiltInViewerWhenNoAppTakesIt() throws Exception {
        try (FileServer server = new FileServer("f.pdf", 3000)) {
            DownloadListFragment list = openList();
            waitForStatus(addUrl(list, server.url("f.pdf"), "f.pdf"), 100);
            // With activity checking on, starting an activity that nothing resolves throws instead
            // of being recorded, so the row's tap finds no app for the PDF.
            shadowOf(app).checkActivities(true);
            row(list, 0).itemView.performClick();
            idle();
            // In the browser's overlay, over the list.
            assertTrue(list.getParentFragmentManager().findFragmentByTag(PdfViewerFragment.class.getSimpleName()).isVisible());
        }
    }

    @Test
    public void aMissingFileEndsAsFailed() throws Exception {
        try (FileServer server = new FileServer("c.bin", 1000)) {
            DownloadListFragment list = openList();
            // The server answers 404 for any path but its own file.
            long id = addUrl(list, server.url("none.bin"), "none.bin");
            DownloadTask task = waitForStatus(id, 200);
            assertEquals("downloader.HttpException: 404 Not Found", task.remark);
            idle();
            // The row's subtitle is string f2 formatted with the stored remark.
            assertEquals(app.getString(R.string.f2, task.remark), row(list, 0).itemHolder.subtitle.getText().toString());
        }
    }

    @Test
    public void deletingWithTheFileRemovesTaskAndFile() throws Exception {
        try (FileServer server = new FileServer("d.bin", 3000)) {
            DownloadListFragment list = openList();
            long id = addUrl(list, server.url("d.bin"), "d.bin");
            waitForStatus(id, 100);
            File file = new File(folder, "d.bin");
            assertTrue(file.exists());
            row(list, 0).itemView.performLongClick();
            ListView menu = DialogBuilder.instance.contentView.findViewById(R.id.cq);
            // The menu's last position; reading the count keeps the test independent of how many
            // items come before it.
            menu.performItemClick(null, menu.getCount() - 1, 3);
            // The menu's click opens another dialog, which is now DialogBuilder.instance.
            DialogBuilder confirm = DialogBuilder.instance;
            confirm.contentView.findViewById(R.id.al).performClick();
            confirm.contentView.findViewById(R.id.en).performClick();
            waitFor(() -> list.itemList.items.isEmpty());
            assertFalse(file.exists());
            assertNull(downloads().taskStore.getTask(id));
            // Chunks for a deleted task come back as null, not as an empty list.
            assertNull(downloads().taskStore.getChunks(id));
        }
    }

    @Test
    public void theFolderRowGoesBackToTheDefaultFolder() throws Exception {
        // A document-tree URI, whose row should read Mine rather than the raw address.
        browser.settings.setDownloadPath("content://com.android.externalstorage.documents/tree/primary%3AMine");
        browser.onMenuItemSelected(10);
        idle();
        ((SettingsCatalogFragment) top()).onItemClick2(null, new SettingItem(1, -1, ""), 0);
        idle();
        SettingsFragment2 general = (SettingsFragment2) top();
        // Found by id 14 rather than by position, so the row's place in the list can change.
        int position = general.adapter.findPositionById(14);
        assertEquals("Mine", general.adapter.getItem(position).description);
        general.onItemClick(null, general.adapter.getItem(position), position);
        // "Use the default folder", then "Choose another folder" (the document tree picker).
        ListView choices = DialogBuilder.instance.contentView.findViewById(R.id.cq);
        assertEquals(app.getString(R.string.r), ((DialogBuilder.ListItem) choices.getItemAtPosition(0)).label);
        choices.performItemClick(null, 0, 0);
        idle();
        // Choosing the default stores Environment.DIRECTORY_DOWNLOADS itself, and the row's
        // description updates to it without reopening the screen.
        assertEquals(Environment.DIRECTORY_DOWNLOADS, browser.settings.getDownloadPath());
        assertEquals(Environment.DIRECTORY_DOWNLOADS, general.adapter.getItem(position).description);
    }

    private Fragment top() {
        // Settings screens are added to fragment_container of the activity holding the browser, so
        // the browser's parent manager finds them.
        return browser.getParentFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private DownloadManager2 downloads() {
        return DownloadManager2.getInstance(app);
    }

    /** The menu's item 4: the list in an overlay over the browser. */
    private DownloadListFragment openList() throws Exception {
        browser.onMenuItemSelected(4);
        idle();
        Fragment overlay = browser.getChildFragmentManager().findFragmentByTag("downloads");
        // A second run lets the overlay add its own child, the list, before it is read.
        idle();
        return (DownloadListFragment) overlay.getChildFragmentManager().getFragments().get(0);
    }

    /** A tap on a notification: GardenFrame hands its action to MainFrameActivity, whose browser opens the list. */
    private DownloadListFragment tap(Notification notification) throws Exception {
        // The notification's content intent is replayed into a fresh GardenFrame, and whatever
        // that activity starts is built as the MainFrameActivity.
        Activity frame = Robolectric.buildActivity(GardenFrame.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        FragmentActivity main = Robolectric.buildActivity(MainFrameActivity.class, shadowOf(frame).getNextStartedActivity()).setup().get();
        idle();
        return (DownloadListFragment) main.getSupportFragmentManager().findFragmentByTag(DownloadListFragment.class.getSimpleName());
    }

    /** The list's "add" action: the URL and name dialog, then its Download button. */
    private long addUrl(DownloadListFragment list, String url, String name) throws Exception {
        list.onActionClick(list.addUrlAction);
        DialogBuilder dialog = DialogBuilder.instance;
        ((EditText) dialog.contentView.findViewById(0)).setText(url);
        ((EditText) dialog.contentView.findViewById(1)).setText(name);
        dialog.contentView.findViewById(R.id.en).performClick();
        idle();
        // Position 0 is taken to be the task just added.
        return list.itemList.getItem(0).id;
    }

    private DownloadAdapter.ViewHolder row(DownloadListFragment list, int position) throws Exception {
        // A RecyclerView has no holder for a position until it lays that row out, so the test
        // waits for one.
        waitFor(() -> list.listView.findViewHolderForAdapterPosition(position) != null);
        return (DownloadAdapter.ViewHolder) list.listView.findViewHolderForAdapterPosition(position);
    }

    private DownloadTask waitForStatus(long id, int status) throws Exception {
        // The task may not be stored yet when polling starts, hence the null check before reading
        // its status.
        waitFor(() -> downloads().taskStore.getTask(id) != null && downloads().taskStore.getTask(id).status == status);
        return downloads().taskStore.getTask(id);
    }

    /** Runs the main thread and the services the app started (as Android would) until done. */
    private void waitFor(BooleanSupplier done) throws Exception {
        // 600 rounds with a 20 ms sleep each: at least twelve seconds before the test fails.
        for (int i = 0; i < 600; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private void idle() {
        // Services already queued run first, then the looper, then any services the looper's work
        // started, so a command and the main-thread work it posts settle in one call.
        startServices();
        shadowOf(Looper.getMainLooper()).idle();
        startServices();
    }

    private void startServices() {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }
}
