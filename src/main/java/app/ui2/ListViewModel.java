package app.ui2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.config.HistoryItem;

/**
 * State of the favorites grid, shared with the fragment that hosts it: the favorite tapped and
 * the page asked for (1 = the editor), the add button, and favorites changed elsewhere.
 */
public class ListViewModel extends ViewModel {
    public final MutableLiveData<HistoryItem> itemSelected = new MutableLiveData<>();
    public final MutableLiveData<Integer> actionRequest = new MutableLiveData<>();
    public final MutableLiveData<Boolean> addRequested = new MutableLiveData<>();
    public final MutableLiveData<HistoryItem> itemUpdates = new MutableLiveData<>();
    /**
     * The least number of grid columns; 0 lets the screen width decide.
     */
    public int passCount;
}
