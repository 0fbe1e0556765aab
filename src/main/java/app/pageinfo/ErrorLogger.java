/*
 * RxJava error consumer for the tab adapter's preview and icon loads; its adapter argument is not
 * kept.
 */
package app.pageinfo;

import io.reactivex.rxjava3.functions.Consumer;

public class ErrorLogger implements Consumer<Throwable> {
    public ErrorLogger(TabAdapter adapter) {
    }

    // Thumbnail load errors are ignored.
    @Override
    public void accept(Throwable error) throws Throwable {
    }
}
