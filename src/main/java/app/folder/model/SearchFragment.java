/*
 * Builds a bookmark editing screen in code: title and url inputs, a folder field with an expand
 * icon, and a list of folder names behind an add row. onCreate gets a BookmarkViewModel;
 * onViewCreated wires click listeners and LiveData observers to it, then loads the bookmark named
 * by the arguments and the folder list on the io scheduler, delivering results on the main thread.
 * The top bar's save item checks both inputs before running its own background call. Folder
 * choices reach viewModel.folderName, whose observer updates the folder field and the adapter's
 * selection.
 */
package app.folder.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.MaybeSubscribeProxy;
import autodispose2.SingleSubscribeProxy;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.dialog.DialogBuilder;
import app.dialog.EditTextField;
import app.nav.fragment.TopBarFragment;
import app.player.controls.SpacingItemDecoration;
import app.settings.AppSettings;
import app.ui.click.DebouncedClickListener;
import l.c.e.layout.LayoutParamsHelper;
import app.ui.util.UiUtils;
import app.url.UrlUtils;
import app.util.AppUtils;
import app.util2.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;
import pridelin.blink.support.widget.FlowLayoutManager;
import pridelin.blink.support.widget.TextWithIconView;
import pridelin.blink.support.widget.TopNaviBarLayout;

/**
 * Views are kept in public fields so the listener and observer classes in this package can read
 * and update them; onViewCreated relies on createContentView having set them.
 */
public class SearchFragment extends TopBarFragment {

    /**
     * Scoped to this fragment in onCreate; also the AutoDispose scope for every background call
     * here, so those calls end with the view model rather than with the view.
     */
    public BookmarkViewModel viewModel;

    public EditText titleInput;
    public EditText urlInput;

    /**
     * Kept from configureTopBar so PageInfoObserver can change the bar title later.
     */
    public TopNaviBarLayout naviBar;
 
	public TextView urlView;
	public ImageView expandIcon;
	public RecyclerView historyList;
	/**
	 * Created in onViewCreated before any observer that calls setSelectedItem on it is registered.
	 */
	public HistoryAdapter historyAdapter;

    @Override
    public void configureTopBar(TopNaviBarLayout naviBar)
    {
        ToolbarHelper.setupToolbarRes(naviBar, R.string.p3);
        // Adds one text item to the bar; taps on it go through SaveClickListener.
        naviBar.addNaviItem(
                new TopNaviBarLayout.NaviItem(ViewCompat.generateViewId(), 0, null, getString(R.string.er)),
                new SaveClickListener());
        this.naviBar = naviBar;
    }

