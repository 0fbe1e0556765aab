package app.util2;

import android.os.CancellationSignal;
import android.print.PrintDocumentAdapter;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Handles calls made on a proxy. Only onLayoutFinished acts; every other method is ignored and
 * returns null.
 */
public class PrintProxyHandler implements InvocationHandler {
    public final PrintState state;

    public PrintProxyHandler(PrintState printState) {
        this.state = printState;
    }

    /**
     * Expects state.file, adapter, pageRanges and descriptor to be set beforehand; a null file
     * throws here. When layout finishes, it asks the adapter to write the pages into descriptor.
     */
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("onLayoutFinished")) {
            PrintState state = this.state;
            PrintWriteHandler writeHandler = new PrintWriteHandler(state);
            File file = state.file.getAbsoluteFile();
            // builds a proxy of the write callback
            e.a.b.o.b_2 builder = new e.a.b.o.b_2<>(android.print.PrintDocumentAdapter.WriteResultCallback.class);
            builder.b(file);
            builder.c = writeHandler;
            PrintDocumentAdapter.WriteResultCallback adapter = (PrintDocumentAdapter.WriteResultCallback) builder.a();
            state.adapter.onWrite(state.pageRanges, state.descriptor, new CancellationSignal(), adapter);
        }
        return null;
    }
}
