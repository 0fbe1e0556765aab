/*
 * Abstracts reading stored addons, either as URL entries or as full records, and deleting all of
 * them.
 */
package app.addons;

import app.config.AddonItem;
import app.config.ScriptMeta;

import java.util.List;

public interface AddonRepository {
    List<ScriptMeta> listAddonUrls();
    List<AddonItem> listAddons();
    void clear();
}