    /**
     * Debounced save handler. An empty title shakes the title input and stops; otherwise an empty
     * normalized url shakes the url input and stops. Only when both pass does it run
     * BookmarkIdCallable on the io scheduler and hand its result to BookmarkIdConsumer on the main
     * thread, with failures going to ErrorConsumer.
     */
    public class SaveClickListener extends DebouncedClickListener
    {
        @Override
        public void onDebouncedClick(View v) {
            String title = titleInput.getText().toString();
            // The url is normalized with the default scheme first, so the emptiness check below
            // tests the normalized value, not the raw text.
            String url = UrlUtils.normalizeUrl(urlInput.getText().toString(), AppSettings.getInstance().getDefaultScheme());
            if( TextUtils.isEmpty(title) )
            {
                UiUtils.shakeView(titleInput);
            }
            else if( TextUtils.isEmpty(url) )
            {
                UiUtils.shakeView(urlInput);
            }
            else {
                ((MaybeSubscribeProxy) Maybe.fromCallable(new BookmarkIdCallable(viewModel, url, title))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(AutoDispose.autoDisposable(viewModel)))
                        .subscribe(new BookmarkIdConsumer(viewModel), ErrorConsumer.INSTANCE);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container)
    {
        RelativeLayout rootView = new RelativeLayout (requireContext());
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Two calls combine: this one sets 16dp start and end padding, the next sets 12dp top
        // padding, each keeping the sides the other set.
        rootView.setPaddingRelative(AppUtils.dpToPxOrZero(requireContext(),16), rootView.getPaddingTop(), AppUtils.dpToPxOrZero(requireContext(),16), rootView.getPaddingBottom());
        rootView.setPaddingRelative(rootView.getPaddingStart(), AppUtils.dpToPxOrZero(requireContext(),12), rootView.getPaddingEnd(), rootView.getPaddingBottom());

        // Generated ahead of time because the bookmark icon anchors to the title input before that
        // input exists; the id is given to the title input below.
        int topContainerId = ViewCompat.generateViewId();
        
        // The bookmark icon is a fixed 20dp wide.
        LayoutParamsHelper iconHelper = new LayoutParamsHelper<>(new ImageView (requireContext()),
                new RelativeLayout.LayoutParams(AppUtils.dpToPxOrZero(requireContext(), 20), ViewGroup.LayoutParams.WRAP_CONTENT));
        int btnIconId = ViewCompat.generateViewId();
        iconHelper.view.setId(btnIconId);
        iconHelper.setEndMargin(AppUtils.dpToPxOrZero(requireContext(),16));
        iconHelper.addAnchorRules(144, topContainerId);
        ImageView btnIcon = (ImageView) iconHelper.view;
        AppUtils.tintWithAccent(btnIcon);
        AppUtils.setImageWithTitle(btnIcon, R.drawable.svg_bookmark, R.string.nn);

        // title input
        LayoutParamsHelper titleInputHelper = 
            new LayoutParamsHelper<>(new EditTextField(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The title input carries topContainerId, the anchor shared by the icon, the url input,
        // the folder field and the history list.
        titleInputHelper.view.setId(topContainerId);        
        titleInputHelper.setVerticalPadding(AppUtils.dpToPxOrZero(requireContext(), 10));
        titleInputHelper.setBottomMargin(AppUtils.dpToPxOrZero(requireContext(),12));
        titleInputHelper.view.setBackgroundResource(R.drawable.a1);
        titleInputHelper.addAnchorRules(2, btnIcon.getId());
        EditTextField titleInput = (EditTextField) titleInputHelper.view;
        // The title keyboard action is Next and the url one is Done, so the keyboard moves focus
        // onward from the title instead of closing.
        titleInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        titleInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        titleInput.setHint(R.string.h5);
        titleInput.setGravity(Gravity.CENTER_VERTICAL);
        AppUtils.applyHintColor(titleInput);
        AppUtils.setSingleLineEllipsis(titleInput);
        // COMPLEX_UNIT_PX means the value from getDefaultPadding is used as a raw pixel size, with
        // no sp scaling.
        titleInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDefaultPadding(requireContext()));
        this.titleInput = (EditText) titleInputHelper.view;
        // url input
        LayoutParamsHelper urlInputHelper = 
            new LayoutParamsHelper<>(new EditTextField(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int urlInputId = ViewCompat.generateViewId();
        urlInputHelper.view.setId(urlInputId);        
        urlInputHelper.setVerticalPadding(AppUtils.dpToPxOrZero(requireContext(), 10));
        urlInputHelper.setBottomMargin(AppUtils.dpToPxOrZero(requireContext(),12));
        urlInputHelper.view.setBackgroundResource(R.drawable.a1);
        urlInputHelper.addAnchorRules(41, topContainerId);
        EditTextField urlInput = (EditTextField) urlInputHelper.view;
        urlInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        urlInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_URI);
        urlInput.setHint(R.string.h6);
        urlInput.setGravity(Gravity.CENTER_VERTICAL);
        AppUtils.applyHintColor(urlInput);
        AppUtils.setSingleLineEllipsis(urlInput);
        urlInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDefaultPadding(requireContext()));        
        this.urlInput = (EditText) urlInputHelper.view;

        // selected folder
        int urlViewId = ViewCompat.generateViewId();
        // Generated before the folder field is built so the field can anchor to the expand icon,
        // which is created after it.
        int expandIconId = ViewCompat.generateViewId();
        LayoutParamsHelper urlViewHelper = 
            new LayoutParamsHelper<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        urlViewHelper.view.setId(urlViewId);        
        urlViewHelper.setVerticalPadding(AppUtils.dpToPxOrZero(requireContext(), 10));
        urlViewHelper.setBottomMargin(AppUtils.dpToPxOrZero(requireContext(),12));
        urlViewHelper.view.setBackgroundResource(R.drawable.a1);
        // The folder field anchors three times: to the title input, to the expand icon and to the
        // url input.
        urlViewHelper.addAnchorRules(1, topContainerId);
        urlViewHelper.addAnchorRules(4, expandIconId);
        urlViewHelper.addAnchorRules(32, urlInput.getId());
        TextView urlView = (TextView) urlViewHelper.view;
        urlView.setHint(R.string.h3);
        AppUtils.setSingleLineEllipsis(urlView);
        AppUtils.setPrimaryTextColor(urlView);
        urlView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDefaultPadding(requireContext()));
        this.urlView = (TextView) urlViewHelper.view;

        // icon that expands history list
        LayoutParamsHelper expandIconHelper = new LayoutParamsHelper<>(new ImageView (requireContext()),
                new RelativeLayout.LayoutParams(AppUtils.dpToPxOrZero(requireContext(), 42), ViewGroup.LayoutParams.WRAP_CONTENT));
        expandIconHelper.view.setId(expandIconId);
        // 10dp padding on every side inside a 42dp-wide view leaves 22dp of width for the
        // drawable.
        expandIconHelper.view.setPaddingRelative(AppUtils.dpToPxOrZero(requireContext(),10),
                AppUtils.dpToPxOrZero(requireContext(),10),
                AppUtils.dpToPxOrZero(requireContext(),10),
                AppUtils.dpToPxOrZero(requireContext(),10));
        expandIconHelper.addAnchorRules(144, urlViewId);
        expandIconHelper.view.setBackgroundResource(R.drawable.r);
        // Starts hidden; toggleHistoryList rotates this icon by 180 degrees to mark the list open
        // and back to 0 to mark it closed.
        expandIconHelper.setVisibility(View.GONE);
        ImageView expandIcon = (ImageView) expandIconHelper.view;
        AppUtils.tintImage(expandIcon, AppUtils.resolveThemeAttr(requireContext(), R.attr.a2));
        AppUtils.setImageWithTitle(expandIcon, R.drawable.af, R.string.o6);
        this.expandIcon = (ImageView) expandIconHelper.view;

		// history list
        LayoutParamsHelper historyLayoutHelper = new LayoutParamsHelper<>(new RecyclerView (requireContext(), null),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        historyLayoutHelper.addAnchorRules(9, topContainerId);
        historyLayoutHelper.addAnchorRules(32, urlViewId);
        RecyclerView historyList = (RecyclerView) historyLayoutHelper.view;
        // invisible initially
        historyList.setVisibility(View.GONE);
        // Alpha 0 together with GONE lets the first toggleHistoryList fade the list from 0 to 1
        // instead of showing it at once.
        historyList.setAlpha(0f);
        this.historyList = (RecyclerView) historyLayoutHelper.view;

        // add views to parent
		rootView.addView(btnIcon);
		rootView.addView(titleInput);
		rootView.addView(urlInput);

        // A folder icon that gets no id, so nothing anchors to it; it is itself anchored to the
        // folder field.
        LayoutParamsHelper folderIconHelper = new LayoutParamsHelper<>(new ImageView (requireContext()),
                new RelativeLayout.LayoutParams(AppUtils.dpToPxOrZero(requireContext(), 20), ViewGroup.LayoutParams.WRAP_CONTENT));
        folderIconHelper.addAnchorRules(144, urlViewId);
        ImageView folderIcon = (ImageView) folderIconHelper.view;
        AppUtils.tintImage(folderIcon, AppUtils.resolveThemeAttr(requireContext(), R.attr.a2));
        folderIcon.setImageResource(R.drawable.svg_folder);
		rootView.addView(folderIcon);

		rootView.addView(urlView);
        rootView.addView(expandIcon);
		rootView.addView(historyList);
		return rootView;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) returns the same BookmarkViewModel for this fragment across
        // configuration changes, so loaded state survives recreation.
        viewModel = new ViewModelProvider(this).get(BookmarkViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Tapping the folder field goes to SecondaryClickListener and tapping the expand icon to
        // NewFolderClickListener.
        urlView.setOnClickListener(new SecondaryClickListener(this));
        expandIcon.setOnClickListener(new NewFolderClickListener(this));

        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.setLayoutManager(new FlowLayoutManager());
        historyList.addItemDecoration(new SpacingItemDecoration(UiUtils.dpToPx(requireContext(), 2)));
        // Starts with an empty list, so the adapter shows only the add row until items are put in.
        historyAdapter = new HistoryAdapter(new ArrayList<>());
        // These concrete types matter: AddButtonClickListener casts addListener to
        // FolderPickerListener and HistoryItemClickListener casts itemSelectedListener to
        // FolderPickerCallback, so another implementation would fail those casts.
        historyAdapter.addListener = new FolderPickerListener(this);
        historyAdapter.itemSelectedListener = new FolderPickerCallback(this);
        historyList.setAdapter(historyAdapter);


        // Observers are tied to the view lifecycle, so they are removed when the view is destroyed
        // and are registered afresh for a recreated view.
        viewModel.folderName.observe(getViewLifecycleOwner(), new UrlObserver(this));
        viewModel.bookmark.observe(getViewLifecycleOwner(), new PageInfoObserver(this));
        viewModel.folders.observe(getViewLifecycleOwner(), new FolderObserver(this));

        viewModel.bookmarkId.observe(getViewLifecycleOwner(), new BookmarkResultObserver(this));

        Bundle bookmarkArgs = getArguments();
        int bookmarkId = bookmarkArgs != null ? bookmarkArgs.getInt("id", -1) : -1;
        String title = bookmarkArgs != null ? bookmarkArgs.getString("title", "") : "";
        String url = bookmarkArgs != null ? bookmarkArgs.getString("url", "https://") : "https://";
        Single loadBookmark = Single.fromCallable(new BookmarkCallable(viewModel, bookmarkId, url, title));
        Scheduler backgroundScheduler = Schedulers.io();
        // Both loads start here with no order between them; whichever finishes first is delivered
        // first on the main thread.
        SingleSubscribeProxy bookmarkSubscription = (SingleSubscribeProxy) loadBookmark.subscribeOn(backgroundScheduler).observeOn(AndroidSchedulers.mainThread()).to(AutoDispose.autoDisposable(viewModel));
        bookmarkSubscription.subscribe(new BookmarkConsumer(viewModel), ErrorConsumer.INSTANCE);

        ((SingleSubscribeProxy) Single.fromCallable(new FolderListCallable(viewModel))
                .subscribeOn(backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(viewModel)))
                .subscribe(new FolderListConsumer(viewModel), ErrorConsumer.INSTANCE);
    }

    @Override
    public void onResume()
    {
        // hide keyboard if any
        AppUtils.hideKeyboardFrom(contentLayout);
        super.onResume();
    }

    /**
     * Position 0 is always the add row (view type 0); positions 1 to n show items[position - 1]
     * (view type 1).
     */
    public static class HistoryAdapter extends RecyclerView.Adapter
    {
        /**
         * Held by reference and edited in place by addToHistory, which sends the matching notify
         * calls itself.
         */
        public List<String> items;
        
        public interface AddListener {}
        public AddListener addListener;

        public interface ItemSelectedListener {}
        public ItemSelectedListener itemSelectedListener;

        /**
         * Generated once when the class loads and shared by every row; each row view gets this id
         * so the holder's findViewById finds the row view itself.
         */
        public static final int viewId = ViewCompat.generateViewId();
        public String selectedItem = "";
        /**
         * An index into items, not an adapter position; setSelectedItem sets it to -1 when the
         * name is absent.
         */
        public int selectedPosition = 0;

        public HistoryAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context ctx = parent.getContext();
            TextWithIconView view = new TextWithIconView(ctx, null);
            view.setLayoutParams(
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // item id
            view.setId(viewId);
            // 12dp start and end padding here, then 8dp top and bottom on the next line.
            view.setPaddingRelative(AppUtils.dpToPxOrZero(parent.getContext(),12), view.getPaddingTop(), AppUtils.dpToPxOrZero(parent.getContext(),12), view.getPaddingBottom());
            view.setPaddingRelative(view.getPaddingStart(), AppUtils.dpToPxOrZero(parent.getContext(),8), view.getPaddingEnd(), AppUtils.dpToPxOrZero(parent.getContext(),8));
            view.setBackgroundResource(R.drawable.d);
            view.setTextColor(AppUtils.resolveThemeAttr(view.getContext(), R.attr.a4));
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setMaxLines(1);
            view.setLines(1);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setDrawableTint(AppUtils.resolveThemeAttr(view.getContext(), R.attr.a2));
            view.setCompoundDrawablePadding(UiUtils.dpToPx(view.getContext(), 32));
            view.setDrawableSize(UiUtils.dpToPx(view.getContext(), 12), UiUtils.dpToPx(view.getContext(), 12));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            return new HistoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // An empty list still yields 1, the add row.
            return items.size() + 1; // one for the add button
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder itemsHolder, @SuppressLint("RecyclerView") int position) {
            HistoryViewHolder holder = (HistoryViewHolder)itemsHolder;
            TextView titleView = holder.titleView;
            if( getItemViewType(position) == 1 )
            {
                // Shift by one for the add row: position 3 reads items[2].
                String item = items.get(position - 1);
                titleView.setHint(item);
                // The hint keeps the raw name; an empty name shows a fallback string as text
                // instead.
                titleView.setText(item.isEmpty() ? titleView.getResources().getString(R.string.l3) : item);
                // Selection compares strings, so every row equal to selectedItem shows as
                // selected.
                titleView.setSelected(selectedItem.equals(item));
                // A fresh listener per bind captures this row's name, so a recycled holder never
                // keeps the previous row's item.
                holder.itemView.setOnClickListener(new HistoryItemClickListener(this, position, item));
            }
            else if( getItemViewType(position) == 0 )
            {
                titleView.setText(R.string.a7);
                Context context = titleView.getContext();
                // Only add-row holders get the plus drawable; because view types differ, these
                // holders are reused only for position 0, so the icon never appears on item rows.
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(titleView, ContextCompat.getDrawable(context, R.drawable.svg_plus), null, null, null);
                holder.itemView.setOnClickListener(new AddButtonClickListener(this));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        public static class HistoryViewHolder extends RecyclerView.ViewHolder
        {
            public final TextView titleView;
            public HistoryViewHolder(View itemView)
            {
                super(itemView);
                // findViewById also checks the view itself, so this returns itemView as a
                // TextView.
                titleView = itemView.findViewById(viewId);
            }
        }

        /**
         * Null is ignored. The whole list is redrawn when the old or the new index is valid; with
         * prev -1 and a name not in items both are -1, so nothing is redrawn. The first call
         * always redraws because selectedPosition starts at 0.
         */
        public void setSelectedItem(String item)
        {
            if( item == null )
                return;
            selectedItem = item;
            int prev = selectedPosition;
            selectedPosition = items.indexOf(item);
            if( prev >= 0 || selectedPosition >= 0 )
            {
                notifyDataSetChanged();
            }
        }
    }

	public void onHistoryTabClick()
	{
		toggleHistoryList();
	}

	public void onHistoryIconClick()
	{
		toggleHistoryList();
	}

	/**
	 * Setting folderName reaches UrlObserver, which updates the folder field and the adapter
	 * selection; the list is then toggled, so a pick from the open list closes it.
	 */
	public void selectHistoryItem(String item)
	{
        viewModel.folderName.setValue(item);
		toggleHistoryList();
	}

	/**
	 * Takes edits[0] from the dialog result, returning early when AppUtils.anyEmpty(edits, 1) is
	 * true.
	 */
	public void addToHistory(DialogBuilder.Result chooserResult)
	{
        if( AppUtils.anyEmpty(chooserResult.edits, 1) )
            return;
        String item = chooserResult.edits[0];
        HistoryAdapter adapter = historyAdapter;
        // move the item right after the first list entry
        if( item != null && !item.isEmpty() )
        {
            // Example: items [A, B, C] and item C. C is removed from index 2 (adapter position 3),
            // leaving [A, B]; it is then inserted at index 1, giving [A, C, B] at adapter position
            // 2.
            int index = adapter.items.indexOf(item);
            if( index >= 0 )
            {
                adapter.items.remove(index);
                adapter.notifyItemRemoved(index + 1);
            }
            // On an empty list the item goes to index 0. Adapter positions are list index + 1.
            int insertAt = Math.min(1, adapter.items.size());
            adapter.items.add(insertAt, item);
            adapter.notifyItemInserted(insertAt + 1);
        }
        // folderName is set even when the name was blank and the list was left unchanged.
        viewModel.folderName.setValue(item);
	}

	/**
	 * Opens a dialog titled with the add row's text and holding one empty text field; OK hands the
	 * result to DialogResultListener, Cancel only closes it.
	 */
	public void showClearDialog()
	{
		DialogBuilder dialog = DialogBuilder.create(requireContext());
		dialog.setTitle(R.string.a7);
		dialog.addEditTextView(-1, "", getString(R.string.h3), 1);
		dialog.setPositiveButton(android.R.string.ok, new DialogResultListener(this));
		dialog.setNegativeButtonListener(android.R.string.cancel, null);
		dialog.show();
	}

    /**
     * Open or closed is read from the list's visibility: GONE means open it. Closing resets the
     * icon to 0 degrees over 140ms and fades the list over 40ms, hiding it only at the end so the
     * fade is seen. Opening makes the list visible first, since a GONE view shows no fade, then
     * fades it to full alpha.
     */
    public final void toggleHistoryList()
    {
        boolean isShow = historyList.getVisibility() == View.GONE;
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        if( !isShow )
        {
            expandIcon.animate().rotation(0)
                .setDuration(140)
                .setInterpolator(interpolator)
                .start();
            // fade out, then hide
            ViewCompat.animate(historyList).alpha(0f)
                .setDuration(40)
                .withEndAction(new Runnable() { public void run() { SearchFragment.this.historyList.setVisibility(View.GONE); } })
                .setInterpolator(interpolator)
                .start();
        }
        else
        {
            // rotationBy adds to the current angle: from the 0 set when closing, this reaches 180.
            expandIcon.animate().rotationBy(180)
                .setDuration(140)
                .setInterpolator(interpolator)
                .start();
            historyList.setVisibility(View.VISIBLE);
            historyList.animate().alpha(1f)
                .setDuration(40)
                .setInterpolator(interpolator)
                .start();
        }            
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Only the change to hidden acts; becoming visible again does nothing here.
        if( hidden )
        {
            AppUtils.hideKeyboardFrom(contentLayout);
        }
    }
}
