/*
 * Shows saved offline pages in a searchable recycler list with sticky section headers, a bottom
 * action bar for multi-select deletion, and per-item actions to open, view in another app, export
 * or delete. onAttach builds the page store through Dagger providers, onCreate gets the list view
 * model scoped to the parent fragment, onCreateView builds every view in code, and onViewCreated
 * wires the adapter, the debounced search stream, the LiveData observers and the back callback, so
 * these steps rely on that order. The SelectionSet is shared state read by row binding, the action
 * bar labels and the back callback. Search text and scroll position are put into a process-wide
 * BundleCache on pause, tagged with an expiry time 180 seconds ahead.
 */
package app.bookmarks.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.widget.RxTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import dagger.internal.DoubleCheck;
import dagger.internal.SingleCheck;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import pridelin.blink.BrowserApplication;
import pridelin.blink.R;
import pridelin.blink.support.widget.DecorationLayout;

import app.net.PageHtml;
import app.documents.DocumentCacheFactory;
import app.documents.DownloadFileSourceFactory;
import app.config.OfflinePage;
import app.di.AppComponent;
import app.pdf.PdfViewerFragment;
import app.util2.BrowserUtils;
import app.format.IndexedTitles;
import app.format.TimestampFormatter;
import app.player.controls.ActionBar;
import app.ui.click.BundleCache;
import app.intent.contract.CreateDocumentContract;
import app.dialog.DialogBuilder;
import l.c.e.layout.LayoutBuilder;
import l.c.e.layout.ViewBuilder;
import l.c.e.layout.LayoutParamsHelper;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import list.widget.SectionInfo;
import l.c.e.k.decoration.StickyHeaderDecoration;
import l.c.e.k.edge.GlowEdgeEffectFactory;
import app.selection.SelectionSet;
import app.ui.util.UiUtils;
import app.ui.util.ViewFactory;
import app.util.AppUtils;

public class OfflinePagesFragment extends Fragment {

    // key for bundle parameters
    public static final String BundleKey = "OFFLINE_CACHE";

    /**
     * Keys inside the cached state bundle; the query is read back in onViewCreated, while
     * position, offset and expiry are only written in this class.
     */
    public static final String BundleParamQuery = "query";
    public final static String BundleParamPosition = "position";
    public final static String BundleParamOffset = "offset";
    public final static String BundleParamExpiredTime = "expired_time";

    /**
     * Created in onCreateView and read in onPause, which null-checks it in case the view was never
     * built.
     */
    public RecyclerView recyclerView;
    public TextView emptyView;
    public EditText searchInput;

    public ActionBar bottomBar;
    public ActionBar.Item selectAllAction;
    public ActionBar.Item deleteAction;
    public ActionBar.Item selectModeAction;

    /**
     * Positions in this adapter are the same indices used by selection, itemRegistry and
     * pageStore.removeItemAt, so all four must change together.
     */
    public BaseRecyclerAdapter<OfflinePage> adapter;

    /**
     * Shared with the parent fragment (see onCreate); openItem hands non-PDF pages to it via
     * setTagState.
     */
    public ItemListViewModel viewModel;
    /**
     * Built in onAttach, so it already exists when onViewCreated observes its items and busy
     * state.
     */
    public RemovableItemViewModel pageStore;

    public boolean pendingExport = false;
    /**
     * Set by menu action 3 just before a create-document picker is launched; exportToUri reads it
     * as the copy source once a target is chosen.
     */
    public Uri exportSourceUri = null;

    /**
     * Per-position section info for the sticky headers; its formatter is set when the recycler
     * view is built, and rows are removed from it in step with the adapter.
     */
    public final IndexedTitles itemRegistry = new IndexedTitles();
    /**
     * Selected adapter positions plus an active flag for select mode; its listener is attached in
     * onViewCreated.
     */
    public final SelectionSet selection = new SelectionSet();

    /**
     * Registered as a field initialiser because activity-result launchers must be registered
     * before the fragment is created; both launchers route the chosen Uri into exportToUri.
     */
    public final ActivityResultLauncher<String> pdfExportLauncher =
            registerForActivityResult(new CreateDocumentContract("application/pdf"), this::exportToUri);

