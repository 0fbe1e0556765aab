/*
 * Shows and edits the user's custom filter lines as a list. On view creation the filters file is
 * read on an io thread, reversed and loaded into the filters list that the adapter displays. Each
 * later add, edit or delete first changes that list, then notifies the adapter, and then hands the
 * matching addFilter or removeFilter call on the FilterController to a background runnable. The
 * controller is set in onAttach, so that must run before these runnables do. A delete offers a
 * snackbar undo that restores the line at its old position.
 */
package app.download.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.di.AppComponent;
import app.util2.BrowserUtils;
import app.util2.ToolbarHelper;
import pridelin.blink.BrowserApplication;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import app.filter.FilterController;
import adblock.util.FilterUtils;
import app.dialog.DialogBuilder;
import app.nav.fragment.RecyclerFragment;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import app.ui.snackbar.Snackbar;
import app.util.AppUtils;
import autodispose2.SingleSubscribeProxy;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FilterListFragment extends RecyclerFragment {


    /**
     * Path of the custom filters file, resolved in onViewCreated and read once there to fill the
     * list.
     */
    public String filtersFilePath;

    public BaseRecyclerAdapter<String> adapter;
    /**
     * Backing list shared with the adapter; each change to it is followed by the matching notify
     * call, so the adapter's positions stay in step.
     */
    public List<String> filters;

    public FilterController adBlockSettings;

    @Override
    public void configureTopBar(TopNaviBarLayout bar) {
        ToolbarHelper.setupToolbarRes(bar, R.string.d9);

        int id = ViewCompat.generateViewId();
        String reset = getString(R.string.h0);
        bar.addNaviItem(new TopNaviBarLayout.NaviItem(id, 0, null, reset),
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        FilterListFragment.this.showResetDialog();
                    }
                });

        bar.addNaviItem(TopNaviBarLayout.NaviItem.create(requireContext(), R.drawable.svg_plus, R.string.a7),
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        FilterListFragment.this.onAddClicked();
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        AppComponent component = (AppComponent)BrowserApplication.component;
        // Filled here so the add and delete runnables, which read fragment.adBlockSettings, find
        // it set when they run.
        adBlockSettings = component.filterControllerProvider.get();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        filtersFilePath = BrowserUtils.getCustomFiltersPath(requireContext());


        // requires an attached context
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        filters = new ArrayList<>();
        ItemSpec itemSpec = ItemSpec.matchParent();
        List<String> items = filters;
        adapter = new FilterAdapter(itemSpec, items);

        // Swiping toward the start edge deletes a row; the drag directions are 0, so rows cannot
        // be reordered.
        SwipeToDeleteCallback callback = new SwipeToDeleteCallback(0, ItemTouchHelper.START);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        BaseRecyclerAdapter<String> adapter = this.adapter;
        adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, int position) {
                FilterListFragment.this.onItemClicked(position);
            }
        };
        // A long press opens a two-item options dialog; its item indices 0 and 1 reach
        // onItemOptionSelected as Copy and Delete.
        adapter.longClickListener = new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(View view, int position) {
                FilterListFragment fragment = FilterListFragment.this;
                DialogBuilder builder = DialogBuilder.create(fragment.requireContext());
                builder.setItems(
                        new String[] {
                                fragment.requireContext().getString(R.string.q),
                                fragment.requireContext().getString(R.string.s),
                        },
                        new FilterItemClickListener(FilterListFragment.this, position));
                builder.showAnchored(view);
                // Returning true marks the long press as handled.
                return true;
            }
        };
        recyclerView.setAdapter(adapter);


        InfoErrorConsumer onError = InfoErrorConsumer.INSTANCE;
        // The file is read on the io scheduler and the result is delivered on the main thread,
        // where the list and adapter are touched; read errors go to InfoErrorConsumer.
        Object observable = Single
            // emits the file path
            .just(filtersFilePath)

            // stream of lists of strings
            .map(FileLinesReader.INSTANCE)

            .subscribeOn(Schedulers.io())

            .observeOn(AndroidSchedulers.mainThread())

            // bound to the view's lifecycle
            .to(AppUtils.awaitResult(getViewLifecycleOwner()))
        ;

        ((SingleSubscribeProxy)observable)
        .subscribe(new Consumer() {
            @Override
            public void accept(Object value) {
                List lines = (List) value;
                // Reversing puts the file's last line first, in the same top-first order that
                // addFilters uses when it inserts new lines at position 0.
                Collections.reverse(lines);

                // Clearing before addAll replaces any earlier contents instead of appending to
                // them.
                FilterListFragment.this.filters.clear();
                FilterListFragment.this.filters.addAll(lines);
                FilterListFragment.this.adapter.notifyDataSetChanged();

                // setLoading receives true when the file gave no lines, the same rule
                // updateEmptyState applies.
                FilterListFragment.this.setLoading(lines.isEmpty());
            }
        }, onError);
    }

    public final void updateEmptyState()
    {
        boolean loading = filters.isEmpty();
        // empty
        setLoading(loading);
    }
    public void onAddClicked() {
        // Index -1 tells showEditDialog to open an empty dialog for a new entry.
        showEditDialog(-1);
    }

    public void showResetDialog() {
        DialogBuilder dialogBuilder = DialogBuilder.create(requireContext());
            dialogBuilder.setTitle(R.string.h0);
            dialogBuilder.setMessage(R.string.mb);
            dialogBuilder.setPositiveButton(android.R.string.ok, null);
            dialogBuilder.setNeutralButton(R.string.i6, new HelpClickListener(this));
        dialogBuilder.show();
    }

    public void onItemOptionSelected(int position, int option) {
        // The string is read before the switch, so position must be a valid index or get throws.
        final String removed = this.filters.get(position);
        switch(option) {
            case 0: // Copy
                Context context = requireContext();
                String text = removed;
                String successMessage = context.getString(R.string.pp);
                AppUtils.copyToClipboard(context, text, successMessage);
                break;

            case 1: // Delete
                removeFilter(position);
                break;
        }
    }

    public void onItemClicked(int position) {
        showEditDialog(position);
    }

    public void openHelp() {
        BrowserUtils.openInBrowser(requireContext(),
                "https://help.eyeo.com/en/adblockplus/how-to-write-filters");
    }

    /**
     * Handles the OK button of the edit dialog and acts only on a single non-empty edit field. A
     * new entry is split into lines and inserted at the top. An edited entry whose text differs
     * from the old text is removed at its old position, and its lines are inserted at the top, so
     * an edit made at position 4 moves to position 0.
     */
    public void onEditConfirmed(boolean isNew, String text, int position, DialogBuilder.Result result) {
        String[] edits = result.edits;
        if (edits.length == 1) {
            String changed = edits[0];
            if (changed != null && !changed.isEmpty()) {
                if (isNew) {
                    addFilters(changed, 0);
                    return;
                }
                // Unchanged text does nothing, so confirming an edit without changes neither moves
                // nor re-saves the entry.
                if (!text.equals(changed)) {
                    filters.remove(position);
                    adapter.notifyItemRangeRemoved(position, 1);
                    addFilters(changed, 0);
                    // The old string is removed from the controller after the new lines have been
                    // queued for adding.
                    BrowserUtils.runInBackground(new DeleteFilterRunnable(this, text));
                }
            }
        }
    }

    public final void showEditDialog(final int index) {
        // A negative index opens the dialog for a new filter with empty text; otherwise the dialog
        // is prefilled with the entry at index.
        final boolean isNew = index < 0;
        final String text = isNew ? "" : filters.get(index);

        final DialogBuilder builder = DialogBuilder.create(requireContext());
            builder.setTitle(R.string.d8);
            builder.addEditTextRes(1, text, R.string.d8, 5);
            builder.setPositiveButton(android.R.string.ok, new DialogBuilder.ResultCallback() {
                @Override
                public final void onResult(View view, DialogBuilder.Result result) {
                    FilterListFragment fragment = FilterListFragment.this;
                    fragment.onEditConfirmed(isNew, text, index, result);
                }
            });
            builder.setNegativeButtonListener(android.R.string.cancel, null);
        builder.show();
    }

    public final void removeFilter(final int position) {
        // The range check also drops the -1 that a swipe reports when the holder has no adapter
        // position.
        if (filters != null && position >= 0 && position < filters.size()) {
            // The removed string is kept for both the background delete and the undo action.
            final String removed = filters.remove(position);
            BrowserUtils.runInBackground(new DeleteFilterRunnable(this, removed));

            adapter.notifyItemRangeRemoved(position, 1);
            // show the empty state if the list became empty
            updateEmptyState();

            // The snackbar's undo action queues the string to be added back and reinserts it at
            // the position it was removed from.
            Snackbar snackbar = new Snackbar(requireActivity(),
                    getString(R.string.hv, removed),
                    getString(R.string.qc),
                    new Snackbar.ActionCallback() {
                        @Override
                        public void onAction() {
                            BrowserUtils.runInBackground(new AddFilterRunnable(FilterListFragment.this, removed));
                            filters.add(position, removed);
                            adapter.notifyItemRangeInserted(position, 1);
                            // If list was empty before
                            // reload it to hide empty state
                            updateEmptyState();
                        }
                    }
                );
            snackbar.show();
        }
    }

    /**
     * Inserts every valid line of {@code added}, starting at {@code startPosition}.
     */
    public final void addFilters(String added, int startPosition) {
        // Only lines that FilterUtils.parseFilter accepts are stored. For "a\nbad\nc" with
        // startPosition 0, where only "bad" fails, a and c go to positions 0 and 1, size ends at
        // 2, and two inserts are reported.
        String[] lines = added.split("\n");
        int size = 0;
        for(String line : lines) {
            if(FilterUtils.parseFilter(line) != null)
            {
                BrowserUtils.runInBackground(new AddFilterRunnable(this, line));
                // size counts the accepted lines, so each one lands right after the previous
                // accepted one.
                filters.add(startPosition +(size++), line);
            }
        }
        adapter.notifyItemRangeInserted(startPosition, size);
        recyclerView.smoothScrollToPosition(startPosition);
        updateEmptyState();
    }


    public class FilterAdapter extends BaseRecyclerAdapter {
        public FilterAdapter(ItemSpec itemSpec,
            List items) {
            super(itemSpec, items);
        }

        @Override
        public void bindItem(BaseViewHolder holder, Object item, int position) {
            String text = (String) item;
            // Each row shows the filter string as its title text.
            holder.setText2(ItemSpec.TITLE_ID, text);
        }
    }

    public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback
    {
        public SwipeToDeleteCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false refuses any move; with drag directions 0, no move is started.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The swiped row is deleted through removeFilter, which also offers undo.
            removeFilter(viewHolder.getAdapterPosition());
        }
    }

}
