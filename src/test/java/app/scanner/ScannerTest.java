/*
 * Drives the QR scanner's gallery path from app launch to page load. startBrowser launches the app
 * past the agreement screen. The test then opens the scanner from the browser menu, writes a
 * generated QR image into the cache, answers the gallery's pick request with that file and polls
 * until the web view loads the decoded address. waitFor interleaves sleeps with main-looper
 * idling, so results posted to the main thread get run.
 */
package app.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.browser2.BrowserFragment;
import app.net.PageHtml;
import app.qr.QrCodeGenerator;
import pridelin.blink.AppStart;
import pridelin.blink.MainFrameActivity;

/** Menu item 25: a QR code picked from the gallery (no camera here) opens its URL in the browser. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * The settings are written before AppStart.launch so that the launched activity reads them.
     */
    public static BrowserFragment startBrowser(String url) throws Exception {
        // Past the agreement, as an earlier visit leaves the settings.
        PageHtml.getSettings().setAgreementState(1);
        PageHtml.getSettings().setRecentUrl("https://example.com/");
        return ((MainFrameActivity) AppStart.launch(url)).getBrowserFragment();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about five seconds; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aPickedQrImageOpensItsUrlInTheBrowser() throws Exception {
        BrowserFragment browser = startBrowser("https://example.com/");
        FragmentActivity activity = browser.requireActivity();
        browser.onMenuItemSelected(25);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu item adds the scanner under its simple class name as tag, and the idle above
        // lets that pending transaction run first.
        ScannerFragment scanner = (ScannerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ScannerFragment.class.getSimpleName());

        File png = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value does not matter; the file only has to decode
            // back to the same URL.
            QrCodeGenerator.encode("https://example.org").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scanner.galleryButton.performClick();
        // The gallery answers with the picked image.
        ShadowActivity shadow = shadowOf((Activity) activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        // Hands back the picked file's URI as the result data, the shape of a gallery picker's
        // answer.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        waitFor(() -> "https://example.org".equals(shadowOf(browser.getWebView()).getLastLoadedUrl()));
        assertEquals("https://example.org", scanner.lastResult);
    }
}
