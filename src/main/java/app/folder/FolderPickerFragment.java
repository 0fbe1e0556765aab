/*
 * Shows a list of bookmark folder names and returns the one the user picks to the parent fragment
 * manager as the "folderResult" fragment result, then goes back. When the view is created, the
 * adapter is bound to a list it shares with the fragment, and the folder from the "folder"
 * argument is marked selected. The list itself is loaded on an IO thread, sorted, and copied in on
 * the main thread. Row clicks reach selectFolder through FolderClickListener. The plus item in the
 * top bar opens a dialog for a new folder name, which the adapter inserts near the top.
 */
package app.folder;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import app.dialog.DialogBuilder;
import app.nav.fragment.RecyclerFragment;
import l.c.e.layout.ViewBuilder;
import app.util2.ToolbarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pridelin.blink.R;
import pridelin.blink.support.widget.TextWithIconView;
import pridelin.blink.support.widget.TopNaviBarLayout;
import app.util.AppUtils;

public class FolderPickerFragment extends RecyclerFragment {

    public static final int DEFAULT_INDEX = 0;

    /**
     * This is the same list object the adapter reads, so refilling it and then calling
     * notifyDataSetChanged redraws the rows without making a new adapter.
     */
    public List<String> folders;

    public FolderAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        folders = new ArrayList<>();
        adapter = new FolderAdapter(folders);
        // The method reference sends each row click, through FolderClickListener, to selectFolder
        // below.
        adapter.listener = this::selectFolder;
        recyclerView.setAdapter(adapter);
        // The empty name is the no-folder entry. It is also the fallback when there are no
        // arguments or no "folder" key.
        String folderName = "";
        Bundle args = getArguments();
        if (args != null) {
            folderName = args.getString("folder", "");
        }
        // Selection is set before any rows exist. Rows bound later are highlighted by comparing
        // their names with selectedFolder.
        adapter.setSelectedFolder(folderName);
        // folderName is reassigned above, so the lambda needs this final copy.
        String initialFolder = folderName;
        // Load the folder list in the background, keeping the initially selected folder in it
        ((ObservableSubscribeProxy) Observable.fromCallable(FoldersCallable.INSTANCE)
                .map(value -> {
                    // Adds go to a copy, so the list returned by the store is not changed here.
                    List<String> list = new ArrayList<>((List<String>) value);
                    // Adds the empty entry so that choosing no folder is also a row.
                    list.add("");
                    // Keeps an initial folder visible even if the store lacks it. For example,
                    // store [A, B] with initial C gives [A, B, "", C] before sorting.
                    if (!initialFolder.isEmpty() && !list.contains(initialFolder)) {
                        list.add(initialFolder);
                    }
                    Collections.sort(list, NameComparator.INSTANCE);
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))))
                .subscribe(values -> {
                    // This runs on the main thread and only until the fragment lifecycle ends its
                    // AutoDispose scope. The contents are replaced in place because the adapter
                    // holds this list.
                    folders.clear();
                    folders.addAll((List<String>) values);
                    adapter.notifyDataSetChanged();
                }, ErrorLogger.INSTANCE);
    }

    @Override
    public void configureTopBar(TopNaviBarLayout layout) {
        // Sets the toolbar title from a string resource.
        ToolbarHelper.setupToolbarRes(layout, R.string.lt);
        // Adds a plus icon item whose click opens the new-folder dialog.
        layout.addNaviItem(
                new TopNaviBarLayout.NaviItem(
                        0,
                        0,
                        ContextCompat.getDrawable(layout.getContext(), R.drawable.svg_plus),
                        getString(R.string.a7)
                ),
                v -> showNewFolderDialog()
        );
    }

    /**
     * Shows a dialog asking for the name of a new folder.
     */
    public void showNewFolderDialog() {
        // There is a single-line text field with a hint. OK hands the result to a
        // FolderSelectionListener bound to this fragment, and Cancel has no listener.
        DialogBuilder.create(requireContext())
                .setTitle(R.string.a7)
                .addEditTextView(-1, "", getString(R.string.h3), 1)
                .setPositiveButton(android.R.string.ok, new FolderSelectionListener(this))
                .setNegativeButtonListener(android.R.string.cancel, null)
                .show();
    }

    /**
     * Adds the name typed in the new-folder dialog, unless the anyEmpty check on the edits holds.
     */
    public void onResult(DialogBuilder.Result result) {
        if (AppUtils.anyEmpty(result.edits, 1)) {
            return;
        }
        // addFolder also drops null or empty names, and it moves an existing name rather than
        // adding a second copy.
        adapter.addFolder(result.edits[0]);
    }

    /**
     * Highlights the row, publishes the name under "folder" in the "folderResult" bundle, then
     * leaves the screen. The result is set before going back.
     */
    public void selectFolder(String folder) {
        Timber.d("select folder: %s", new Object[] {folder});
        adapter.setSelectedFolder(folder);
        Bundle bundle = new Bundle();
        bundle.putString("folder", folder);
        getParentFragmentManager().setFragmentResult("folderResult", bundle);
        requireActivity().onBackPressed();
    }

    /**
     * Adapter over a list it does not copy. It tracks the selected name and its position, and it
     * builds each row in code with one shared view id.
     */
    public static class FolderAdapter extends RecyclerView.Adapter {

        /**
         * Generated once per class load and given to every row root, so ViewHolder can find the
         * text view by this id.
         */
        public static final int TEXT_VIEW_ID = ViewCompat.generateViewId();

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;

            public ViewHolder(View view) {
                super(view);
                // The row root itself carries TEXT_VIEW_ID, and findViewById matches the view it
                // is called on, so this returns the row view.
                titleView = view.findViewById(TEXT_VIEW_ID);
            }
        }

        public interface SelectionListener {
            void selectFolder(String folder);
        }

        public final List<String> folders;

        /**
         * Compared with equals while binding, so highlighting depends on the name and not on the
         * position.
         */
        public String selectedFolder = "";

        /**
         * Set from indexOf in setSelectedFolder. It lets the next selection change refresh the old
         * row.
         */
        public int selectedPosition = 0;

        /**
         * Set by the fragment and read by FolderClickListener on each click.
         */
        public SelectionListener listener;

        public FolderAdapter(List<String> folders) {
            this.folders = folders;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is built in code: full width, wrapped height, padding on all sides, a
            // drawable background, the generated id, and ShortcutItemBinder as its listener
            // parameter.
            ViewBuilder<TextWithIconView> builder = new ViewBuilder<>(new TextWithIconView(parent.getContext(), null));
            builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            builder.setPaddingAll(16, 1);
            builder.params.id = TEXT_VIEW_ID;
            builder.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.s));
            builder.params.listener = ShortcutItemBinder.INSTANCE;
            TextWithIconView view = (TextWithIconView) builder.build();
            return new ViewHolder(view);
        }

        /**
         * Refreshes the previous row and the new row so that only their highlights are redrawn.
         * The new index comes from the list as it is now.
         */
        private void setSelectedFolder(String folder) {
            selectedFolder = folder;
            int previous = selectedPosition;
            selectedPosition = folders.indexOf(folder);
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
        }

        private void addFolder(String folder) {
            if (folder == null || folder.isEmpty()) {
                return;
            }
            // Removing an existing copy first keeps names unique. For example, ["", "A", "B"] plus
            // "B" removes index 2, then inserts at index 1, giving ["", "B", "A"].
            int p = folders.indexOf(folder);
            if (p >= 0) {
                folders.remove(p);
                notifyItemRemoved(p);
            }
            // Goes to index 1, just after the first row (or first when the list is empty), and is
            // not sorted in. For example, ["", "A", "C"] plus "Z" becomes ["", "Z", "A", "C"].
            int index = Math.min(DEFAULT_INDEX + 1, folders.size());
            folders.add(index, folder);
            notifyItemInserted(index);
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            TextView titleView = ((ViewHolder) holder).titleView;
            String folder = folders.get(position);
            // The hint always holds the raw name, even when it is empty.
            titleView.setHint(folder);
            // The empty name is shown with a string resource label instead of blank text.
            titleView.setText(folder.isEmpty() ? titleView.getResources().getString(R.string.l3) : folder);
            // Only a row whose name equals selectedFolder gets the highlight color; others are
            // reset to transparent, since views are recycled.
            titleView.setBackgroundColor(selectedFolder.equals(folder) ? ContextCompat.getColor(titleView.getContext(), R.color.q) : Color.TRANSPARENT);
            // A fresh listener is made on each bind, capturing this row's position and name.
            holder.itemView.setOnClickListener(new FolderClickListener(this, position, folder));
        }
    }
}
