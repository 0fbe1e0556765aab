package app.tabs2;

import androidx.lifecycle.LiveData;

import c.j.r;

import java.util.List;
import java.util.Map;

import app.browser2.SessionHolder;
import app.ui.SingleEventLiveData;
import lib.core.data.CoreData;
import lib.core.data.script.DataStore;
import lib.core.data.script.DefaultDataStore;
import app.script.model.ScriptMeta;
import app.dialog.DialogBuilder;

/**
 * Each mutable source field is also exposed through a LiveData field pointing at the same object.
 * Observers subscribe to the LiveData field, and only this class and its fragment write to the
 * source.
 */
public class TabViewModel extends h.b.k.a.a {
    public static final int NONE = 0;
    public final DataStore repository = ((CoreData) SessionHolder.getInstance()).scriptStore;

    /**
     * Set by TabHostFragment from its arguments before loading. A null value means there is no
     * target url.
     */
    public String url = null;

    public final r<Integer> pageIndexSource = new r<>();
    public LiveData<Integer> pageIndex  = pageIndexSource;

    public final r<List<ScriptMeta>> itemsSource = new r<>();
    public LiveData<List<ScriptMeta>> items = itemsSource;

    public final r<ScriptMeta> currentItemSource = new r<>();
    public LiveData<ScriptMeta> currentItem = currentItemSource;

    public final SingleEventLiveData<DialogBuilder.ListItem> actionEvents = new SingleEventLiveData<>();
    public LiveData<DialogBuilder.ListItem> actions = actionEvents;

    public final r<Boolean> favoriteSource = new r<>();
    public LiveData<Boolean> favorite = favoriteSource;

    public final r<Map<String, List<String>>> menuMap = new r<>();

    /**
     * Returns NONE (0) while no item is selected, so callers always get an int.
     */
    public int getCurrentId() {
        final ScriptMeta currentItem = this.currentItem.d();
        return currentItem == null? NONE : currentItem.id;
    }

    /**
     * Returns null when the current script has no key, when the menu map is not loaded yet, or
     * when the map has no entry for that key.
     */
    public List<String> getMenuItems() {
        final String menuName = ((DefaultDataStore) repository).getScriptKey(getCurrentId());
        if (menuName != null) {
            final Map<String, List<String>> menuMap = this.menuMap.d();
            if (menuMap != null) {
                return menuMap.get(menuName);
            }
        }
        return null;
    }
}
