/*
 * Writes the edit fragment's record; saveSettings runs it on an IO thread. A positive id removes
 * that id from HistoryCache's userAgents and updates the record in place. Any other id inserts the
 * record as a new one of type 1, with equal creation and update times. The call returns true when
 * the update reports success or the insert returns a positive id, and false otherwise.
 */
package app.settings;

import java.util.concurrent.Callable;

import app.history.HistoryCache;

import timber.log.Timber;

public class SettingsSaveTask implements Callable {
    public final SettingsEditFragment fragment;

    public SettingsSaveTask(SettingsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call() {
        final SettingsEditFragment fragment = this.fragment;
        Boolean result = false;
        if (fragment.entry.id > 0) {
            // update entry
            HistoryCache.getInstance().userAgents.remove(Integer.valueOf(fragment.entry.id));
            fragment.entry.updatedAt = System.currentTimeMillis();
            Timber.d("update settings data: %s",
                    fragment.entry.toJson().toString());
            result = fragment.dataManager.getSettingsRepository().update(
                    fragment.entry.id, fragment.entry);
        } else {
            // add entry
            final long systemTime = System.currentTimeMillis();
            fragment.entry.updatedAt = systemTime;
            fragment.entry.createdAt = systemTime;
            fragment.entry.type = 1;
            Timber.d("add settings data: %s",
                    fragment.entry.toJson().toString());
            int id =
                    fragment.dataManager.getSettingsRepository().insert(fragment.entry);
            // The insert's id is written back even when it is 0 or negative, and returnResult
            // later reports that id.
            fragment.entry.id = id;
            if (id > 0) result = true;
        }
        return result;
    }
}
