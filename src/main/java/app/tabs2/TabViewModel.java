/*
 * Holds the shared state for the tab host dialog and its pages: the target url, the page index,
 * the loaded script list, the current script, menu action events, the favorite flag and a map of
 * menu entries. Each value is written through a mutable source and read through a LiveData field
 * that refers to the same object. getCurrentId and getMenuItems derive their answers from the
 * current script.
 */
package app.tabs2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.base.arch.viewmodel.ScopedViewModel;

import java.util.List;
import java.util.Map;

import app.browser2.SessionHolder;
import app.ui.SingleEventLiveData;
import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptMeta;
import app.dialog.DialogBuilder;

public class TabViewModel extends ScopedViewModel {
    public static final int NONE = 0;
    public final DataStore repository = SessionHolder.getSession().dataStore;

    public String url = null;

    public final MutableLiveData<Integer> pageIndexSource = new MutableLiveData<>();
    public LiveData<Integer> pageIndex  = pageIndexSource;

    public final MutableLiveData<List<ScriptMeta>> itemsSource = new MutableLiveData<>();
    public LiveData<List<ScriptMeta>> items = itemsSource;

    public final MutableLiveData<ScriptMeta> currentItemSource = new MutableLiveData<>();
    public LiveData<ScriptMeta> currentItem = currentItemSource;

    public final SingleEventLiveData<DialogBuilder.ListItem> actionEvents = new SingleEventLiveData<>();
    public LiveData<DialogBuilder.ListItem> actions = actionEvents;

    public final MutableLiveData<Boolean> favoriteSource = new MutableLiveData<>();
    public LiveData<Boolean> favorite = favoriteSource;

    public final MutableLiveData<Map<String, List<String>>> menuMap = new MutableLiveData<>();

    /**
     * Returns NONE, which is 0, when no script is selected.
     */
    public int getCurrentId() {
        final ScriptMeta currentItem = this.currentItem.getValue();
        return currentItem == null? NONE : currentItem.id;
    }

    /**
     * Looks up the current script's id string, then its entry in menuMap. It returns null when
     * either is missing, and also when the map has no list for that id.
     */
    public List<String> getMenuItems() {
        final String menuName = ((ScriptDatabase) repository).getScriptId(getCurrentId());
        if (menuName != null) {
            final Map<String, List<String>> menuMap = this.menuMap.getValue();
            if (menuMap != null) {
                return menuMap.get(menuName);
            }
        }
        return null;
    }
}
