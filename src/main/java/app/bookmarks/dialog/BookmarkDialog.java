package app.bookmarks.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.config.HistoryItem;
import app.history.HistoryRepository;
import app.net.PageHtml;
import app.ui.ResponsiveDialogFragment;
import l.c.e.layout.ViewBuilder;
import app.util2.BrowserUtils;

import c.i.b.x;
import c.j.d0;
import c.j.s;

import d.t;

import f.a.a.b.p_2;

import pridelin.blink.R;

/**
 * Hosts the edit form and the folder picker as two pager pages. Saves and deletes fill resultArgs,
 * which is handed over when the dialog is dismissed.
 */
public class BookmarkDialog extends ResponsiveDialogFragment {
    public BookmarkViewModel viewModel;
    public HistoryRepository bookmarks;
    public Bundle resultArgs;
    public c.q.c.g_2 pager;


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
        fragment.T0(args);
        return fragment;
    }

    @Override
    public View s0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        ViewBuilder builder = new ViewBuilder<>(new c.q.c.g_2(O0()));
        builder.setSize(-1, -1);
        this.pager = (c.q.c.g_2) builder.build();
        return this.pager;
    }

    @Override
    public void J0(final View view, Bundle savedInstance) {
        // Swiping is off, so pages change only through viewModel.selectedIndex.
        this.pager.setUserInputEnabled(false);
        this.pager.setAdapter(new BookmarkPagerAdapter(O(), W));
        this.viewModel.selectedIndex.f(this, new s() {
            @Override
            public final void a(Object obj) {
                pager.d((Integer) obj, true);
            }
        });
        this.viewModel.result.f(this, new s() {
            @Override
            public final void a(Object obj) {
                final BookmarkViewModel.EditRequest editRequest = (BookmarkViewModel.EditRequest) obj;
                // A null request comes from cancel, so nothing is saved.
                if(editRequest == null) {
                    Y0(false, false, false);
                } else {
                    // save on an io thread, deliver the result on the main thread
                    p_2 saving = new f.a.a.f.d.d.b_2<>(editRequest)
                            .c(new SaveMapper(BookmarkDialog.this))
                            .h(f.a.a.j.a.b)
                            .e(f.a.a.a.c.b_2.a());
                    int bufferSize = d.v.a.b_2.c_4;
                    ((t) saving.i(c.m.a.a(new d.v.a.b_2(b(), d.v.a.a.a_4))))
                            .d(new SaveResultConsumer(BookmarkDialog.this), ErrorLogger.INSTANCE);
                }
            }
        });
        this.viewModel.folderRequests.f(this, new s() {
            @Override
            public final void a(Object obj) {
                final Integer bookmarkId = (Integer) obj;
                // A negative id means the bookmark was never stored, so there is nothing to
                // delete. Y0 runs either way.
                if(bookmarkId.intValue() >= 0) {
                    f.a.a.i.a.B1(O0(), a0(R.string.hv, viewModel.bookmark.getTitle()), null, null);
                    // The delete runs in the background, but resultArgs is filled right away so it
                    // is ready at dismiss.
                    BrowserUtils.runInBackground(new BookmarkDeleter(BookmarkDialog.this, bookmarkId));
                    resultArgs.putInt("id", bookmarkId);
                    resultArgs.putInt("position", viewModel.position);
                }
                Y0(false, false, false);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // This runs on every dismiss. resultArgs holds "id" and "position" only after a save or
        // delete, and is empty otherwise.
        N0().t().e0("bookmarkDialogResult", resultArgs);
        super.onDismiss(dialogInterface);
    }

    /**
     * Resolves the bookmark being edited: the stored one when the id is found, otherwise a new
     * item built from the title and url arguments.
     */
    @Override
    public void p0(Bundle bundle) {
        super.p0(bundle);
        this.viewModel = new d0(this).a(BookmarkViewModel.class);
        this.bookmarks = PageHtml.getBookmarkStore();
        this.resultArgs = new Bundle();
        Bundle bundle2 = this.o_4;
        int bookmarkId = bundle2 == null ? -1 : bundle2.getInt("id", -1);
        Bundle bundle3 = this.o_4;
        int pagePosition = bundle3 == null ? 0 : bundle3.getInt("position", 0);
        // An id of -1 skips the lookup, and an id missing from the store also falls through to a
        // new item.
        HistoryItem item = (bookmarkId == -1 ? null : this.bookmarks.findById(bookmarkId));
        if(item == null) {
            item = new HistoryItem(null, null);
            // An id of -1 marks the bookmark as unsaved. SaveMapper then adds it instead of
            // updating, and the edit page shows the new-bookmark title.
            item.id = -1;
            Bundle bundle4 = this.o_4;
            String title = bundle4 != null ? bundle4.getString("title", "") : "";
            Bundle bundle5 = this.o_4;
            String url = bundle5 != null ? bundle5.getString("url", "https://") : "https://";
            item.title = title;
            item.url = url;
        }
        this.viewModel.bookmark = item;
        this.viewModel.position = pagePosition;
    }

    public static class BookmarkPagerAdapter extends FragmentStateAdapter {

        /**
         * Page 0 is the edit form and page 1 the folder picker. These indices must match
         * selectIndex(0) and selectIndex(1).
         */
        public final int[] pageTypes = {0, 1};

        public BookmarkPagerAdapter(FragmentManager manager, c.j.h_2 lifecycle) {
            super(manager, lifecycle);
        }

        @Override
        public x B(int i) {
            return pageTypes[i] != 0 ? new FolderPickerFragment() : new BookmarkEditFragment();
        }

        @Override
        public int f() {
            return pageTypes.length;
        }
    }
}
