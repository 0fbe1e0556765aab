/*
 * Ties a LogViewFragment to ObservableScrollView's scroll-listener type by keeping a reference to
 * it.
 */
package app.settings;

import app.player.controls.ObservableScrollView;

public class ListenerHolder implements ObservableScrollView.ScrollListener {

    public final LogViewFragment fragment;

    public ListenerHolder(final LogViewFragment fragment) {
        this.fragment = fragment;
    }
}
