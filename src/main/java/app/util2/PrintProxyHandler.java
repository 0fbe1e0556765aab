/*
 * Invocation handler for a dynamic proxy of a print layout callback. When the proxied
 * onLayoutFinished is called, it builds a WriteResultCallback proxy with ProxyBuilder, backed by
 * PrintWriteHandler. It then asks the stored PrintDocumentAdapter to write the stored page ranges
 * to the stored file descriptor. Every call returns null.
 */
package app.util2;

import android.os.CancellationSignal;
import android.print.PrintDocumentAdapter;

import com.android.dx.stock.ProxyBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PrintProxyHandler implements InvocationHandler {
    public final PrintState state;

    public PrintProxyHandler(PrintState printState) {
        this.state = printState;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
        if (method.getName().equals("onLayoutFinished")) {
            PrintState state = this.state;
            PrintWriteHandler writeHandler = new PrintWriteHandler(state);
            File file = state.file.getAbsoluteFile();
            // builds a proxy of the write callback
            ProxyBuilder<PrintDocumentAdapter.WriteResultCallback> builder = ProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback.class);
            // ProxyBuilder generates classes at runtime and needs a writable directory to cache
            // them; the state's file supplies it.
            builder.dexCache(file);
            builder.handler(writeHandler);
            PrintDocumentAdapter.WriteResultCallback adapter = builder.build();
            state.adapter.onWrite(state.pageRanges, state.descriptor, new CancellationSignal(), adapter);
        }
        return null;
    }
}
