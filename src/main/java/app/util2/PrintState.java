/*
 * Mutable holder for one print job, shared by the proxy handlers. The constructor sets only
 * context and attributes, so file, adapter, descriptor and page ranges must be assigned before
 * onLayoutFinished reaches PrintProxyHandler.
 */
package app.util2;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import java.io.File;

public class PrintState {
    public ParcelFileDescriptor descriptor;
    public File file;
    public PrintAttributes attributes;
    public PrintDocumentAdapter adapter;
    public Context context;
    public PageRange[] pageRanges;

    public PrintState(Context context, PrintAttributes printAttributes) {
        this.attributes = printAttributes;
        this.context = context;
    }
}
