/*
 * RxJava consumer that ignores each emitted value and reloads the WebView of the HomeFragment it
 * was constructed with.
 */
package app.home;

import io.reactivex.rxjava3.functions.Consumer;

public class ReloadListener implements Consumer {
    public final HomeFragment homeFragment;

       public ReloadListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;

       }

    @Override
    public final void accept(final Object _css) {
        homeFragment.reloadWebView();
    }
}
