/*
 * Lists the default user agents followed by stored entries of type 1, and checks the row whose id
 * equals selectedId. Taps switch the selection through onItemClick and applyUserAgent. Long
 * presses on entries with a positive id open a two-option menu handled by ChoiceItemClickListener.
 * Adding and editing open SettingsEditFragment and wait for a "ua_result" fragment result.
 * onUserAgentResult then loads that entry on the I/O scheduler, and UserAgentCallback merges it
 * into the adapter on the main thread.
 */
package app.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogBuilder;
import app.history.HistoryRepository;
import app.nav.fragment.RecyclerFragment;
import app.net.PageHtml;
import app.settings.db.SettingsData;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import app.util2.ToolbarHelper;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;

import autodispose2.MaybeSubscribeProxy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import timber.log.Timber;

public class UserAgentListFragment extends RecyclerFragment
{

    /**
     * Replaced by the stored id in onViewCreated before the rows are filled.
     */
    public int selectedId = -999;
    public BaseRecyclerAdapter<SettingsData> adapter;
    public HistoryRepository uaRepository;
    public SettingsAccessor settings;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ItemSpec spec = ItemSpec.fixedHeight(R.layout.ab);
        List<SettingsData> items = new ArrayList<>();
        adapter = new UserAgentAdapter(spec, items);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.itemClickListener = (view1, position) -> onItemClick(position);
        adapter.longClickListener = (view1, position) -> {
            SettingsData item = adapter.getItem(position);
            // only user-defined entries can be edited or deleted
            if (item.id > 0) {
                DialogBuilder dialogBuilder = DialogBuilder.create(requireContext());
                String[] choice = new String[]{
                        getString(R.string.x),
                        getString(R.string.s)
                };
                // The menu listener gets this fragment, the entry id and the row position along
                // with the chosen option.
                dialogBuilder.setItems(choice, new ChoiceItemClickListener(UserAgentListFragment.this, item.id, position));
                dialogBuilder.showAnchored(view1);
            }
            return false;
        };

        recyclerView.setAdapter(adapter);

        settings = PageHtml.getSettings();
        uaRepository = PageHtml.getBookmarkStore();

        // Default entries come first and stored ones are appended after them. So row 0 is a
        // default entry whenever the default list is non-empty, and onItemDeleted falls back to
        // row 0 when the selected entry is deleted.
        List<SettingsData> dataSet = BrowserUtils.getDefaultUserAgents(requireContext());
        // Read before the adapter is filled below, because bindItem compares each row's id with
        // selectedId.
        selectedId = settings.getSelectedUserAgentId();
        List<SettingsData> uaList = uaRepository.getDao().getByType(1);
        dataSet.addAll(uaList);
        adapter.items.clear();
        adapter.items.addAll(dataSet);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void configureTopBar(TopNaviBarLayout topbar) {
        ToolbarHelper.setupToolbarRes(topbar, R.string.b5);

        Context context = requireContext();
        Drawable add = ContextCompat.getDrawable(context, R.drawable.svg_plus);
        String text = getString(R.string.a7);

        TopNaviBarLayout.NaviItem addItem = new TopNaviBarLayout.NaviItem(1, 1, add, text);
        topbar.addNaviItem(addItem, (v) -> openAddDialog());
    }

    /**
     * Stores the id for every choice but writes the agent string only when
     * BrowserUtils.isSpecialAgentId accepts the id; bit 128 in DefaultFlags is raised in both
     * cases. It does not notify the adapter, so callers refresh the old and new rows themselves.
     */
    public final void applyUserAgent(SettingsData item) {
        selectedId = item.id;
        settings.setUserAgentId(selectedId);
        if(BrowserUtils.isSpecialAgentId(selectedId)) {
            settings.setUserAgent(item.content);
        }
        DefaultFlags.getInstance().setFlag(128, true);
    }

    public void openAddDialog() {
        openEditor(0);
    }

