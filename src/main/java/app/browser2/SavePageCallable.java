/*
 * Saves the current tab's page into the app's offline directory, either as a web archive (.mht) or
 * printed to an A4 PDF. The PDF path drives the WebView's PrintDocumentAdapter by hand: it opens
 * the output file, calls onStart and then onLayout. onLayout gets a generated LayoutResultCallback
 * proxy whose calls go to PrintProxyHandler along with the shared PrintState. The returned flag
 * depends only on whether a current tab with a page is present; exceptions from saving are caught
 * and printed.
 */
package app.browser2;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import app.util2.BrowserUtils;
import app.util2.PrintProxyHandler;
import app.util2.PrintState;
import com.android.dx.stock.ProxyBuilder;

public class SavePageCallable implements Callable<Boolean> {
    public final String url;
    public final boolean asPdf;
    public final BrowserPresenter presenter;
    
    public SavePageCallable(BrowserPresenter presenter, String url, boolean asPdf) {
        this.presenter = presenter;
        this.url = url;
        this.asPdf = asPdf;
    }
    
    @Override
    public final Boolean call() throws Exception {
        Boolean result = Boolean.FALSE;
        if (presenter.getCurrentTab() != null && presenter.getCurrentTab().getCurrentPage() != null) {
            // The PDF name comes from the URL cut to 80 characters; the archive path instead comes
            // from the full URL through uniqueFilePath.
            String truncatedUrl = BrowserUtils.truncateString(url, 80);
            String offlinePath = BrowserUtils.getOfflinePath(presenter.view.getContext());
            if (!asPdf) {
                WebView currentPage = presenter.getCurrentTab().getCurrentPage();
                String offlinePath2 = BrowserUtils.getOfflinePath(presenter.view.getContext());
                String archivePath = BrowserUtils.uniqueFilePath(offlinePath2, url, ".mht");
                // An empty or null path from uniqueFilePath skips the archive save, and so does a
                // missing page.
                if (currentPage != null && archivePath != null && archivePath.length() > 0) {
                    try {
                        currentPage.saveWebArchive(archivePath);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else {
                WebView currentPage2 = presenter.getCurrentTab().getCurrentPage();
                String pdfName = truncatedUrl + ".pdf";
                if (currentPage2 != null && pdfName != null && offlinePath != null) {
                    // A4 at 600 dpi with no margins. The same attributes are later passed to
                    // onLayout as both the old and the new attributes.
                    PrintAttributes printAttributes = new PrintAttributes.Builder()
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                            .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                            .build();
                    PrintDocumentAdapter printAdapter = currentPage2.createPrintDocumentAdapter(pdfName);
                    File offlineDirectory = new File(offlinePath);
                    PrintState printState = new PrintState(currentPage2.getContext(), printAttributes);
                    // A private app directory named dex serves as the dex cache for the classes
                    // ProxyBuilder generates; it is created when absent.
                    File file = printState.file = printState.context.getDir("dex", Context.MODE_PRIVATE);
                    if (!file.exists()) {
                        printState.file.mkdir();
                    }
                    // PrintState collects the adapter, output descriptor and page ranges, and the
                    // same state object is given to PrintProxyHandler below.
                    printState.adapter = printAdapter;
                    try {
                        // The name is split at the last dot so uniqueFilePath keeps the extension,
                        // e.g. "example.com.pdf" gives "example.com" and ".pdf".
                        int n = pdfName.lastIndexOf('.');
                        if (n >= 0) {
                            String baseName = pdfName.substring(0, n);
                            String extension = pdfName.substring(n);
                            String path = BrowserUtils.uniqueFilePath(offlineDirectory.getPath(), baseName, extension);
                            File outputFile = new File(path);
                            // Any file already at the chosen path is replaced by an empty new one
                            // before the descriptor opens it read-write.
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                            outputFile.createNewFile();
                            printState.descriptor = ParcelFileDescriptor.open(outputFile, ParcelFileDescriptor.MODE_READ_WRITE);
                            // PageRange bounds are inclusive, so at most pages 0 to 100 (101
                            // pages) are requested.
                            printState.pageRanges = new PageRange[] { new PageRange(0, 100) };
                            // onStart precedes onLayout, as the adapter's call order requires. No
                            // onWrite call is made here; anything after layout goes through the
                            // proxy's handler.
                            printAdapter.onStart();
                            PrintAttributes printAttributes2 = printState.attributes;
                            CancellationSignal cancellationSignal = new CancellationSignal();
                            PrintProxyHandler proxyHandler = new PrintProxyHandler(printState);
                            File absoluteFile = printState.file.getAbsoluteFile();
                            // The layout callback is a generated proxy that forwards to the print handler
                            ProxyBuilder<PrintDocumentAdapter.LayoutResultCallback> builder = ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback.class);
                            builder.dexCache(absoluteFile);
                            builder.handler(proxyHandler);
                            // An IOException from creating the file, opening the descriptor or
                            // building the proxy is caught below and printed. The cancellation
                            // signal is never cancelled here.
                            printAdapter.onLayout(printAttributes2, printAttributes2, cancellationSignal, (PrintDocumentAdapter.LayoutResultCallback)builder.build(), new Bundle());
                        }
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
            // Set for any call that found a current page, after either branch and whatever it
            // wrote.
            result = Boolean.TRUE;
        }
        return result;
    }
}