    public final ActivityResultLauncher<String> mhtExportLauncher =
            registerForActivityResult(new CreateDocumentContract("multipart/related"), this::exportToUri);

    /**
     * Starts enabled and stays registered for the view's lifetime; the class below decides per
     * press whether to consume it.
     */
    public final OnBackPressedCallback backCallback = new BackPressCallback(true);

    @Override
    public void onPause() {
        // Skipped when the view hierarchy was never built, so nothing is cached for a fragment
        // that never showed its list.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            final Bundle outState = new Bundle();

            // the cached data is valid for 3 minutes
            final long expiredTimestamp = (System.currentTimeMillis() / 1000) + 180;
            // Stored in epoch seconds, e.g. a pause at 1,000,000,000 ms stores 1,000,000 + 180 =
            // 1,000,180.
            outState.putLong(BundleParamExpiredTime, expiredTimestamp);

            if (searchInput != null) {
                outState.putString(BundleParamQuery, searchInput.getText().toString());
            }

            // The cast relies on the LinearLayoutManager installed in onBuilt.
            LinearLayoutManager storageManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // save the scroll offset & its relative position
            View topView = storageManager.findViewByPosition(storageManager.findFirstVisibleItemPosition());
            // With no visible row, findFirstVisibleItemPosition gives NO_POSITION and
            // findViewByPosition returns null, so position and offset are left out of the bundle.
            if (topView != null) {
                int position = storageManager.getPosition(topView);
                outState.putInt(BundleParamPosition, position);
                // getTop is the pixel offset of the first visible row from the top of the list,
                // negative when that row is partly scrolled off.
                outState.putInt(BundleParamOffset, topView.getTop());
            }

            // check if we have anything to store in the Bundle, and ignore otherwise
            if (outState.isEmpty()) {
                BundleCache.getInstance().bundles.remove(BundleKey);
            } else {
                // store the state bundle in the cache
                BundleCache.getInstance().bundles.put(BundleKey, outState);
            }
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Attached before any action can toggle select mode, so the bar and rows follow every
        // change.
        selection.listener = new SelectionListener();

        // The adapter starts with an empty list; the observers registered below feed it
        // afterwards.
        adapter = new PageAdapter(new ItemSpec(-4, 0), new ArrayList<>());
        // Click and long-click handling is delegated to helper listener classes that hold this
        // fragment.
        adapter.itemClickListener = new PositionActionListener(this);
        adapter.longClickListener = new ItemLongClickListener(this);

        recyclerView.setAdapter(adapter);

        // restore the search text from the cache
        final Bundle outState = BundleCache.getInstance().getBundle(BundleKey);
        // Only the query is restored here; a missing key gives an empty string, and because
        // RxBinding's textChanges emits the current text on subscribe, the restored query reaches
        // the listener after the 200 ms debounce.
        if (outState != null) {
            searchInput.setText(outState.getString(BundleParamQuery, ""));
        }

        // The listener runs only after 200 ms without a change, so fast typing triggers one
        // search; AutoDispose ends the subscription with the view lifecycle and errors go to
        // ErrorLogger.
        RxTextView.textChanges(searchInput)
                .debounce(200, TimeUnit.MILLISECONDS)
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(new OfflineSearchListener(this), ErrorLogger.INSTANCE);

        bottomBar.setOnActionClickListener(new ItemSelectionListener(this));

        // attach observers for data changes
        pageStore.items.observe(getViewLifecycleOwner(), new GroupedListObserver(this));

        // attach observer for the busy state of the page store
        pageStore.busy.observe(getViewLifecycleOwner(), new LoadingObserver(this));

        // Tied to the view lifecycle owner, so the callback is removed when the view is destroyed
        // and re-added when it is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        // Observed with the view lifecycle owner like the other LiveData here, so no update
        // reaches a destroyed view.
        viewModel.scrollPositionData.observe(getViewLifecycleOwner(), new OfflineStatusListener(this));
    }

