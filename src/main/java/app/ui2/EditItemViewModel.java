package app.ui2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.config.HistoryItem;

/**
 * State of the favorite editor, shared with the fragment that hosts it: the favorite to edit, the
 * favorite once saved, and the page asked for (0 = back to the list).
 */
public class EditItemViewModel extends ViewModel {
    public final MutableLiveData<HistoryItem> editedItem = new MutableLiveData<>();
    public final MutableLiveData<HistoryItem> savedItem = new MutableLiveData<>();
    public final MutableLiveData<Integer> page = new MutableLiveData<>();
}
