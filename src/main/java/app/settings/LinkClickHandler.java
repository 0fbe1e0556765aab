/*
 * Handles the result of a dialog that asks for a homepage link. It checks the entered field,
 * normalizes the text through UrlUtils and saves it only if it contains a scheme separator. It
 * then updates the list item's description and refreshes that row through the presenter.
 */
package app.settings;

import android.view.View;

import androidx.annotation.NonNull;

import app.settings.store.DefaultFlags;
import app.util.AppUtils;
import app.url.UrlUtils;
import app.dialog.DialogBuilder;
import settings.list.SettingItem;

public class LinkClickHandler implements DialogBuilder.ResultCallback {
    public final GeneralSettingsPresenter presenter;
    public final SettingItem item;
    public final int position;

    public LinkClickHandler(final GeneralSettingsPresenter presenter,
                            final SettingItem item, final int position) {
        this.presenter = presenter;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onResult(@NonNull final View view, @NonNull final DialogBuilder.Result result) {
        // Returns without changes when AppUtils.anyEmpty reports the entered field as empty.
        if (AppUtils.anyEmpty(result.edits, 1)) {
            return;
        }

        final String link = UrlUtils.normalizeUrl(result.edits[0]);
        // Text that still lacks "://" after normalizing is dropped with nothing saved and no
        // message shown.
        if (!link.contains("://")) {
            return;
        }

        presenter.getSettings().setHomepage(link);
        item.description = link;

        final DefaultFlags defaultFlags = DefaultFlags.getInstance();
        defaultFlags.setFlag(128, true);
        presenter.notifyItemChanged(position);
    }
}
