/*
 * Hosts the bookmark add/edit dialog as a two-page ViewPager2, with page 0 the edit form and page
 * 1 the folder picker, both sharing one BookmarkViewModel scoped to this fragment. onCreate loads
 * the bookmark into the view model before the pages exist, or builds a placeholder with id -1 when
 * there is none. onViewCreated then watches the view model for page switches, save or cancel
 * results, and delete requests. Saves run on an io thread through SaveMapper and
 * SaveResultConsumer, and deletes run through BookmarkDeleter. Whatever ends up in resultArgs is
 * posted as the fragment result when the dialog is dismissed.
 */
package app.bookmarks.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.config.HistoryItem;
import app.history.HistoryRepository;
import app.net.PageHtml;
import app.ui.ResponsiveDialogFragment;
import l.c.e.layout.ViewBuilder;
import app.util.AppUtils;
import app.util2.BrowserUtils;

import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import pridelin.blink.R;

public class BookmarkDialog extends ResponsiveDialogFragment {
    public BookmarkViewModel viewModel;
    public HistoryRepository bookmarks;
    /**
     * Starts empty in onCreate and gains "id" and "position" only after a successful save or a
     * delete.
     */
    public Bundle resultArgs;
    public ViewPager2 pager;


    public static BookmarkDialog newInstance(int id, String pageUrl, String pageTitle, int page) {
        Bundle args = new Bundle();
        BookmarkDialog fragment = new BookmarkDialog();
        args.putInt("id", id);
        if(pageTitle != null) {
            args.putString("title", pageTitle);
        }
        if(pageUrl != null) {
            args.putString("url", pageUrl);
        }
        args.putInt("position", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        // The pager is built in code at full size, with no layout resource involved.
        ViewBuilder builder = new ViewBuilder<>(new ViewPager2(requireContext()));
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.pager = (ViewPager2) builder.build();
        return this.pager;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstance) {
        // Swiping is turned off, so pages change only through selectedIndex, which the child pages
        // drive.
        this.pager.setUserInputEnabled(false);
        this.pager.setAdapter(new BookmarkPagerAdapter(getChildFragmentManager(), getLifecycle()));
        this.viewModel.selectedIndex.observe(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                pager.setCurrentItem((Integer) obj, true);
            }
        });
        // A null request is a cancel and closes the dialog; any other request is saved, and the
        // dialog closes only when SaveResultConsumer sees a non-negative id.
        this.viewModel.result.observe(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                final BookmarkViewModel.EditRequest editRequest = (BookmarkViewModel.EditRequest) obj;
                if(editRequest == null) {
                    dismiss();
                } else {
                    // save on an io thread, deliver the result on the main thread
                    Single saving = Single.just(editRequest)
                            .map(new SaveMapper(BookmarkDialog.this))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    ((SingleSubscribeProxy) saving.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))))
                            .subscribe(new SaveResultConsumer(BookmarkDialog.this), ErrorLogger.INSTANCE);
                }
            }
        });
        // Carries the bookmark id pushed by the edit page's R.id.er button, which that page shows
        // only for stored bookmarks.
        this.viewModel.folderRequests.observe(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                final Integer bookmarkId = (Integer) obj;
                // A negative id means the bookmark was never stored, so there is nothing to
                // delete. dismiss runs either way.
                if(bookmarkId.intValue() >= 0) {
                    // The message is R.string.hv formatted with the bookmark title; the delete
                    // itself runs off the main thread, and the id and position are recorded for
                    // the fragment result.
                    AppUtils.showDialogOnUiThread(requireContext(), getString(R.string.hv, viewModel.bookmark.getTitle()), null, null);
                    BrowserUtils.runInBackground(new BookmarkDeleter(BookmarkDialog.this, bookmarkId));
                    resultArgs.putInt("id", bookmarkId);
                    resultArgs.putInt("position", viewModel.position);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Posted on every dismiss, cancel included, so listeners tell the outcomes apart by
        // whether "id" is present.
        requireActivity().getSupportFragmentManager().setFragmentResult("bookmarkDialogResult", resultArgs);
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both child pages fetch this same instance through getParentFragment, so all three
        // fragments share its state.
        this.viewModel = new ViewModelProvider(this).get(BookmarkViewModel.class);
        this.bookmarks = PageHtml.getBookmarkStore();
        this.resultArgs = new Bundle();
        Bundle args = this.getArguments();
        // Missing arguments give id -1 and position 0. For example, an id of 7 that findById
        // cannot resolve still yields a placeholder whose id is reset to -1, so it is treated as a
        // new bookmark.
        int bookmarkId = args == null ? -1 : args.getInt("id", -1);
        int pagePosition = args == null ? 0 : args.getInt("position", 0);
        HistoryItem item = (bookmarkId == -1 ? null : this.bookmarks.findById(bookmarkId));
        if(item == null) {
            item = new HistoryItem(null, null);
            item.id = -1;
            String title = args != null ? args.getString("title", "") : "";
            String url = args != null ? args.getString("url", "https://") : "https://";
            item.title = title;
            item.url = url;
        }
        // Both fields are set here, before onViewCreated creates the pages that read them.
        this.viewModel.bookmark = item;
        this.viewModel.position = pagePosition;
    }

    public static class BookmarkPagerAdapter extends FragmentStateAdapter {

        /**
         * Position 0 maps to type 0, the edit form, and position 1 to type 1, the folder picker;
         * the page count follows the array length, 2.
         */
        public final int[] pageTypes = {0, 1};

        public BookmarkPagerAdapter(FragmentManager manager, Lifecycle lifecycle) {
            super(manager, lifecycle);
        }

        @Override
        public Fragment createFragment(int i) {
            return pageTypes[i] != 0 ? new FolderPickerFragment() : new BookmarkEditFragment();
        }

        @Override
        public int getItemCount() {
            return pageTypes.length;
        }
    }
}