    /**
     * Dispatches bottom bar clicks by item id: the select-mode toggle, select-all, and delete,
     * matching the items created in onCreateView.
     */
    public void onActionClicked(@NonNull ActionBar.Item item) {
        if (item.id == R.id.dz) {
            selection.setActive(!selection.active);
        } else if (item.id == R.id.e0) {
            // An empty list returns early; otherwise select-all toggles, e.g. 5 rows with 5
            // selected removes the range 0 to 5, while 5 rows with 3 selected adds it.
            int count = adapter.getItemCount();
            if (count == 0) {
                return;
            }
            int endIndex = count;
            if (endIndex == selection.size()) {
                selection.removeRange(0, count);
            } else {
                selection.addRange(0, count);
            }

            // Every row is rebound so its background matches the new selection.
            adapter.notifyItemRangeChanged(0, endIndex);
        } else if (item.id == R.id.dy) {
            // delete the selected items when select items
            if (selection.active && selection.size() > 0) {
                // build an alert dialog to confirm the action
                final StringBuilder builder = new StringBuilder();
                // The message is the header text followed by one line per selected item name.
                builder.append(getString(R.string.ik));
                // The same positions are used for the message lines and handed to the confirm
                // listener.
                final int[] removingItems = selection.selectedArray(true);
                for (int selectedIndex : removingItems) {
                    builder.append("\n");
                    builder.append(getString(R.string.i8, adapter.getItem(selectedIndex).name));
                }

                final DialogBuilder dialogBuilder = DialogBuilder.create(requireContext());
                dialogBuilder.setTitle(R.string.s);
                dialogBuilder.params.message = builder.toString();
                // Deletion only happens from the OK button through IntArrayActionListener; cancel
                // just closes the dialog.
                dialogBuilder.setPositiveButton(android.R.string.ok, new IntArrayActionListener(this, removingItems));
                dialogBuilder.setNegativeListener(android.R.string.cancel, null);
                dialogBuilder.show();
            }
        }
    }

    /**
     * Outside select mode a click opens the page with request id 0; inside it toggles that row's
     * selection and rebinds only that row.
     */
    public void onItemClicked(int position) {
        if (!selection.active) {
            openItem(adapter.getItem(position), 0);
        } else {
            selection.toggle(position);
            adapter.notifyItemRangeChanged(position, 1, null);
        }
    }

    /**
     * Removes each given position in array order, then turns select mode off.
     */
    public void deleteItems(int[] positions) {
        for (int position : positions) {
            deleteItem(position);
        }

        selection.setActive(false);
    }

    /**
     * Removes one row from the three stores that share its position: the page store, the section
     * registry and the adapter. The section info is read before removeSection, so it still
     * describes the removed row.
     */
    public void deleteItem(int position) {
        pageStore.removeItemAt(position);

        SectionInfo states = itemRegistry.getSectionAt(position);
        itemRegistry.removeSection(position);
        adapter.removeItem(position);

        // fix the first item if we remove it
        if (states.isFirstItem()) {
            // The row above is rebound with a Boolean.FALSE payload when the removed row was
            // flagged as the first of its section.
            adapter.notifyItemChanged(position - 1, Boolean.FALSE);
        }
    }

