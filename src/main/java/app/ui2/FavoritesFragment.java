package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModelProvider;

import app.config.HistoryItem;
import app.nav.fragment.TopBarFragment;
import app.settings.store.DefaultFlags;
import app.util2.ToolbarHelper;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

/**
 * The favorites screen (the settings' row under the home page's): the grid (ListFragment) and, in
 * its place, the editor of a tapped favorite (ItemEditFragment). Both take their ViewModels from
 * here; this fragment hands the tapped favorite to the editor and the saved one back to the grid.
 */
public class FavoritesFragment extends TopBarFragment {
    public ListViewModel listViewModel;
    public EditItemViewModel editViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listViewModel = new ViewModelProvider(this).get(ListViewModel.class);
        editViewModel = new ViewModelProvider(this).get(EditItemViewModel.class);
    }

    @Override
    public void configureTopBar(TopNaviBarLayout topBar) {
        ToolbarHelper.setupToolbarRes(topBar, R.string.y);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // One page at a time: the grid, or the editor over the hidden grid.
        FrameLayout pages = new FrameLayout(requireContext());
        pages.setId(R.id.bi);
        return pages;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.bi, new ListFragment(), "list").commit();
        }
        // Page 1: the grid's tapped favorite in the editor.
        listViewModel.actionRequest.observe(getViewLifecycleOwner(), page -> {
            HistoryItem item = listViewModel.itemSelected.getValue();
            if (page != null && page == 1 && item != null) {
                editViewModel.editedItem.setValue(item);
                getChildFragmentManager().beginTransaction().hide(getChildFragmentManager().findFragmentByTag("list"))
                        .add(R.id.bi, new ItemEditFragment(), "edit").commit();
            }
        });
        // The grid shows the saved favorite, which the editor changed in place.
        editViewModel.savedItem.observe(getViewLifecycleOwner(), item -> listViewModel.itemUpdates.setValue(item));
        // Page 0: back to the grid.
        editViewModel.page.observe(getViewLifecycleOwner(), page -> {
            Fragment editor = getChildFragmentManager().findFragmentByTag("edit");
            if (page != null && page == 0 && editor != null) {
                getChildFragmentManager().beginTransaction().remove(editor)
                        .show(getChildFragmentManager().findFragmentByTag("list")).commit();
            }
        });
        listViewModel.addRequested.observe(getViewLifecycleOwner(), add -> {
            if (add != null && add) {
                addFavorite();
            }
        });
    }

    /**
     * The favorite dialog with no id or url saves a new favorite; its "fav_result" goes to the
     * browser. Once the dialog is gone the grid is loaded again, and the home page is to be
     * written anew.
     */
    public void addFavorite() {
        ResultFragment dialog = new ResultFragment();
        dialog.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && isResumed()) {
                DefaultFlags.getInstance().setFlag(1, true);
                getChildFragmentManager().beginTransaction().replace(R.id.bi, new ListFragment(), "list").commit();
            }
        });
        dialog.show(getChildFragmentManager(), "add");
    }
}
