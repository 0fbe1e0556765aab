package app.tabs2;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

/**
 * Pushes each delivered list into liveData with setValue, so it must run on the main thread.
 */
public class ListObserver implements Consumer {
    @Override
    public final void accept(Object o) {
        liveData.setValue((List) o);
    }

    public final MutableLiveData liveData;

    public ListObserver(TabViewModel viewModel, MutableLiveData liveData) {
        this.liveData = liveData;
    }
}