    /**
     * Receives the target chosen in the create-document picker; a null target or an unset source
     * does nothing.
     */
    public final void exportToUri(Uri targetUri) {
        if (targetUri != null && exportSourceUri != null) {
            // Runs off the main thread and returns true only when the output stream opened and the
            // copy loop finished without an exception.
            Callable<Boolean> writerTask = () -> {
                boolean success = false;
                // open input stream
                try (BufferedInputStream bufferedReader =
                             new BufferedInputStream(BrowserUtils.openUriStream(requireContext(), exportSourceUri))) {

                    // The output stream is closed in the finally block below rather than by
                    // try-with-resources, hence the lint suppression.
                    @SuppressLint("Recycle") OutputStream outputStream =
                            BrowserUtils.openUriOutputStream(requireContext(), targetUri);

                    if (outputStream != null) {
                        try {
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            // Copies in 1 KB chunks, flushing each, and stops once read returns 0
                            // or -1 at the end of the stream.
                            while ((bytesRead = bufferedReader.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, bytesRead);
                                outputStream.flush();
                            }
                        } finally {
                            try {
                                outputStream.close();
                            } catch (Throwable ignored) {
                            }
                        }

                        // Reached only after the loop completes; an exception while reading or
                        // writing skips it and leaves success false.
                        success = true;
                    }

                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return success;
            };

            // copy the file off the main thread
            Single.fromCallable(writerTask)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                    .subscribe(success -> {
                        // Only a successful copy shows the completion dialog; a failed copy only
                        // prints a stack trace.
                        if (success) {
                            final Context context = requireContext();
                            AppUtils.showDialogOnUiThread(context, context.getString(R.string.g1), null, null);
                        }
                    }, ErrorLogger.INSTANCE);
        }
    }

    /**
     * PDF pages open in an in-app PdfViewerFragment placed in the parent fragment's container;
     * other pages go to the shared view model with the caller's request id. A PDF whose path is
     * null or empty does nothing.
     */
    public final void openItem(final OfflinePage offlinePage, final int requestId) {
        if (offlinePage.isPdf()) {
            final String pdfPath = offlinePage.getUriString();
            if (pdfPath != null && !pdfPath.isEmpty()) {

                // store the path of pdf file which will be open in PdfViewer
                final Bundle args = new Bundle();
                // Passed under the "pdfPath" key, which the viewer must read with the same name.
                args.putString("pdfPath", pdfPath);

                // The viewer's simple class name doubles as the fragment tag.
                AppUtils.replaceFragment(getParentFragment(), R.id.fragment_container,
                        PdfViewerFragment.class, args, PdfViewerFragment.class.getSimpleName());
            }
        } else {
            viewModel.setTagState(offlinePage.getUriString(), requestId);
        }
    }

    /**
     * Handles per-item menu actions by numeric id: 1, 5 and 6 open the page, 2 views the file in
     * another app, 3 exports a copy and 4 asks before deleting; any other id returns without
     * action.
     */
    public void onItemMenuAction(@NonNull OfflinePage item, final int position, final long actionId) {
        final boolean isPdf = item.isPdf();

        // actions 1 and 5 open the item with request id 2, action 6 with request id 1
        int requestId = 1;
        // Cases 5 and 6 share a label; the inner check lets only 5 fall through into case 1's
        // assignment, while 6 breaks with requestId still 1 and reaches openItem below.
        switch ((int) actionId) {
            case 5:
            case 6:
                if (actionId != 5) {
                    break;
                }
            case 1:
                requestId = 2;
                break;

            case 2:
                try {
                    Context context = requireContext();
                    Uri uri = item.fileUri;
                    String mimeType = item.mimeType;

                    // NEW_TASK lets the viewer start as its own task.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Uris that are not file Uris are passed on unchanged.
                        if (BrowserUtils.isFileUri(uri) && uri.getPath() != null) {
                            File newFile = new File(uri.getPath());
                            uri = FileProvider.getUriForFile(context, "pridelin.blink.provider", newFile);
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.setDataAndType(uri, mimeType);
                    startActivity(intent);
                } catch (Exception e) {
                    // Any failure, such as no app able to handle the type, is logged and the
                    // method returns without opening anything.
                    Timber.w(e);
                }
                return;

            case 3:
                // Kept in a field because exportToUri only runs after the picker returns.
                exportSourceUri = item.fileUri;
                if (isPdf) {
                    // The item name plus an extension is the suggested file name, and the launcher
                    // fixes the MIME type: application/pdf for PDFs, multipart/related for other
                    // pages.
                    pdfExportLauncher.launch(item.name + ".pdf", null);
                } else {
                    mhtExportLauncher.launch(item.name + ".mht", null);
                }
                return;

            case 4:
                // delete the selected file
                final DialogBuilder dialogBuilder = DialogBuilder.create(requireContext());
                dialogBuilder.setTitle(R.string.s);
                dialogBuilder.params.message = getString(R.string.du, item.name);

                // The position is captured for IndexActionListener, which runs only when OK is
                // pressed.
                dialogBuilder.setPositiveButton(android.R.string.ok, new IndexActionListener(this, position));
                dialogBuilder.setNegativeListener(android.R.string.cancel, null);
                dialogBuilder.show();
                return;

            default:
                return;
        }

        // open the file with the chosen request id
        openItem(item, requestId);
    }

    /**
     * Builds the page store by hand from the app component's context provider: DoubleCheck makes
     * the file source and document cache providers hand out one instance each, and the view model
     * factory draws on the cache provider. onAttach runs before onCreate and the view callbacks,
     * so pageStore is ready when onViewCreated observes it.
     */
    @Override public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        // create the page store from the application component
        BrowserApplication application = (BrowserApplication) context.getApplicationContext();
        AppComponent component = (AppComponent) BrowserApplication.component;
        Provider<Context> contextProvider = component.contextProvider;
        Provider sourceProvider = DoubleCheck.provider(new DownloadFileSourceFactory(contextProvider));
        Provider cacheProvider = DoubleCheck.provider(new DocumentCacheFactory(sourceProvider));
        Provider viewModelProvider = new ViewModelFactory(cacheProvider);
        pageStore = (RemovableItemViewModel) SingleCheck.provider(viewModelProvider).get();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the parent fragment, so this fragment and its parent share one
        // ItemListViewModel; requireParentFragment throws when there is no parent.
        viewModel = new ViewModelProvider(requireParentFragment(), PageHtml.getPreferences()).get(ItemListViewModel.class);
    }

    /**
     * Builds the layout in code: a full-size FrameLayout holding the list container (search bar as
     * header above the recycler view), the empty label and a 48 dp bottom action bar. It also
     * assigns recyclerView, searchInput, emptyView, bottomBar and the action items that
     * onViewCreated, onPause and the listeners rely on.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // create root layout
        final ViewBuilder<FrameLayout> root = new ViewBuilder<>(new FrameLayout(requireContext()));
        root.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final FrameLayout rootLayout = root.build();

        // list layout holder with search filter + recycler list
        final DecorationLayout listParentView = new DecorationLayout(requireContext(), null);
        final ViewGroup.LayoutParams listParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Objects.requireNonNull(listParentView, "Can not initial ViewAnchor<T> with a null view");

        // bit 1: margin layout params, bit 2: relative layout params
        int paramsFlags = listParams instanceof RelativeLayout.LayoutParams ? 2 : 0;
        // FrameLayout.LayoutParams extends MarginLayoutParams but not RelativeLayout.LayoutParams,
        // so the flags end up as 1 and the bottom margin below is applied.
        if (listParams instanceof ViewGroup.MarginLayoutParams) {
            paramsFlags |= 1;
        }
        listParentView.setLayoutParams(listParams);

        // The same 48 dp as the bottom bar height, so the list ends above the bar instead of under
        // it.
        int listPaddingBottom = AppUtils.dpToPxOrZero(requireContext(), 48F);
        if ((paramsFlags & 1) == 1) {
            ((ViewGroup.MarginLayoutParams) listParams).bottomMargin = listPaddingBottom;
        }
        listParentView.setStickyHeaderEnabled(false);

        // Recycler view
        final ViewBuilder<RecyclerView> recyclerContainer =
                new ViewBuilder<>(new RecyclerView(requireContext(), null));
        recyclerContainer.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // set up the recycler view when it is built
        recyclerContainer.state.listener = new LayoutBuilder.Listener<RecyclerView>() {
            @Override
            public void onBuilt(RecyclerView recyclerView) {
                // setup recycler view properties
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                // A fixed size lets the recycler skip re-measuring itself when adapter contents
                // change.
                recyclerView.setHasFixedSize(true);
                recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setEdgeEffectFactory(new GlowEdgeEffectFactory());

                // attach sticky header decoration for recycler view
                itemRegistry.formatter = new TimestampFormatter(requireContext());

                // The decoration asks ItemStateProvider for each position's section, which reads
                // the same itemRegistry that deleteItem edits.
                StickyHeaderDecoration itemDecoration = new StickyHeaderDecoration(requireContext(),
                        new ItemStateProvider(OfflinePagesFragment.this, itemRegistry));

                // use color resolved state as background
                itemDecoration.backgroundColor = AppUtils.resolveThemeAttr(requireContext(), R.attr.f);
                recyclerView.addItemDecoration(itemDecoration);
            }
        };

        recyclerView = recyclerContainer.build();

        // search bar edit text view
        final LayoutParamsHelper<EditText> searchBar = new LayoutParamsHelper<>(new EditText(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Margins and padding are converted from dp so they scale with screen density.
        searchBar.setStartMargin(UiUtils.dpToPx(requireContext(), 14F));
        int verticalMargin = UiUtils.dpToPx(requireContext(), 10F);
        searchBar.setTopMargin(verticalMargin);
        searchBar.setBottomMargin(verticalMargin);

        searchBar.setPaddingStart(UiUtils.dpToPx(requireContext(), 16F));
        searchBar.setVerticalPadding(UiUtils.dpToPx(requireContext(), 10F));

        searchBar.view.setBackgroundResource(R.drawable.a);

        final EditText searchEdit = searchBar.view;
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        searchEdit.setTextColor(AppUtils.resolveThemeAttr(requireContext(), R.attr.a4));
        searchEdit.setHintTextColor(AppUtils.resolveThemeAttr(requireContext(), R.attr.a3));
        searchEdit.setCompoundDrawablePadding(UiUtils.dpToPx(requireContext(), 12F));
        searchEdit.setHint(R.string.lo);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // add the search icon
        UiUtils.addClearIcon(searchEdit, ContextCompat.getDrawable(requireContext(), R.drawable.a7));
        // searchInput and searchEdit are the same EditText; the field is what onViewCreated,
        // onPause and the back callback use.
        searchInput = searchBar.view;

        // attach search bar & recycler view to the list parent layout
        listParentView.addView(recyclerView);
        // The search bar becomes the container's header while sticky header handling stays off, as
        // set above.
        listParentView.setHeaderView(searchInput);

        // create the empty label view
        emptyView = ViewFactory.createLabelView(requireContext(), AppUtils.getDefaultTitle(getContext()),
                getString(R.string.fm));

        // hide the empty view on default
        emptyView.setVisibility(View.GONE);

        {
            // create bottom action bar navigation
            bottomBar = new ActionBar(requireContext());
            // Full width and 48 dp tall, matching the bottom margin given to the list container.
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPxOrZero(requireContext(), 48f));

            Objects.requireNonNull(bottomBar, "Can not initial ViewAnchor<T> with a null view");
            bottomBar.setLayoutParams(params);

            // align the bar to the bottom of the root view
            if ((Object) params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) (Object) params).gravity = Gravity.BOTTOM;
            } else if (params instanceof FrameLayout.LayoutParams) {
                // params is a FrameLayout.LayoutParams, so this branch runs and the bar sits at
                // the bottom of the root FrameLayout.
                Timber.d("set layout gravity: %d", new Object[]{Gravity.BOTTOM});
                params.gravity = Gravity.BOTTOM;
            }

            // controls for select all action
            selectAllAction = new ActionBar.Item(R.id.e0, getString(R.string.ls));

            // controls for delete selected items action
            deleteAction = new ActionBar.Item(R.id.dy, getString(R.string.s));
            // Delete starts highlighted but disabled until onSelectionCountChanged sees at least
            // one selected row.
            deleteAction.highlighted = true;
            deleteAction.disabled = true;

            // hidden on default
            selectAllAction.hidden = true;
            deleteAction.hidden = true;

            // The select-mode toggle is the only bar item visible outside select mode.
            selectModeAction = new ActionBar.Item(R.id.dz, getString(R.string.x));

            bottomBar.addLeadingItem(selectAllAction);
            bottomBar.addLeadingItem(deleteAction);
            bottomBar.addTrailingItem(selectModeAction);
        }

        // add all available views into root view
        rootLayout.addView(listParentView);
        // FrameLayout draws children in add order, so the empty label sits over the list and the
        // bar is on top of both.
        rootLayout.addView(emptyView);
        rootLayout.addView(bottomBar);
        return rootLayout;
    }

    /**
     * Keeps the adapter and bottom bar in step with the SelectionSet: entering or leaving select
     * mode rebinds every row and shows or hides the select-all and delete items.
     */
    public class SelectionListener implements SelectionSet.Listener {
        @Override
        public void onActiveChanged(boolean active) {
            // changed the action title & select mode
            adapter.notifyDataSetChanged();
            selectModeAction.text = getString(active ? R.string.er : R.string.x);

            // show/hide item actions
            selectAllAction.hidden = !active;
            deleteAction.hidden = !active;

            // rebuild the component
            bottomBar.updateItems(selectModeAction, selectAllAction, deleteAction);

            // On entering select mode the count-based labels are refreshed at once, since the
            // selection may already hold rows.
            if (active) {
                onSelectionCountChanged(selection.size());
            }
        }

        @Override
        public void onSelectionCountChanged(int count) {
            // must check the select count > 0
            boolean changed = count > 0 && adapter.getItemCount() == count;
            // True only when every row is selected, e.g. 4 of 4; the count > 0 check keeps an
            // empty list (0 of 0) from showing the all-selected label.
            selectAllAction.text = getString(changed ? R.string.cf : R.string.ls);

            // changed the delete action text
            deleteAction.disabled = count <= 0;
            deleteAction.selected = count > 0;
            // With a count, the delete label is formatted from R.string.ds, e.g. 3 selected rows
            // pass 3 into it.
            deleteAction.text = count == 0 ? getString(R.string.s) : getString(R.string.ds, count);
            bottomBar.updateItems(selectAllAction, deleteAction);
        }
    }

    /**
     * Binds OfflinePage rows: the name as title, the formatted size as description and an icon
     * chosen by whether the page is a PDF, with the row background showing selection in select
     * mode.
     */
    public class PageAdapter extends BaseRecyclerAdapter<OfflinePage> {
        public PageAdapter(@NonNull ItemSpec itemSpec, @NonNull List<OfflinePage> data) {
            super(itemSpec, data);
        }

        @Override
        public void onItemViewCreated(@NonNull View itemView) {
            // make the download icon smaller
            ImageView imageView = itemView.findViewById(ItemSpec.ICON_ID);
            // The icon becomes 24 dp square only when layout params exist; otherwise its size is
            // left as is.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params != null) {
                params.height = UiUtils.dpToPx(imageView.getContext(), 24F);
                params.width = UiUtils.dpToPx(imageView.getContext(), 24F);
                imageView.setLayoutParams(params);
            }

            imageView.setColorFilter(AppUtils.resolveThemeAttr(itemView.getContext(), R.attr.a2));

            // make 1 line description for download item
            TextView description = itemView.findViewById(ItemSpec.DESCRIPTION_ID);
            // One line with a middle ellipsis keeps both ends of a long description visible.
            description.setMaxLines(1);
            description.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }

        @Override
        public void bindItem(@NonNull BaseViewHolder holder, @NonNull OfflinePage item, int position) {
            // In select mode a selected row gets a fill colour and others are transparent; outside
            // it the normal drawable is set again, since recycled views may still carry a
            // selection colour.
            if (selection.active) {
                @ColorInt int color = selection.selected.contains(position)
                        ? ContextCompat.getColor(requireContext(), R.color.q) : Color.TRANSPARENT;
                holder.itemView.setBackgroundColor(color);
            } else {
                ViewCompat.setBackground(holder.itemView, ContextCompat.getDrawable(requireContext(), R.drawable.s));
            }

            // update the short item title label
            holder.setText(ItemSpec.TITLE_ID, item.name);

            // make description text is formatted file size for user friendly
            holder.setText(ItemSpec.DESCRIPTION_ID, BrowserUtils.formatFileSize(item.sizeBytes));

            // PDF rows use the file icon, all other rows the download icon.
            int imageResId = item.isPdf() ? R.drawable.svg_file : R.drawable.svg_download;
            ((ImageView) holder.findView(ItemSpec.ICON_ID)).setImageResource(imageResId);
        }
    }

    public class BackPressCallback extends OnBackPressedCallback {
        public BackPressCallback(boolean enabled) {
            super(enabled);
        }

        /**
         * Each press undoes one level: select mode first, then a non-empty search, and only then
         * the activity's normal back handling.
         */
        @Override
        public void handleOnBackPressed() {
            // close select mode if select items
            if (selection.active) {
                selection.setActive(false);
            } else if (searchInput.getText().length() > 0) {
                // clear the search text
                searchInput.setText("");
                searchInput.clearFocus();
            } else {
                // disable back callback
                setEnabled(false);
                // The callback is disabled around onBackPressed so the dispatcher does not route
                // the press straight back here, then re-enabled for the next press.
                requireActivity().onBackPressed();
                setEnabled(true);
            }
        }
    }
}
