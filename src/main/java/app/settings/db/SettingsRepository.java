package app.settings.db;

import java.util.List;

/**
 * Storage contract for settings rows; implementations choose their own failure handling.
 */
public interface SettingsRepository {

    boolean replaceAll(List<SettingsData> raData);

    int insert(SettingsData data);

    List<SettingsData> getByType(int type);

    boolean update(int settingsId, SettingsData data);

    SettingsData getById(int settingsId);

    boolean deleteById(int settingsId);

    List<SettingsData> getAll();

    /** The row of this id, as UserAgentLoader and BrowserWebClient ask for it. */
    default SettingsData findById(int settingsId) {
        return getById(settingsId);
    }
}
