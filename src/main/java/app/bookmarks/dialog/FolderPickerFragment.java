/*
 * Folder-picker page of BookmarkDialog. When its view is created it loads folder names on an io
 * thread, adds the empty "no folder" entry and the current folder from the view model, sorts them,
 * and shows them in a grid or list with the current one highlighted. Tapping an entry publishes
 * its name to folderNameSource, which the edit page shows, and moves the pager back to page 0. A
 * collapsible panel with a search field lets the user add a name to this local list, from which it
 * can be picked and saved with the bookmark.
 */
package app.bookmarks.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.nav.fragment.DetachableFragment;
import app.ui.util.UiUtils;
import app.util.AppUtils;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pridelin.blink.R;
import pridelin.blink.support.widget.TextWithIconView;

import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;

public class FolderPickerFragment extends DetachableFragment {
    public BookmarkViewModel viewModel;
    public List<String> folders;
    public BaseRecyclerAdapter<String> folderAdapter;
    public View toggleButton;
    public EditText searchInput;
    public View folderPanel;
    public RecyclerView recyclerView;
    /**
     * Index into folders of the highlighted entry; -1 until the load completes.
     */
    public int selectedPosition = -1;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Expects BookmarkDialog as parent, sharing its view model with the edit page.
        Fragment parent = this.getParentFragment();
        if (parent != null) {
            this.viewModel = new ViewModelProvider(parent).get(BookmarkViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.m, viewGroup, false);
        // Uses the edit form's measured height so switching pages keeps the pager's height; the
        // value is 0 if the form has not been laid out yet.
        inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.viewModel.contentHeight));
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        view.findViewById(R.id.c0).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onFolderDefaultClick();
            }
        });
        this.toggleButton = view.findViewById(R.id.cd);
        this.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                togglePanel();
            }
        });
        this.searchInput = (EditText) view.findViewById(R.id.ax);
        this.searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return FolderPickerFragment.this.onSearchKey(keyCode);
            }
        });
        this.folderPanel = view.findViewById(R.id.eb);
        view.findViewById(R.id.fc).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onSubmitClick();
            }
        });
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Starts as a two-column grid; the load callback may swap in a vertical list.
        this.recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given this list object, and later loads and inserts change it in place.
        this.folders = new ArrayList();
        this.folderAdapter = new FolderAdapter(new ItemSpec(-2, 0), this.folders);
        this.folderAdapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, int position) {
                FolderPickerFragment.this.onFolderPicked(position);
            }
        };
        this.recyclerView.setAdapter(this.folderAdapter);
        // load the folders off the main thread, adding the empty folder and the current one
        ((ObservableSubscribeProxy) Observable.fromCallable(FolderLoader.INSTANCE)
                .map(new Function() {
                    @Override
                    public final Object apply(Object obj) {
                        // Copies the store's list so the added entries never touch it.
                        List list = (List) obj;
                        ArrayList arrayList = new ArrayList(list);
                        // The empty entry is always present, and folderName must be non-null, as
                        // the edit page sets it before opening this page. For example, stored
                        // ["News"] with current folder "Work" gives three entries before sorting.
                        arrayList.add("");
                        String folderName = viewModel.folderName;
                        if (!folderName.isEmpty() && !arrayList.contains(folderName)) {
                            arrayList.add(folderName);
                        }
                        Collections.sort(arrayList, CaseInsensitiveComparator.INSTANCE);
                        return arrayList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))))
                .subscribe(new Consumer() {
                    @Override
                    public final void accept(Object obj) {
                        List list = (List) obj;
                        // The contents are replaced rather than the field reassigned, keeping the
                        // object the adapter was built with.
                        FolderPickerFragment.this.folders.clear();
                        FolderPickerFragment.this.folders.addAll(list);
                        // Fewer than five entries are shown as a single-column vertical list; two
                        // stored folders plus the empty entry give three rows.
                        if (folders.size() < 5) {
                            RecyclerView recyclerView = FolderPickerFragment.this.recyclerView;
                            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
                        }
                        // The current folder is always in the list by construction, so after a
                        // load this index is never -1.
                        selectedPosition = list.indexOf(viewModel.folderName);
                        folderAdapter.notifyDataSetChanged();
                    }
                }, ErrorLogger.INSTANCE);
    }

    public void onFolderPicked(int position) {
        if (this.folderPanel.getVisibility() == View.VISIBLE) {
            hidePanel();
        }
        // When the pick changes, both the old and the new rows are rebound so only one shows the
        // highlight, and the name is published to the edit page; picking the same entry publishes
        // nothing.
        int previous = this.selectedPosition;
        if (position != previous) {
            this.selectedPosition = position;
            this.folderAdapter.notifyItemChanged(previous);
            this.folderAdapter.notifyItemChanged(this.selectedPosition);
            BookmarkViewModel viewModel = this.viewModel;
            String folderName = folders.get(position);
            MutableLiveData<String> folderNameSource = viewModel.folderNameSource;
            folderNameSource.setValue(folderName);
        }
        // Returns to the edit page whether or not the folder changed.
        this.viewModel.selectIndex(0);
    }

    public void onSubmitClick() {
        submitSearch();
    }

    /**
     * The key listener does not check the event action, so enter can call submitSearch twice; the
     * second call finds the field cleared and only hides the keyboard.
     */
    public boolean onSearchKey(int keyCode) {
        // 66 is the enter key
        if (keyCode != 66) {
            return false;
        }
        submitSearch();
        // Returning true keeps the enter key from reaching the field itself.
        return true;
    }

    public void togglePanel() {
        // Opening rotates the toggle by 45 degrees and grows the panel from 0 to 45 dp over 140
        // ms; at the end ExpandListener focuses the panel and shows the keyboard.
        if (this.folderPanel.getVisibility() == View.GONE) {
            ViewPropertyAnimatorCompat rotation = ViewCompat.animate(this.toggleButton);
            rotation.rotationBy(45.0f);
            rotation.setDuration(80L);
            rotation.start();
            this.folderPanel.setVisibility(View.VISIBLE);
            ValueAnimator ofInt = ValueAnimator.ofInt(0, UiUtils.dpToPx(requireContext(), 45.0f));
            ofInt.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
            ViewGroup.LayoutParams layoutParams = this.folderPanel.getLayoutParams();
            ofInt.addUpdateListener(new HeightUpdateListener(this, layoutParams));
            ofInt.addListener(new ExpandListener());
            ofInt.setDuration(140).start();
            return;
        }
        // Any visibility other than GONE counts as open, so the panel collapses.
        hidePanel();
    }

    /**
     * Leaves the folder unchanged; it only closes an open panel and returns to page 0.
     */
    public void onFolderDefaultClick() {
        if (this.folderPanel.getVisibility() == View.VISIBLE) {
            hidePanel();
        }
        this.viewModel.selectIndex(0);
    }

    public final void hidePanel() {
        ViewPropertyAnimatorCompat rotation = ViewCompat.animate(this.toggleButton);
        rotation.rotation(0.0f);
        rotation.setDuration(80L);
        rotation.start();
        // The current height is kept so CollapseListener can restore it once the panel is gone,
        // leaving the layout params as they were before the collapse.
        int height = this.folderPanel.getHeight();
        ValueAnimator ofInt = ValueAnimator.ofInt(height, 0);
        ofInt.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
        final ViewGroup.LayoutParams layoutParams = this.folderPanel.getLayoutParams();
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                FolderPickerFragment folderPickerFragment = FolderPickerFragment.this;
                ViewGroup.LayoutParams params = layoutParams;
                params.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                folderPickerFragment.folderPanel.setLayoutParams(params);
            }
        });
        ofInt.setDuration(140);
        ofInt.addListener(new CollapseListener(layoutParams, height));
        ofInt.start();
    }

    public final void submitSearch() {
        // The keyboard is hidden even when the field is empty, and in that case nothing else
        // happens.
        AppUtils.hideKeyboardFrom(this.toggleButton);
        String text = this.searchInput.getText().toString();
        if (!text.isEmpty()) {
            // An existing name is only scrolled to and is not selected.
            int indexOf = folders.indexOf(text);
            if (indexOf < 0) {
                // new folders go right after the empty entry
                indexOf = !this.folders.isEmpty() ? 1 : 0;
                // Shifts the highlight past the inserted row. For example, folders ["", "News"]
                // with "News" selected at 1: adding "Trips" inserts it at 1 and moves the
                // selection to 2, still "News".
                int selected = this.selectedPosition;
                if (selected >= indexOf) {
                    this.selectedPosition = selected + 1;
                }
                this.folders.add(indexOf, text);
                this.folderAdapter.notifyItemInserted(indexOf);
            }
            // A newly added name is not selected; the user must tap it to pick it.
            this.recyclerView.scrollToPosition(indexOf);
            this.searchInput.setText("");
            hidePanel();
        }
    }

    /**
     * Rows get the folder icon, tint and padding once per view in onItemViewCreated, and their
     * text and highlight per position in bindItem.
     */
    public class FolderAdapter extends BaseRecyclerAdapter<String> {
        public FolderAdapter(ItemSpec itemSpec, List<String> list) {
            super(itemSpec, list);
        }

        @Override
        public void onItemViewCreated(View itemView) {
            TextWithIconView textWithIconView = (TextWithIconView) itemView.findViewById(ItemSpec.CONTENT_ID);
            textWithIconView.setDrawableTint(AppUtils.resolveThemeAttr(FolderPickerFragment.this.requireContext(), R.attr.a2));
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textWithIconView, ContextCompat.getDrawable(FolderPickerFragment.this.requireContext(), R.drawable.svg_folder), null, null, null);
            int horizontalPadding = UiUtils.dpToPx(FolderPickerFragment.this.requireContext(), 16.0f);
            int verticalPadding = UiUtils.dpToPx(FolderPickerFragment.this.requireContext(), 12.0f);
            textWithIconView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }

        @Override
        public void bindItem(BaseViewHolder viewHolder, String folderName, int position) {
            TextWithIconView textView = (TextWithIconView) viewHolder.findView(ItemSpec.CONTENT_ID);
            // The hint keeps the raw name, while the text shows R.string.l3 for the empty entry.
            textView.setHint(folderName);
            textView.setText(folderName.isEmpty() ? FolderPickerFragment.this.getString(R.string.l3) : folderName);
            // Only the row at selectedPosition gets the R.color.q background and all others get
            // R.drawable.s, so rebinding clears an old highlight.
            Drawable background = selectedPosition == position ? new ColorDrawable(ContextCompat.getColor(FolderPickerFragment.this.requireContext(), R.color.q)) : ContextCompat.getDrawable(requireContext(), R.drawable.s);
            ViewCompat.setBackground(textView, background);
        }
    }

    /**
     * Runs when the expand animation ends, focusing the panel and raising the keyboard.
     */
    public class ExpandListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animator) {
            folderPanel.requestFocus();
            AppUtils.showKeyboard(folderPanel);
        }
    }

    /**
     * After the collapse animation the panel is hidden and its height set back to the value it had
     * before collapsing, because the animation left it at 0.
     */
    public class CollapseListener extends AnimatorListenerAdapter {
        public final ViewGroup.LayoutParams layoutParams;
        public final int startHeight;

        public CollapseListener(ViewGroup.LayoutParams layoutParams, int startHeight) {
            this.layoutParams = layoutParams;
            this.startHeight = startHeight;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            folderPanel.setVisibility(View.GONE);
            layoutParams.height = startHeight;
            folderPanel.setLayoutParams(layoutParams);
            AppUtils.hideKeyboardFrom(toggleButton);
        }
    }
}
