/*
 * Shared state for BookmarkDialog and its two pages. Plain fields pass the bookmark, page
 * position, form height and current folder between them, and each MutableLiveData source is
 * exposed read-only through a LiveData field for the observers.
 */
package app.bookmarks.dialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.config.HistoryItem;
import app.ui.SingleEventLiveData;

public class BookmarkViewModel extends ViewModel {
    public int contentHeight;
    public HistoryItem bookmark;
    public int position;
    public LiveData<Integer> selectedIndex;
    public LiveData<String> folderNameData;
    public LiveData<EditRequest> result;
    public String folderName;
    public SingleEventLiveData<Integer> folderRequests;
    public final MutableLiveData<Integer> selectedIndexSource = new MutableLiveData<>();
    public final MutableLiveData<String> folderNameSource = new MutableLiveData<>();
    public final MutableLiveData<EditRequest> resultSource = new MutableLiveData<>();
    public final SingleEventLiveData<Integer> folderRequestSource = new SingleEventLiveData<>();

    {
        // Runs after the source fields above, in declaration order, so each exposed field points
        // at a source that already exists.
        selectedIndex = selectedIndexSource;
        folderNameData = folderNameSource;
        result = resultSource;
        folderRequests = folderRequestSource;
    }

    public void selectIndex(int index) {
        this.selectedIndexSource.setValue(index);
    }

    /**
     * Carries one save from the form to SaveMapper; id -1 marks a new bookmark.
     */
    public static class EditRequest {
        public final int id;
        public final String url;
        public final String title;
        public final String folder;
        public final boolean save;

        public EditRequest(int id, String title, String url, String folder, int position, boolean save) {
            this.id = id;
            this.url = url;
            this.title = title;
            this.folder = folder;
            this.save = save;
        }
    }
}
