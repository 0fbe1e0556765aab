package app.home;

import f.a.a.e.c_2;

/**
 * The emitted value is ignored; only its arrival reloads the current page.
 */
public class ReloadListener implements c_2 {
    public final HomeFragment homeFragment;

       public ReloadListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;

       }

    @Override
    public final void a(final Object _css) {
        homeFragment.reloadWebView();
    }
}