    /**
     * Scans the rows in order and returns the first one whose id matches, or
     * RecyclerView.NO_POSITION (-1) when none does.
     */
    public final int findPositionById(int id) {
        Timber.d("find id: %d", id);
        int posId = RecyclerView.NO_POSITION;
        int itemCount = adapter.getItemCount();
        for(int i = 0; i < itemCount; i++) {
            Timber.d("item id: %d", adapter.getItem(i).id);
            if(adapter.getItem(i).id == id) {
                posId = i;
                break;
            }
        }
        return posId;
    }

    /**
     * Action 0 opens the editor for the entry, and any other action deletes it. Deleting the
     * selected entry first moves the selection to row 0 and refreshes that row; then the stored
     * record and the row at the given position are removed.
     */
    public void onItemDeleted(int id, int position, int action) {
        if(action == 0) {
            openEditor(id);
        } else {
            if(id == selectedId) {
                applyUserAgent(adapter.getItem(0));
                adapter.notifyItemChanged(0);
            }
            uaRepository.getDao().deleteById(id);
            adapter.removeItem(position);
        }
    }

    public void onItemClick(int position) {
        Timber.d("item click: %d", position);
        int posId = findPositionById(selectedId);
        // Tapping the row that is already selected changes nothing.
        if(posId == position) return;
        applyUserAgent(adapter.getItem(position));
        // The previous row is refreshed only if it is still in the list; otherwise
        // findPositionById returned -1.
        if(posId >= 0) {
            adapter.notifyItemChanged(posId);
        }
        adapter.notifyItemChanged(position);
    }

    public final void openEditor(int id) {
        FragmentManager fm = getParentFragmentManager();
        // The listener is registered on this fragment before navigating, so the editor's result
        // under "ua_result" reaches onUserAgentResult once this fragment is started again.
        fm.setFragmentResultListener("ua_result", this, (requestKey, result) -> onUserAgentResult(result));

        Bundle args = new Bundle();
        args.putInt("id", id);
        // SettingsEditFragment replaces this fragment in fragment_container and receives the entry
        // id under the key "id".
        AppUtils.replaceFragment(this, R.id.fragment_container, SettingsEditFragment.class, args, null);
    }

    public void onUserAgentResult(Bundle result) {
        // Only a positive id is handled; a missing key reads as 0 and skips the reload.
        int itemId = result.getInt("ua_result", 0);
        if(itemId > 0) {
            Timber.d("update user agent: %d", itemId);
            if(adapter != null) {
                final int selected = itemId;
                // The position is computed before loading. For a newly added entry it is -1, so
                // UserAgentCallback appends the entry; for an edited entry it is the existing row,
                // so the entry is replaced in place.
                final int matchPos = findPositionById(itemId);
                // Both the loader and the callback carry the same id, and load errors are passed
                // to ErrorLogConsumer.INSTANCE.
                UserAgentLoader loader = new UserAgentLoader(this, selected);
                // load the entry in the background and deliver it on the main thread
                ((MaybeSubscribeProxy) Maybe.fromCallable(loader)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(AppUtils.awaitResult(getViewLifecycleOwner())))
                        .subscribe(new UserAgentCallback(this, matchPos, selected), ErrorLogConsumer.INSTANCE);
            }
        }
        // Clears the stored result under the key on every path, including ids of 0 or below.
        getParentFragmentManager().clearFragmentResult("ua_result");
    }

    public class UserAgentAdapter extends BaseRecyclerAdapter<SettingsData>
    {
        public UserAgentAdapter(ItemSpec spec, List<SettingsData> dataSet) {
            super(spec, dataSet);
        }

        @Override
        public void bindItem(@NonNull BaseViewHolder holder, @NonNull SettingsData data, int position) {
            // A row is checked only when its id equals selectedId, so every change to selectedId
            // needs notifyItemChanged on both the old row and the new row.
            holder.setChecked(R.id.am, data.id == selectedId);
            holder.setText(R.id.am, data.title);
        }
    }

}
