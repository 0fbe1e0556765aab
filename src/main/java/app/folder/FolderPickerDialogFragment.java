/*
 * Shows a dialog for browsing bookmark folders and returns the bookmark the user picks.
 * onViewCreated wires the views and adapter, builds the sort comparator, then passes the "folder"
 * argument to loadFolder. loadFolder reads that folder from the bookmark store on an io thread and
 * refills the adapter on the main thread. Tapping a folder row reloads the list in place. Tapping
 * a bookmark stores a CacheKey and dismisses, and onDismiss then publishes that key to the
 * activity's fragment manager under "result".
 */
package app.folder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmarks.list.BookmarkComparator;
import app.config.HistoryItem;
import app.net.PageHtml;
import app.ui.ResponsiveDialogFragment;
import app.ui.key.CacheKey;

import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import l.c.e.k.decoration.TopDividerDecoration;
import app.ui.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import pridelin.blink.R;
import pridelin.blink.support.widget.TextWithIconView;
import app.util.AppUtils;
import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FolderPickerDialogFragment extends ResponsiveDialogFragment {

    public TextView titleView;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public BaseRecyclerAdapter<HistoryItem> adapter;
    /**
     * Null until a non-folder row is tapped; onDismiss sends a result only when this is set, so
     * cancelling returns nothing.
     */
    public CacheKey selectedFolder;
    public BookmarkComparator sorter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.h, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each side is four fifths of the smaller screen side, capped at 450 dp wide and 600 dp
        // tall. For example, with a 1080 px smaller side and 450 dp converting to 1350 px, the
        // width is min(864, 1350) = 864.
        int width = Math.min(UiUtils.getScreenMinSize(requireContext()) * 4 / 5, UiUtils.dpToPx(requireContext(), 450.0F));
        int height = Math.min(UiUtils.getScreenMinSize(requireContext()) * 4 / 5, UiUtils.dpToPx(requireContext(), 600.0F));
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle argumentBundle = getArguments();
        // Without arguments there is no folder to show, so the dialog closes before any view is
        // touched.
        if (argumentBundle == null) {
            dismiss();
            return;
        }

        // An empty folder name is the default; loadFolder shows the R.string.g title for it.
        String folder = argumentBundle.getString("folder", "");
        this.titleView = view.findViewById(R.id.page_info_page_title);
        this.emptyView = view.findViewById(R.id.ew);
        this.emptyView.setText(AppUtils.getDefaultTitle(getContext()));
        this.recyclerView = view.findViewById(R.id.list);

        this.adapter = new FolderAdapter(new ItemSpec(ViewGroup.LayoutParams.WRAP_CONTENT, 0), new ArrayList());
        this.adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View v, int pos) {
                onFolderClicked(pos);
            }
        };

        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addItemDecoration(new TopDividerDecoration(ContextCompat.getColor(requireContext(), R.color.u)));
        // Must be set before loadFolder runs, because the result callback sorts with it.
        this.sorter = new BookmarkComparator(PageHtml.getSettings().getSortMode());

        this.loadFolder(folder);
    }

    public final void loadFolder(String folder) {
        // The title is set at once, before the list finishes loading.
        this.titleView.setText(folder.isEmpty() ? this.getString(R.string.g) : folder);
        Callable folderCall = new Callable() {
            @Override
            public final Object call() {
                return PageHtml.getBookmarkStore().listFolder(folder);
            }
        };
        ((ObservableSubscribeProxy) Observable.fromCallable(folderCall).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner()))))
                .subscribe(new Consumer() {
            @Override
            public final void accept(Object result) {
                List items = (List) result;
                // Sorts the returned list in place with the comparator built from the current
                // sort-mode setting.
                Collections.sort(items, sorter);
                BaseRecyclerAdapter<HistoryItem> owner = adapter;
                // Replaces all rows rather than appending, so navigating into a folder shows only
                // that folder's items.
                owner.items.clear();
                owner.items.addAll(items);
                owner.notifyDataSetChanged();
                // An empty folder hides the list and shows emptyView, whose text was set in
                // onViewCreated.
                boolean isEmpty = items.isEmpty();
                recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        }, ErrorLogger.INSTANCE);
    }

    public class FolderAdapter extends BaseRecyclerAdapter<HistoryItem> {
        public FolderAdapter(ItemSpec itemSpec, List<HistoryItem> items) {
            super(itemSpec, items);
        }

        @Override
        public void onItemViewCreated(View itemView) {
            // Runs when a row view is created, not on every bind, so tint and the 16 dp by 12 dp
            // padding are applied once per view.
            TextWithIconView contentView = itemView.findViewById(ItemSpec.CONTENT_ID);
            contentView.setDrawableTint(AppUtils.resolveThemeAttr(requireContext(), R.attr.a2));
            int hPadding = UiUtils.dpToPx(requireContext(), 16.0F);
            int vPadding = UiUtils.dpToPx(requireContext(), 12.0F);
            contentView.setPadding(hPadding, vPadding, hPadding, vPadding);
        }

        @Override
        public void bindItem(BaseViewHolder baseViewHolder, HistoryItem item, int position) {
            TextView contentView = (TextWithIconView) baseViewHolder.itemView.findViewById(ItemSpec.CONTENT_ID);
            // Folders and bookmarks get different start icons; titles are cut to 256 characters
            // with an ellipsis.
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                contentView,
                ContextCompat.getDrawable(requireContext(), item.isFolder() ? R.drawable.svg_folder : R.drawable.svg_bookmark), null, null, null);
            contentView.setText(AppUtils.truncateWithEllipsis(item.getTitle(), 256));
        }
    }

    public void onFolderClicked(int position) {
        HistoryItem clickedItem = adapter.getItem(position);
        if (clickedItem.isFolder()) {
            // Drops the first nine characters of the folder's URL and URL-decodes the rest to get
            // the name for loadFolder. For example, if "My%20Docs" follows those nine characters,
            // "My Docs" is loaded.
            this.loadFolder(Uri.decode(clickedItem.getUrl().substring(9)));
        } else {
            // The bookmark URL goes into the key with 0 as its second argument. dismiss then leads
            // to onDismiss, which sends it.
            this.selectedFolder = new CacheKey(clickedItem.getUrl(), 0);
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (null != this.selectedFolder) {
            ArrayList<CacheKey> results = new ArrayList<>();
            results.add(this.selectedFolder);
            // The result is a list holding this single key, bundled by AppUtils.toBundle and sent
            // under the "result" key.
            requireActivity().getSupportFragmentManager().setFragmentResult("result", AppUtils.toBundle(results));
        }
        super.onDismiss(dialog);
    }
}
