/*
 * Robolectric tests of the browser's page tools. Each test starts the browser with
 * ScannerTest.startBrowser and opens a tool by a menu id, a click or a key. It idles the main
 * looper so the resulting fragment transaction commits, then finds the fragment by tag. Work that
 * finishes later is polled with ScannerTest.waitFor. PdfRenderer is swapped for ShadowPdfRenderer
 * through @Config; it counts page objects in the file, and pdf(n) writes files it can count. The
 * translation test runs a local HttpServer and stops it in a finally block.
 */
package app.pageinfo;

import static app.scanner.ScannerTest.startBrowser;
import static app.scanner.ScannerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.browser.lines.TextLinesFragment;
import app.browser2.BrowserFragment;
import app.browser2.QrCodeDialogFragment;
import app.download.ui.MenuFragment;
import app.download.ui.ScriptListFragment;
import app.download3.DownloadListFragment;
import app.bookmarks.ui.OfflinePagesFragment;
import app.net.PageHtml;
import app.pdf.PdfViewerFragment;
import app.scanner.QrDecoder;
import p.translate.model.TranslateLanguage;
import pridelin.blink.R;

/** The page's tools: its QR code, translation, the download list over it, and the PDF and text viewers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageToolsTest.ShadowPdfRenderer.class)
public class PageToolsTest {

    @Test
    public void pageInfoShowsTheQrCodeOfThePage() throws Exception {
        BrowserFragment browser = startBrowser("https://example.com/a");
        // A long press on the address opens page info; its QR image opens the QR dialog.
        browser.addressView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Page info is a child of the browser fragment and is looked up by its "page_info" tag.
        PageInfoFragment info = (PageInfoFragment) browser.getChildFragmentManager().findFragmentByTag("page_info");
        info.qrView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast relies on the QR dialog being the browser's first child fragment once the click
        // has been idled.
        QrCodeDialogFragment dialog = (QrCodeDialogFragment) browser.getChildFragmentManager().getFragments().get(0);
        // The QR bitmap is not ready when the dialog appears, so the test polls until it is set.
        waitFor(() -> dialog.qrBitmap != null);
        // The decoder gets an ARGB_8888 copy whatever config qrBitmap uses; the decoded text must
        // be the page address.
        assertEquals("https://example.com/a", QrDecoder.INSTANCE.apply(dialog.qrBitmap.copy(Bitmap.Config.ARGB_8888, false)));
        // Save writes the PNG into Download under the name the dialog gives it, and closes the dialog.
        ((ViewGroup) dialog.getView()).getChildAt(1).performClick();
        waitFor(() -> !dialog.isAdded());
        // The first insert recorded by the shadow content resolver is the saved image's row.
        ContentValues saved = shadowOf(browser.requireContext().getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The name is "qrcode-", eight digits, "-", six digits and ".png"; anything else fails the
        // match.
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("qrcode-\\d{8}-\\d{6}\\.png"));
        assertEquals(Environment.DIRECTORY_DOWNLOADS, saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void ctrlFOpensTheFindBarAndItsClearButtonClosesIt() throws Exception {
        BrowserFragment browser = startBrowser("https://example.com/");
        // Key code F with META_CTRL_ON makes the event a Ctrl+F press dispatched through the
        // activity.
        browser.requireActivity().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F, 0, KeyEvent.META_CTRL_ON));
        shadowOf(Looper.getMainLooper()).idle();
        FindFragment find = (FindFragment) browser.getChildFragmentManager().findFragmentByTag("find");
        find.binding.clearButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The clear button removes the fragment tagged "find" rather than only hiding it.
        assertNull(browser.getChildFragmentManager().findFragmentByTag("find"));
    }

    @Test
    public void theTabPanelAddsATabAndSwitchesBack() throws Exception {
        BrowserFragment browser = startBrowser("https://example.com/");
        browser.tabButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TabPanelFragment panel = (TabPanelFragment) browser.getChildFragmentManager().findFragmentByTag("tabs");
        // Clicking the panel's a_ view takes the browser from one tab to two.
        panel.getView().findViewById(R.id.a_).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, browser.getTabCount());
        // Selecting index 0 returns to the first tab, whose URL is the one startBrowser opened.
        panel.onTabSelected(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/", browser.getCurrentTab().getUrl());
        assertTrue(browser.isLocked());
    }

    @Test
    public void helloIsTranslatedToGermanWithItsLanguageDetected() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        HttpServer server = translate.TranslateServer.start(0);
        try {
            // Pointing the settings at the local server keeps the translation requests on this
            // machine.
            PageHtml.getSettings().setTranslateServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
            TranslateFragment screen = openTranslate(startBrowser(null));
            List<TranslateLanguage> targets = screen.translator.getSupportedLanguages();
            // Passes German's index in the supported list as the clicked position, as a pick from
            // the target list would.
            screen.new TargetItemListener(targets).onItemClick(null, null, targets.indexOf(screen.translator.getLanguageByCode("de")), 0);
            screen.inputText.setText("hello");
            screen.translateButton.performClick();
            // lastResult is set only once the server has answered, so the test waits for it.
            waitFor(() -> screen.lastResult != null);
            // "[de] hello" is what the local server returns for target "de" and input "hello".
            assertEquals("[de] hello", screen.resultText.getText().toString());
            // Swapping puts the detected language in place of "auto".
            screen.getView().findViewById(R.id.ci).performClick();
            // Compared against the display name in the default locale, so the check holds whatever
            // that locale is.
            assertEquals(Locale.ENGLISH.getDisplayName(Locale.getDefault()), screen.targetLanguageLabel.getText().toString());
            assertEquals("hello", screen.resultText.getText().toString());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
    }

    @Test
    public void blankTextIsNotSentForTranslation() throws Exception {
        TranslateFragment screen = openTranslate(startBrowser(null));
        // Text of only spaces counts as blank.
        screen.inputText.setText("   ");
        screen.translateButton.performClick();
        // No pending task means no request was started, so this test needs no server.
        assertNull(screen.pendingTask);
        // The result area stays GONE because nothing was translated.
        assertEquals(View.GONE, screen.resultText.getVisibility());
    }

    static TranslateFragment openTranslate(BrowserFragment browser) {
        // Menu item 14 opens the translation screen as a child fragment, found afterwards by
        // TranslateFragment.TAG.
        browser.onMenuItemSelected(14);
        shadowOf(Looper.getMainLooper()).idle();
        return (TranslateFragment) browser.getChildFragmentManager().findFragmentByTag(TranslateFragment.TAG);
    }

    @Test
    public void aThreePagePdfOpensWithThreePages() throws Exception {
        BrowserFragment browser = startBrowser(null);
        // The PDF goes into the "offline" folder under filesDir, where the library's offline list
        // finds it as its only item.
        File pdf = new File(new File(browser.requireContext().getFilesDir(), "offline"), "three.pdf");
        // FileOutputStream does not create folders, so the parent must exist first.
        pdf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(pdf(3));
        }
        // Menu item 13 opens the library on its offline pages; a click on the PDF opens the viewer.
        browser.onMenuItemSelected(13);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment library = browser.getParentFragmentManager().findFragmentByTag("DownloadTabsFragment");
        // The library adds its "f2" child after it opens, so the test waits for the tag before
        // casting.
        waitFor(() -> library.getChildFragmentManager().findFragmentByTag("f2") != null);
        OfflinePagesFragment offline = (OfflinePagesFragment) library.getChildFragmentManager().findFragmentByTag("f2");
        // The offline list fills in later; waiting for one item makes sure that index 0 is the
        // PDF.
        waitFor(() -> offline.adapter.getItemCount() == 1);
        offline.onItemClicked(0);
        shadowOf(Looper.getMainLooper()).idle();
        PdfViewerFragment viewer = (PdfViewerFragment) browser.getParentFragmentManager()
                .findFragmentByTag(PdfViewerFragment.class.getSimpleName());
        // The 3 comes from ShadowPdfRenderer counting the three page objects that pdf(3) wrote.
        assertEquals(3, viewer.pdfView.getPageCount());
    }

    @Test
    public void theDownloadsItemShowsTheListOverThePage() throws Exception {
        BrowserFragment browser = startBrowser(null);
        browser.onMenuItemSelected(4);
        shadowOf(Looper.getMainLooper()).idle();
        OverlayHostFragment host = (OverlayHostFragment) browser.getChildFragmentManager().findFragmentByTag("downloads");
        // Hosted over the page, the download list reports that it shows no top bar of its own.
        assertFalse(((DownloadListFragment) host.getChildFragmentManager().getFragments().get(0)).showTopBar());
        // Back closes the overlay, not the page.
        browser.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isLocked());
    }

    @Test
    public void aFilterListOpensAsItsLines() throws Exception {
        BrowserFragment browser = startBrowser(null);
        // Menu item 23 opens the ad blocker's menu; its row 4 opens the filter lists.
        browser.onMenuItemSelected(23);
        shadowOf(Looper.getMainLooper()).idle();
        MenuFragment menu = (MenuFragment) browser.getParentFragmentManager().findFragmentByTag("MenuFragment");
        // Picks the menu row whose itemId is 4 from the adapter's items and clicks it with a null
        // view and position 0.
        menu.onSettingClick(null, menu.menuAdapter.items.stream().filter(item -> item.itemId == 4).findFirst().get(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        ScriptListFragment lists = (ScriptListFragment) browser.getParentFragmentManager()
                .findFragmentByTag(ScriptListFragment.class.getSimpleName());
        // Overwrites the first list's file with two known lines before opening it, so the viewer's
        // content is known.
        Files.write(Paths.get(lists.mItems.get(0).path), Arrays.asList("! Title: a list", "||ads.example^"));
        lists.handleItemAction(0, ScriptListFragment.ACTION_OPEN);
        shadowOf(Looper.getMainLooper()).idle();
        TextLinesFragment lines = (TextLinesFragment) browser.getParentFragmentManager()
                .findFragmentByTag(TextLinesFragment.class.getSimpleName());
        // The viewer loads lines later; both lines count, including the "! Title" header, so the
        // rule is at index 1.
        waitFor(() -> lines.items.size() == 2);
        assertEquals("||ads.example^", lines.items.get(1));
    }

    /** A PDF of n empty pages. */
    static byte[] pdf(int n) {
        // out holds the file text; kids collects the page references that go into the Pages
        // object.
        StringBuilder kids = new StringBuilder(), out = new StringBuilder("%PDF-1.4\n");
        for (int i = 0; i < n; i++) {
            // Pages are objects 3 to n+2, because objects 1 and 2 are the catalog and the page
            // tree: n = 3 gives "3 0 R 4 0 R 5 0 R ".
            kids.append(3 + i).append(" 0 R ");
        }
        // Two fixed objects plus one per page; object number i+1 sits at index i.
        String[] objects = new String[2 + n];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>";
        for (int i = 0; i < n; i++) {
            objects[2 + i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] >>";
        }
        // The xref has one entry per object plus entry 0, the free head of the list, so n = 3
        // gives "0 6".
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // The offset is taken before the object is appended, so it points at that object's
            // start; it is padded to 10 digits, and Locale.ROOT keeps them ASCII.
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // startxref must give the byte offset where the xref section begins.
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        // ISO_8859_1 maps each char to one byte, so offsets counted in chars equal byte offsets.
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The PDF renderer is native code that Robolectric lacks: here it only counts the pages. */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        /**
         * Number of page objects found in the file, read by getPageCount.
         */
        int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor descriptor) throws Exception {
            // Reads the whole file through the descriptor; \b after "Page" skips "/Pages", so for
            // pdf(3) the catalog and page tree do not match and the three page objects do.
            Matcher page = Pattern.compile("/Type\\s*/Page\\b").matcher(new String(
                    new FileInputStream(descriptor.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1));
            while (page.find()) {
                pages++;
            }
        }

        @Implementation
        protected int getPageCount() {
            // Returns the count made in the constructor; nothing is rendered.
            return pages;
        }

        /**
         * There is no native handle to release, so close does nothing.
         */
        @Implementation
        protected void close() {
        }
    }
}
