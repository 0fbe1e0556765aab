/*
 * Shows a list of downloads drawn from three places: tasks in the app's own task store, files
 * found in a download folder (through MediaStore from Android 10 on, or by listing the folder on
 * older versions), and system DownloadManager records whose ids are kept as a comma-separated
 * string in preferences. loadItems merges these on an io thread, keeps those that match the chosen
 * filter type, sorts them and hands them to the observable list; ListCallback then rebuilds the
 * day sections behind the sticky headers and updates the adapter. The long-press menu, the bottom
 * action bar and selection mode lead to rename, retry, delete, copy and share, and most of the
 * slow work runs on io threads. onViewCreated relies on the views that createContentView stores in
 * fields, and loadItems relies on downloadManager and downloadManagerHelper, which onViewCreated
 * sets before its first load. pendingTask links the permission and folder-picker flows to
 * refreshList, which resumes the waiting task.
 */
package app.download3;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import pridelin.blink.R;
import pridelin.blink.service.DownloadService;
import pridelin.blink.support.widget.TopNaviBarLayout;

import app.pdf.PdfViewerFragment;
import app.net.PageHtml;
import app.util2.BrowserUtils;
import app.util2.PermissionResultCallback;
import app.observe.ListObserver;
import app.observe.ObservableList;
import app.sections.SectionHeaderHelper;
import app.download.DownloadManager2;
import app.download.db.DownloadDatabase;
import download.store.model.DownloadTask;
import app.progress.IntProgressListener;
import app.progress.ProgressListener;
import app.mime.MimeTypes;
import app.download2.DownloadScheduler;
import app.intent.contract.OpenDocumentTreeContract;
import app.dialog.DialogBuilder;
import app.nav.fragment.TopBarFragment;
import l.c.e.layout.LayoutBuilder;
import list.widget.SectionInfo;
import l.c.e.k.decoration.StickyHeaderDecoration;
import l.c.e.k.edge.GlowEdgeEffectFactory;
import app.ui.util.NaviBarBinder;
import app.selection.SelectionSet;
import app.player.controls.ActionBar;
import app.player.controls.FilterGroup;
import app.util.AppUtils;
import autodispose2.MaybeSubscribeProxy;
import autodispose2.SingleSubscribeProxy;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Both onProgress overloads, one for status changes and one for byte progress, end in
 * notifyItemChanged. They differ only in whether a progress payload is passed.
 */
public class DownloadListFragment extends TopBarFragment implements ProgressListener, IntProgressListener {
    
    /**
     * In loadItems, filter type 0 keeps every task. setEmptyState hides the filter strip only
     * while this default is active.
     */
    public static final int DEFAULT_FILTER = 0;
    
    /**
     * Assigned in onViewCreated. onStart and onStop register and remove listeners on its
     * repository, and loadItems reads its task store.
     */
    public DownloadManager2 downloadManager;
    
    /**
     * Watches system DownloadManager downloads. It holds the content observer and broadcast
     * receiver registered in onViewCreated, the preferences with the tracked ids, and the system
     * manager that is queried for records.
     */
    public DownloadTracker downloadManagerHelper;
    
    /**
     * Bottom bar actions. SelectionListener changes the hidden, disabled and text fields of these
     * items and then pushes them to the bar with updateItems.
     */
    public ActionBar actionBar;
    public ActionBar.Item addUrlAction;
    public ActionBar.Item selectAllAction;
    public ActionBar.Item deleteAction;
    public ActionBar.Item editAction;
    
    /**
     * Created in createContentView. setEmptyState uses its visibility as the record of whether the
     * empty state is showing.
     */
    public RecyclerView listView;
    
    public View emptyView;
    
    public RadioGroup filterGroup;
    
    /**
     * Built over itemList.items. ListCallback forwards every list change to it as an adapter
     * notification.
     */
    public DownloadAdapter adapter;
    
    /**
     * addUrlDownload and notifyItemChanged change its items directly and then call each observer
     * themselves, so the adapter and the sections stay in step without going through setItems.
     */
    public ObservableList<DownloadTask> itemList;
    
    /**
     * Holds the selected row positions and the selection-mode flag. Its listener is
     * SelectionListener, which updates the adapter and the action bar.
     */
    public SelectionSet selectionState;
    
    public String downloadDir;
    
    /**
     * Section start indexes and titles for the sticky headers. It is rebuilt in
     * ListCallback.onItemsReplaced and adjusted on single inserts and removals.
     */
    public final SectionHeaderHelper sectionState = new SectionHeaderHelper();
    
    /**
     * The task waiting for a storage permission or a folder grant. refreshList resumes it and
     * clears it, except when updateTaskUri returns 3.
     */
    public DownloadTask pendingTask = null;
    
    /**
     * Compared with the type code worked out per file name in loadItems. FilterCheckListener sets
     * it from the checked radio id and reloads when it changes.
     */
    public int filterType = DEFAULT_FILTER;
    
    public final OnBackPressedCallback backCallback = new BackPressCallback(true);
    
    /**
     * Launched only from ensureStoragePermission on API 23 to 28, after pendingTask has been set.
     * refreshList is given as the callback's action, so the waiting task can be resumed from
     * there.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new PermissionResultCallback(this::refreshList, this));
    
    /**
     * Opens the document-tree picker. A chosen tree becomes the download location, and refreshList
     * then runs the pending task against it. A null result (picker cancelled) changes nothing.
     */
    public final ActivityResultLauncher<Uri> fileLauncher = registerForActivityResult(new OpenDocumentTreeContract(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    if (result != null) {
                        // A persistable read and write grant keeps access to the tree after the
                        // app restarts, so later downloads can still write into it.
                        requireContext().getContentResolver().takePersistableUriPermission(result, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        PageHtml.getSettings().setDownloadPath(result.toString());
                        // Read back from settings instead of using result.toString(), so
                        // downloadDir holds exactly what the settings store.
                        downloadDir = PageHtml.getSettings().getDownloadPath();
                        // retry the pending task with the granted folder
                        refreshList();
                    }
                }
            });
    
    /**
     * Ids of the long-press menu entries. handleItemLongClick tags each entry with one of them,
     * and handleItemMenu casts the id back to int and compares it with these same values.
     */
    private static final int POSITION_RENAME = 1;
    private static final int POSITION_DOWNLOAD_AGAIN = 2;
    private static final int POSITION_DELETE = 3;
    private static final int POSITION_COPY_URL = 4;
    private static final int POSITION_SHARE_URL = 5;
    
    /**
     * Progress and status listeners are active only between onStart and onStop. onStop removes
     * them in reverse order, so row updates arrive only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.downloadManager.repository.addProgressListener(this);
        this.downloadManager.repository.addStatusListener(this);
    }
    
    /**
     * Reloads every time the fragment resumes, so downloads and folder files that changed while it
     * was away show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.loadItems();
    }

    @Override
    public void onStop() {
        this.downloadManager.repository.removeStatusListener(this);
        this.downloadManager.repository.removeProgressListener(this);
        super.onStop();
    }
    
    /**
     * The order of steps matters. The tracker and downloadManager must exist before loadItems,
     * because the loader reads both, and ListCallback must be registered before that first load,
     * so the result builds sections and updates the adapter.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // register back button callback
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), this.backCallback);
        
        this.filterGroup.setOnCheckedChangeListener(new FilterCheckListener());
        
        // system download observer & receiver
        DownloadTracker tracker = new DownloadTracker(requireContext(), new ObserverCallback());
        downloadManagerHelper = tracker;
        Context context = requireContext();
        try {
            // Observes the downloads URI including descendants. Changes to single download rows
            // therefore reach the tracker's observer too.
            context.getContentResolver().registerContentObserver(DownloadTracker.DOWNLOADS_URI, true, tracker.observer);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
            filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
            // Any failure in registering the observer or the receiver is swallowed. onDestroyView
            // unregisters both in the same way.
            context.registerReceiver(tracker.receiver, filter);
        } catch (Exception e) {
            // registration failures are ignored
        }
        
        this.downloadManager = DownloadManager2.getInstance(requireContext());
        
        this.listView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        // Edge effect
        this.listView.setEdgeEffectFactory(new GlowEdgeEffectFactory());
        // Item animation
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Progress updates call notifyItemChanged many times per second. A zero change duration
        // stops each update from running a change animation on the row.
        itemAnimator.setChangeDuration(0);
        this.listView.setItemAnimator(itemAnimator);
        // The decoration asks getSectionInfo, per position, for the section title, the section
        // size and the row's offset within it, which it uses to draw the sticky headers.
        StickyHeaderDecoration headerDecoration = new StickyHeaderDecoration(context, this::getSectionInfo);
        headerDecoration.backgroundColor = AppUtils.resolveThemeAttr(requireContext(), R.attr.f);
        this.listView.addItemDecoration(headerDecoration);
        
        // init data
        itemList = new ObservableList<>();
        selectionState = new SelectionSet();
        selectionState.listener = new SelectionListener();
        
        // set adapter
        adapter = new DownloadAdapter(itemList.items);
        adapter.clickListener = (v, position) -> openItem(position);
        // Long press opens the context menu only outside selection mode. In selection mode it
        // returns false, so the event is not consumed.
        adapter.longClickListener = (v, position) -> {
            if (!selectionState.active && handleItemLongClick(position, v)) {
                return true;
            }
            return false;
        };
        // Empty anonymous subclasses. They inherit toggleTask and isSelected, which forward to
        // toggleDownload and isSelected on this fragment.
        adapter.pauseListener = new ActionCallback() {
        };
        adapter.selectionListener = new SelectionCallback() {
        };
        this.listView.setAdapter(adapter);
        ObservableList<DownloadTask> list = this.itemList;
        ListCallback callback = new ListCallback();
        // The observer list is created lazily, so it may be null on a new ObservableList.
        if (list.observers == null) {
            list.observers = new ArrayList<>();
        }
        list.observers.add(callback);
        loadItems();
        
        // default location
        this.downloadDir = PageHtml.getSettings().getDownloadPath();
        // register action bar listener
        this.actionBar.setOnActionClickListener(new ActionBar.OnActionClickListener() {
            @Override
            public void onItemClick(View view, ActionBar.Item action) {
                onActionClick(action);
            }
        });
    }
    
    /**
     * A status change passes a null payload, so the adapter rebinds the whole row instead of only
     * the progress.
     */
    @Override
    public void onProgress(DownloadTask task, int oldStatus, int newStatus) {
        notifyItemChanged(task, false);
    }
    
    @Override
    public void configureTopBar(TopNaviBarLayout navBar) {
        NaviBarBinder.setupNaviBar(navBar, getString(R.string.w));
    }
    
    /**
     * Builds a FrameLayout holding a 36dp filter strip at the top, the list between 36dp top and
     * 48dp bottom margins, a centred empty label, and a 48dp action bar at the bottom. Only the
     * list is inset; the other views overlap at the edges.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        HorizontalScrollView filterView = new HorizontalScrollView(requireContext());
        filterView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPxOrZero(requireContext(), 36F)));
        filterView.setHorizontalScrollBarEnabled(false);
        filterView.setVerticalScrollBarEnabled(false);
        // Add filter
        FilterGroup filterGroup = new FilterGroup(requireContext());
        filterGroup.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = AppUtils.dpToPxOrZero(requireContext(), 12F);
        filterGroup.setPaddingRelative(padding, filterGroup.getPaddingTop(), padding, filterGroup.getPaddingBottom());
        // The radio ids added here are the same ids that FilterCheckListener maps to type codes.
        LayoutBuilder.Listener<FilterGroup> configurator = (group) -> {
            // Add filters
            List<FilterGroup.Filter> filters = new ArrayList<>();
            filters.add(new FilterGroup.Filter(R.id.b6, getString(R.string.f3)));
            filters.add(new FilterGroup.Filter(R.id.b_, getString(R.string.f7)));
            filters.add(new FilterGroup.Filter(R.id.b8, getString(R.string.f5)));
            filters.add(new FilterGroup.Filter(R.id.b7, getString(R.string.f4)));
            filters.add(new FilterGroup.Filter(R.id.ba, getString(R.string.f8)));
            filters.add(new FilterGroup.Filter(R.id.bc, getString(R.string.f_)));
            filters.add(new FilterGroup.Filter(R.id.b9, getString(R.string.f6)));
            filters.add(new FilterGroup.Filter(R.id.bb, getString(R.string.f9)));
            group.setFilters(filters);
            // Set default filter
            group.check(R.id.b6);
        };
        configurator.onBuilt(filterGroup);
        this.filterGroup = filterGroup;
        
        RecyclerView recyclerView = new RecyclerView(requireContext(), null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);
        // The margins are set after setLayoutParams, but on the same params object the view holds,
        // so they still apply when the view is laid out.
        layoutParams.topMargin = AppUtils.dpToPxOrZero(requireContext(), 36F);
        layoutParams.bottomMargin = AppUtils.dpToPxOrZero(requireContext(), 48F);
        this.listView = recyclerView;
        
        TextView emptyLabel = new TextView(requireContext());
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyLabel.setLayoutParams(layoutParams);
        layoutParams.topMargin = AppUtils.dpToPxOrZero(requireContext(), 36F);
        layoutParams.bottomMargin = AppUtils.dpToPxOrZero(requireContext(), 48F);
        Timber.d("set layout gravity: %d", new Object[]{Gravity.CENTER});
        layoutParams.gravity = Gravity.CENTER;
        emptyLabel.setText(R.string.fm);
        emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        emptyLabel.setTextColor(AppUtils.resolveThemeAttr(requireContext(), R.attr.a5));
        emptyLabel.setVisibility(View.GONE);
        this.emptyView = emptyLabel;
        
        ActionBar bar = new ActionBar(requireContext());
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPxOrZero(requireContext(), 48F));
        bar.setLayoutParams(layoutParams);
        Timber.d("set layout gravity: %d", new Object[]{Gravity.BOTTOM});
        layoutParams.gravity = Gravity.BOTTOM;
        // Add new url
        this.addUrlAction = new ActionBar.Item(R.id.dx, getString(R.string.a7));
        // Select all
        this.selectAllAction = new ActionBar.Item(R.id.e0, getString(R.string.ls));
        // Select all and delete are shown only in selection mode. SelectionListener flips these
        // flags.
        selectAllAction.hidden = true;
        // Delete
        this.deleteAction = new ActionBar.Item(R.id.dy, getString(R.string.s));
        this.deleteAction.highlighted = true;
        // Disabled until at least one row is selected. onSelectionCountChanged enables it when the
        // count is above zero.
        this.deleteAction.disabled = true;
        this.deleteAction.hidden = true;
        // Edit
        this.editAction = new ActionBar.Item(R.id.dz, getString(R.string.x));
        // The leading side holds add URL and the two selection actions, which swap visibility.
        // Edit stays on the trailing side.
        bar.addLeadingItem(addUrlAction);
        bar.addLeadingItem(selectAllAction);
        bar.addLeadingItem(deleteAction);
        bar.addTrailingItem(editAction);
        this.actionBar = bar;
        
        FrameLayout root = new FrameLayout(requireContext());
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        filterView.addView(this.filterGroup);
        root.addView(filterView);
        root.addView(this.listView);
        root.addView(this.emptyView);
        root.addView(this.actionBar);
        return root;
    }
    
    /**
     * The top bar shows when there are no arguments, or when "draggable" is missing or true.
     */
    @Override
    public boolean showTopBar() {
        Bundle args = this.getArguments();
        return args == null || args.getBoolean("draggable", true);
    }
    
    /**
     * In selection mode a tap only toggles the row. Otherwise the file is opened: first with
     * another app through a view intent, and if that fails, PDFs open in the built-in viewer and
     * other types show a dialog.
     */
    public void openItem(int position) {
        if (selectionState.active) {
            selectionState.toggle(position);
            this.adapter.notifyItemChanged(position);
            return;
        }
        
        DownloadTask task = this.itemList.items.get(position);
        // The storage permission check (request code 0) runs only below Android N. The row must
        // also be non-null and have a status for which isInformationalCode is true, or the tap
        // does nothing.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || AppUtils.hasStoragePermission(this, 0))
                && task != null && AppUtils.isInformationalCode(task.status)) {
            // if file not exists
            if (!BrowserUtils.uriExists(requireContext(), task.fileUri)) {
                Context context = requireContext();
                AppUtils.showDialogOnUiThread(context, context.getString(R.string.g9), null, null);
            } else {
                Intent fileIntent;
                boolean openInner = false;
                // try open by other apps
                try {
                    // openInner becomes true only once startActivity returns. Any exception, such
                    // as no app able to handle the intent, leaves it false and leads to the
                    // fallback below.
                    fileIntent = BrowserUtils.createViewIntent(task);
                    requireContext().startActivity(fileIntent);
                    openInner = true;
                } catch (Exception e) {
                    // no app can open the file
                }
                // fall back to the built-in viewer
                if (!openInner) {
                    // check support
                    if (!"application/pdf".equals(task.mimeType)) {
                        Context context = requireContext();
                        AppUtils.showDialogOnUiThread(context, context.getString(R.string.jr), null, null);
                        return;
                    }
                    // open file
                    Bundle args = new Bundle();
                    // The viewer gets the file URI as a string and the display name, and it
                    // replaces this fragment in fragment_container.
                    args.putString("pdfPath", task.fileUri.toString());
                    args.putString("pdfName", task.name);
                    AppUtils.replaceFragment(this, R.id.fragment_container, PdfViewerFragment.class, args, PdfViewerFragment.class.getSimpleName());
                }
            }
        }
    }
    
    /**
     * Does nothing when the state is unchanged. For example, empty=true while the list is already
     * GONE returns at once, so the edit action is updated only on real transitions.
     */
    public final void setEmptyState(boolean empty) {
        boolean isGone = this.listView.getVisibility() == View.GONE;
        if (empty == isGone) {
            return;
        }
        editAction.disabled = empty;
        this.actionBar.updateItem(this.editAction);
        
        if (!empty) {
            this.listView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            this.filterGroup.setVisibility(View.VISIBLE);
        } else {
            this.listView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            // With a non-default filter the strip stays visible on an empty result, so the user
            // can switch back to another filter.
            if (filterType == DEFAULT_FILTER) {
                this.filterGroup.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Resumes the task saved in pendingTask. updateTaskUri result 2 shows a dialog and clears the
     * task. Result 3 returns early and keeps pendingTask for a later attempt. Result 1 saves the
     * updated task first. Every result other than 3 resumes the download and clears pendingTask.
     */
    public final void refreshList() {
        if (pendingTask == null) {
            return;
        }
        int result = AppUtils.updateTaskUri(requireContext(), pendingTask, downloadDir);
        if (result == 2) {
            Context context = requireContext();
            AppUtils.showDialogOnUiThread(context, context.getString(R.string.f0), null, null);
        } else if (result != 3) {
            if (result == 1) {
                downloadManager.updateTask(pendingTask);
            }
            
            AppUtils.resumeDownload(requireContext(), pendingTask.id);
            pendingTask = null;
        }
    }
    
    /**
     * The loader runs on an io thread, and its list is applied on the main thread only while the
     * view lifecycle is alive. App tasks, folder files and system records are appended in that
     * order before filtering and sorting.
     */
    public final void loadItems() {
        Callable<List<DownloadTask>> loader = () -> {
            ArrayList<DownloadTask> allItems = new ArrayList<>();
            // app download
            allItems.addAll(downloadManager.taskStore.getAllTasks());
            // files in the default download folder
            Context context = requireContext();
            // An empty or null relative path skips the folder scan on both the MediaStore and the
            // file-listing branches.
            String relativePath = StoragePaths.FILES_DIR;
            ArrayList<DownloadTask> pathItems = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (relativePath != null && !relativePath.isEmpty()) {
                    Uri contentUri = MediaStore.Downloads.getContentUri("external");
                    String[] projection = {"_id", "_display_name", "download_uri", "date_added", "mime_type", "_size"};
                    try {
                        Cursor cursor = context.getApplicationContext().getContentResolver()
                                .query(contentUri, projection, "relative_path like ?", new String[]{relativePath + "%"},
                                        "date_added DESC");
                        if (cursor != null) {
                            int idColumn = cursor.getColumnIndexOrThrow("_id");
                            int nameColumn = cursor.getColumnIndexOrThrow("_display_name");
                            int urlColumn = cursor.getColumnIndexOrThrow("download_uri");
                            int dateColumn = cursor.getColumnIndexOrThrow("date_added");
                            int mimeColumn = cursor.getColumnIndexOrThrow("mime_type");
                            int sizeColumn = cursor.getColumnIndexOrThrow("_size");
                            while (cursor.moveToNext()) {
                                long id = cursor.getLong(idColumn);
                                String name = cursor.getString(nameColumn);
                                String url = cursor.getString(urlColumn);
                                // MediaStore date_added is in seconds. It is scaled to
                                // milliseconds here and divided back to seconds for createdAt and
                                // updatedAt.
                                long dateAdded = cursor.getLong(dateColumn) * 1000L;
                                String mimeType = cursor.getString(mimeColumn);
                                long size = cursor.getLong(sizeColumn);
                                // The row's content URI is the Downloads collection URI with the
                                // row id appended, for example .../downloads/42.
                                Uri uri = ContentUris.withAppendedId(contentUri, id);
                                DownloadTask item = new DownloadTaskBase();
                                // Folder files get negative ids, here the negated MediaStore id.
                                // The file-listing branch below follows the same rule.
                                item.id = -id;
                                item.name = name;
                                item.path = relativePath;
                                item.setFileUri(uri);
                                item.url = url;
                                item.totalSize = size;
                                item.setDownloadedSize(size);
                                // A size of zero or less gives status 200, and any positive size
                                // gives 100. The file-listing branch applies the same rule.
                                item.status = size <= 0L ? 200 : 100;
                                item.mimeType = mimeType;
                                item.createdAt = dateAdded / 1000L;
                                item.updatedAt = dateAdded / 1000L;
                                pathItems.add(item);
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            } else {
                // Below Android 10 the folder is read directly, and only when
                // WRITE_EXTERNAL_STORAGE is granted. Without it no folder files are listed.
                if (relativePath != null && !relativePath.isEmpty()
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separatorChar + relativePath);
                    // Entries that are directories or no longer exist are skipped. listFiles can
                    // return null, and that case is skipped as well.
                    if (dir.exists() && !dir.isFile()) {
                        File[] files = dir.listFiles();
                        if (files != null && files.length != 0) {
                            for (File file : files) {
                                DownloadTask item = null;
                                if (file != null && file.exists() && file.isFile()) {
                                    String absolutePath = file.getAbsolutePath();
                                    String extension = null;
                                    int lastDot = absolutePath.lastIndexOf('.');
                                    // lastDot > 0 keeps a dot at index 0 from being taken as an
                                    // extension separator. For "/sdcard/Download/a.mp3" the
                                    // extension is "mp3".
                                    if (lastDot > 0) {
                                        extension = absolutePath.substring(lastDot + 1);
                                    }
                                    // local files get a negative id derived from path, date and size
                                    int hash = Objects.hash(absolutePath, file.lastModified(), file.length());
                                    item = new DownloadTaskBase();
                                    item.id = -Math.abs(hash);
                                    item.totalSize = file.length();
                                    item.setDownloadedSize(file.length());
                                    item.status = file.length() <= 0L ? 200 : 100;
                                    item.name = file.getName();
                                    item.path = file.getParent();
                                    item.setFileUri(Uri.fromFile(file));
                                    item.mimeType = MimeTypes.getMimeType(extension, "*/*");
                                    item.createdAt = file.lastModified() / 1000L;
                                    item.updatedAt = file.lastModified() / 1000L;
                                }
                                if (item != null) {
                                    pathItems.add(item);
                                }
                            }
                        }
                    }
                }
            }
            allItems.addAll(pathItems);
            // system download manager
            DownloadTracker tracker = downloadManagerHelper;
            ArrayList<DownloadTask> records;
            try {
                // The tracked system ids come from the comma-separated preference string. The
                // query is limited to those ids.
                long[] ids = tracker.parseIds(tracker.prefs.getSystemDownloadIds());
                Timber.d("queryall: %s", new Object[]{Arrays.toString(ids)});
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(ids);
                Cursor cursor = tracker.systemManager.query(query);
                records = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        records.add(tracker.readRecord(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // Any failure while querying the system manager leaves an empty record list, so
                // the app and folder items still load.
                e.printStackTrace();
                records = new ArrayList<>();
            }
            allItems.addAll(records);
            // filter
            ArrayList<DownloadTask> filtered = new ArrayList<>();
            for (DownloadTask task : allItems) {
                boolean match;
                if (this.filterType == 0) {
                    match = true;
                } else {
                    // get format
                    String suffix = "";
                    String mimeType;
                    // The suffix comes from the display name after the last dot, in lower case.
                    // For "Song.MP3" the suffix is "mp3", and the MIME lookup returns "" when
                    // nothing matches.
                    int lastDot = task.name.lastIndexOf('.');
                    if (lastDot > 0) {
                        suffix = task.name.substring(lastDot + 1).toLowerCase(Locale.ROOT);
                        mimeType = MimeTypes.getMimeType(suffix, "");
                    } else {
                        mimeType = "";
                    }
                    int type;
                    // Checks run in a fixed order: audio, video and image MIME prefixes, then apk
                    // or xapk, then text or the document suffix list, then the archive list, and
                    // type 8 for everything else. A name without a dot gets an empty suffix and
                    // MIME type and so falls into type 8.
                    if (!TextUtils.isEmpty(suffix) || !TextUtils.isEmpty(mimeType)) {
                        if (mimeType.startsWith("audio/")) {
                            type = 1;
                        } else if (mimeType.startsWith("video/")) {
                            type = 2;
                        } else if (mimeType.startsWith("image/")) {
                            type = 7;
                        } else if (suffix.equals("apk") || suffix.equals("xapk")) {
                            type = 3;
                        } else if (mimeType.startsWith("text/") || !suffix.isEmpty()
                                && ",mht,docx,doc,xml,xul,xls,xlsx,json,jsonld,epub,js,pdf,ppt,pptx,ts,azw,rtf,odp,ods,odt,sh,php,py,"
                                .contains("," + suffix + ",")) {
                            type = 6;
                        } else if (!suffix.isEmpty()
                                && ",zip,gzip,tar,rar,7z,z,tgz,gtar,bz,bz2,".contains("," + suffix + ",")) {
                            type = 5;
                        } else {
                            type = 8;
                        }
                    } else {
                        type = 8;
                    }
                    match = this.filterType == type;
                }
                if (match) {
                    filtered.add(task);
                }
            }
            // ListCallback's section builder walks the items expecting createdAt to fall as the
            // index grows, so this order and the section logic depend on each other.
            Collections.sort(filtered, TaskComparator.INSTANCE);
            return filtered;
        };
        ((SingleSubscribeProxy<List<DownloadTask>>) Single.fromCallable(loader).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AppUtils.awaitResult(this.getViewLifecycleOwner())))
                .subscribe((items) -> {
                    // leave selection mode when nothing is left to select
                    selectionState.setActive(selectionState.active && !items.isEmpty());
                    // Clears every selected position. The range ends at the larger of the new and
                    // old sizes, so positions from an older, longer list are cleared too. For
                    // example, going from 10 rows to 4 clears positions 0 to 10.
                    if (selectionState.active) {
                        selectionState.removeRange(0, Math.max(items.size(), itemList.items.size()));
                    }
                    itemList.setItems(items);
                }, ErrorLogger.INSTANCE);
    }
    
    /**
     * Builds the menu for one row and always returns true. Each entry carries a POSITION_ constant
     * as its id, and those are the values handleItemMenu compares against. Share and delete are
     * always offered, and copy only when the task has a URL.
     */
    private boolean handleItemLongClick(int position, View anchor) {
        DownloadTask task = this.itemList.items.get(position);
        int status = task.status;
        ArrayList<DialogBuilder.ListItem> items = new ArrayList<>();
        // Rename is offered only when isInformationalCode is true for the status, and
        // handleItemMenu checks this again before opening the dialog.
        if (AppUtils.isInformationalCode(status)) {
            items.add(new DialogBuilder.ListItem(POSITION_RENAME, getString(R.string.kt)));
        }
        // "Download again" is offered only for app tasks that have a URL, not for system records
        // or download-folder files, and only when isUnknownStatusCode of the status is false.
        if (!AppUtils.isUnknownStatusCode(status) && !(task instanceof DownloadRecord) && !(task instanceof DownloadTaskBase)
                && task.url != null && !task.url.isEmpty()) {
            items.add(new DialogBuilder.ListItem(POSITION_DOWNLOAD_AGAIN, getString(R.string.ag)));
        }
        if (task.url != null && !task.url.isEmpty()) {
            items.add(new DialogBuilder.ListItem(POSITION_COPY_URL, getString(R.string.o)));
        }
        items.add(new DialogBuilder.ListItem(POSITION_SHARE_URL, getString(R.string.an)));
        items.add(new DialogBuilder.ListItem(POSITION_DELETE, getString(R.string.s)));
        
        DialogBuilder dialog = DialogBuilder.create(requireContext());
        dialog.setAdapter(items, new PositionItemClickListener(this, position));
        dialog.showAnchored(anchor);
        return true;
    }
    
    /**
     * The menu id arrives as a long and is cast to int to compare it with the POSITION_ constants.
     * Each branch reads the row again at the given position.
     */
    public void handleItemMenu(int position, long id) {
        int action = (int) id;
        if (action == POSITION_RENAME) {
            DownloadTask task = itemList.items.get(position);
            if (AppUtils.isInformationalCode(task.status)) {
                DialogBuilder dialog = DialogBuilder.create(requireContext());
                dialog.params.title = getString(R.string.kt);
                // The edit field, key 1, is pre-filled with the current name. With
                // select-all-on-focus set, typing replaces the whole name.
                dialog.addEditText(1, task.name, task.name, 1);
                EditText editText = dialog.findEditText(1);
                if (editText != null) {
                    editText.setSelectAllOnFocus(true);
                    editText.setOnFocusChangeListener(new FocusSelectAllListener(editText));
                }
                dialog.setPositiveButton(android.R.string.ok, new ArgActionListener(this, task));
                dialog.setNegativeButtonListener(android.R.string.cancel, null);
                dialog.show();
            }
        } else if (action == POSITION_DOWNLOAD_AGAIN) {
            DownloadTask task = itemList.items.get(position);
            DialogBuilder dialog = DialogBuilder.create(requireContext());
            dialog.setTitle(R.string.ag);
            dialog.params.message = getString(R.string.iw, task.name);
            dialog.setPositiveButton(android.R.string.ok, new BoundActionListener(this, task));
            dialog.setNegativeButtonListener(android.R.string.cancel, null);
            dialog.show();
        } else if (action == POSITION_DELETE) {
            DownloadTask task = itemList.items.get(position);
            // Folder files get no "also delete file" check box. In applyDialogOptions, deleteFile
            // = !canDeleteFile || checked, so for a folder file (canDeleteFile false) deleteFile
            // is always true, while an app task with the box unchecked gets false.
            boolean canDeleteFile = AppUtils.isInformationalCode(task.status)
                    && !(task instanceof DownloadTaskBase);
            DialogBuilder dialog = DialogBuilder.create(requireContext());
            dialog.setTitle(R.string.s);
            dialog.setMessage(canDeleteFile ? R.string.ii : R.string.ij);
            dialog.params.checkBoxText = canDeleteFile ? getString(R.string.ih) : null;
            // The check box starts unchecked, so a deletion keeps the file unless the user ticks
            // it.
            dialog.params.checked = Boolean.FALSE;
            dialog.setPositiveButton(android.R.string.ok, new FlaggedActionListener(this, canDeleteFile, task, position));
            dialog.setNegativeButtonListener(android.R.string.cancel, null);
            dialog.show();
        } else if (action == POSITION_COPY_URL) {
            DownloadTask task = itemList.items.get(position);
            if (task.url != null && !task.url.isEmpty()) {
                AppUtils.copyToClipboard(requireContext(), task.url, getString(R.string.pq));
            }
        } else if (action == POSITION_SHARE_URL && AppUtils.hasStoragePermission(this, 2)) {
            DownloadTask task = itemList.items.get(position);
            // share file or url
            if (!BrowserUtils.shareFile(requireContext(), task.fileUri, task.mimeType)) {
                // share url if no file
                if (task.url != null && !task.url.isEmpty()) {
                    BrowserUtils.shareText(requireContext(), task.url);
                }
            }
        }
    }
    
    /**
     * checkOnly true matches only DownloadRecord rows, and false matches only the others. System
     * record ids and app task ids come from different sources, so the type test keeps one kind
     * from matching the other. For example, findPosition(5, true) skips an app task whose id is 5.
     * Returns -1 when nothing matches.
     */
    public final int findPosition(long id, boolean checkOnly) {
        List<DownloadTask> items = this.itemList.items;
        for (int i = 0, count = items.size(); i < count; i++) {
            if (checkOnly == (items.get(i) instanceof DownloadRecord) && items.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * With no sections, the whole list is treated as one untitled section. Otherwise bounds {3, 7}
     * and position 5 give a section size of 4 and an offset of 2 within it.
     */
    public final SectionInfo getSectionInfo(int position) {
        int sectionIndex = this.sectionState.findSectionIndex(position);
        
        if (sectionIndex == -1) {
            return new SectionInfo(-1, "", this.adapter.getItemCount(), position);
        }
        String title = this.sectionState.getTitle(sectionIndex);
        int[] bounds = this.sectionState.getSectionBounds(sectionIndex);
        return new SectionInfo(sectionIndex, title, bounds[1] - bounds[0], position - bounds[0]);
    }
    
    /**
     * Handles three kinds of row. Folder files return the result of deleting their URI. System
     * records and app tasks always return true.
     */
    public final boolean deleteTask(DownloadTask task, boolean deleteFile) {
        // file in the download folder
        if (task instanceof DownloadTaskBase) {
            return BrowserUtils.deleteUri(requireContext(), task.fileUri);
        }
        
        // system download manager
        if (task instanceof DownloadRecord) {
            DownloadTracker tracker = this.downloadManagerHelper;
            long id = task.id;
            // The system manager's entry is removed only when the file should be deleted.
            // Otherwise the record just stops being tracked and drops out of future loads.
            if (deleteFile) {
                try {
                    tracker.systemManager.remove(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // drop the id from the tracked list
            long[] ids = tracker.parseIds(tracker.prefs.getSystemDownloadIds());
            StringBuilder builder = new StringBuilder();
            boolean appended = false;
            for (long trackedId : ids) {
                if (trackedId != id) {
                    if (appended) {
                        builder.append(',');
                    }
                    builder.append(trackedId);
                    appended = true;
                }
            }
            tracker.prefs.setSystemDownloadIds(builder.toString());
            return true;
        }
        
        // app download
        DownloadScheduler scheduler = downloadManager.scheduler;
        long id = task.id;
        // A running task is cancelled before its store entry and its row in the "tasks" table are
        // deleted.
        if (scheduler.activeTasks.containsKey(id)) {
            scheduler.cancelTask(id);
        }
        if (scheduler.store.getTask(id) != null) {
            scheduler.store.removeTask(id);
            ((DownloadDatabase) scheduler.store.db).getWritableDatabase().delete("tasks", "id = ?", new String[]{String.valueOf(id)});
        }
        // delete file
        if (deleteFile) {
            BrowserUtils.deleteUri(requireContext(), task.fileUri);
        }
        // cancel notification
        NotificationCache cache = NotificationCache.getInstance(requireContext());
        // The notification lookup and cancel run 500 ms later on the main thread. Removing the
        // entry from the cache means it is cancelled only once.
        this.listView.postDelayed(() -> {
            if (cache != null) {
                long taskId = task.id;
                NotificationCache.NotificationEntry entry = cache.entries.remove(taskId);
                if (entry != null) {
                    Timber.d("cancel notification: %d", new Object[]{taskId});
                    cache.notificationManager.cancel(entry.id);
                }
            }
        }, 500L);
        return true;
    }
    
    /**
     * If the old file exists it is deleted first. When deletion fails, the retry goes ahead only
     * if downloadDir differs from the task's path, and then the task is moved there. A failed
     * deletion with the same path ends without a retry.
     */
    public void retryTask(DownloadTask task) {
        boolean canRetry;
        if (BrowserUtils.uriExists(requireContext(), task.fileUri)) {
            canRetry = BrowserUtils.deleteUri(requireContext(), task.fileUri);
            if (!canRetry && !this.downloadDir.equals(task.path)) {
                // use path instead of uri
                task.path = this.downloadDir;
                canRetry = true;
            }
        } else {
            canRetry = true;
        }
        
        if (canRetry) {
            // Results from updateTaskUri: 2 shows a dialog, 3 starts the permission or folder
            // flow, and any other value saves the task and sends the REDOWNLOAD action with the
            // task id to the download service.
            int result = AppUtils.updateTaskUri(requireContext(), task, downloadDir);
            if (result == 2) {
                Context context = requireContext();
                AppUtils.showDialogOnUiThread(context, context.getString(R.string.f0), null, null);
            } else if (result == 3) {
                // request permission
                ensureStoragePermission(task);
            } else {
                downloadManager.taskStore.updateTask(task);
                Context context = requireContext();
                Intent intent = new Intent(context, DownloadService.class);
                intent.setAction("pridelin.blink.receiver.DownloadReceiver.REDOWNLOAD");
                intent.putExtra("id", task.id);
                AppUtils.startServiceSafely(context, intent);
            }
        }
    }
    
    /**
     * Reads the two fields of the add-URL dialog, the URL at index 0 and the file name at index 1,
     * and returns if either is empty. URLUtil.isNetworkUrl accepts only http and https URLs, and
     * anything else shows a dialog.
     */
    public void addUrlDownload(DialogBuilder.Result result) {
        if (AppUtils.anyEmpty(result.edits, 2)) {
            return;
        }
        String url = result.edits[0];
        if (!URLUtil.isNetworkUrl(url)) {
            Context context = requireContext();
            AppUtils.showDialogOnUiThread(context, context.getString(R.string.cg), null, null);
            return;
        }
        // add task
        String fileName = result.edits[1];
        String mimeType = "application/octet-stream";
        int lastDot = fileName.lastIndexOf('.');
        // The MIME type comes from the file-name extension and defaults to octet-stream.
        // "movie.mp4" looks up "mp4", and a name without a dot keeps the default.
        if (lastDot > 0) {
            String extension = fileName.substring(lastDot + 1);
            mimeType = MimeTypes.getMimeType(extension, "application/octet-stream");
        }
        
        DownloadTask task = new DownloadTask();
        task.name = fileName;
        task.path = downloadDir;
        task.url = url;
        task.setFlagSet(true);
        // The new task starts with the flag set, 8 chunks and status 90 before it is inserted.
        task.chunkCount = 8;
        task.mimeType = mimeType;
        task.status = 90;
        // check uri
        int uriResult = AppUtils.updateTaskUri(requireContext(), task, downloadDir);
        if (uriResult == 2) {
            Context context = requireContext();
            AppUtils.showDialogOnUiThread(context, context.getString(R.string.f0), null, null);
            return;
        } else if (uriResult == 3) {
            // request permission
            ensureStoragePermission(task);
            return;
        }
        // Only a positive id counts as inserted. The task is then resumed and put at the top,
        // where onItemInserted opens or extends today's section, and the list scrolls to it.
        long id = this.downloadManager.insertTask(task);
        task.id = id;
        if (id > 0L) {
            AppUtils.resumeDownload(requireContext(), id);
            ObservableList<DownloadTask> list = this.itemList;
            list.items.add(0, task);
            if (list.observers != null) {
                for (ListObserver<DownloadTask> observer : list.observers) {
                    observer.onItemInserted(0, task);
                }
            }
            this.listView.scrollToPosition(0);
        }
    }
    
    /**
     * pendingTask must be set before the picker opens, because the picker's result callback calls
     * refreshList, which does nothing without a pending task.
     */
    public void pickDestination(DownloadTask task, Uri path) {
        this.pendingTask = task;
        this.fileLauncher.launch(path, null);
    }
    
    /**
     * Works out whether the file should be deleted, runs the deletion work on an io thread, and
     * passes the row position to the success handler on the main thread.
     */
    public void applyDialogOptions(boolean canDeleteFile, DownloadTask task, int position, DialogBuilder.Result result) {
        boolean deleteFile = !canDeleteFile || result.checked;
        
        ItemLoader fetcher = new ItemLoader(this, task, deleteFile);
        
        ((SingleSubscribeProxy) Single.fromCallable(fetcher).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AppUtils.awaitResult(getViewLifecycleOwner())))
                .subscribe(new SuccessHandler(this, position), ErrorLogger.INSTANCE);
    }
    
    /**
     * Runs the work built from the dialog result on an io thread. The result goes to
     * SelectionClearCallback on the main thread while the view lifecycle is alive.
     */
    public void refreshStorageScan(DialogBuilder.Result result) {
        SelectableIdsTask callable = new SelectableIdsTask(this, result);
        
        ((SingleSubscribeProxy) Single.fromCallable(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AppUtils.awaitResult(getViewLifecycleOwner())))
                .subscribe(new SelectionClearCallback(this), ErrorLogger.INSTANCE);
    }
    
    /**
     * Returns when the field is empty or the new name differs only in case. "Photo.JPG" to
     * "photo.jpg" is ignored.
     */
    public void renameTask(DownloadTask task, DialogBuilder.Result result) {
        if (AppUtils.anyEmpty(result.edits, 1)) {
            return;
        }
        String fileName = result.edits[0];
        if (task.name.equalsIgnoreCase(fileName)) {
            return;
        }
        String mimeType = null;
        // update mime type if has suffix
        int lastDot = fileName.lastIndexOf('.');
        // With an extension, the MIME type is looked up and falls back to the current one. Without
        // an extension, null is passed on with the name.
        if (lastDot > 0) {
            String extension = fileName.substring(lastDot + 1);
            mimeType = MimeTypes.getMimeType(extension, task.mimeType);
        }
        RenameFileTask callable = new RenameFileTask(this, task, fileName, mimeType);
        
        ((MaybeSubscribeProxy) Maybe.fromCallable(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AppUtils.awaitResult(getViewLifecycleOwner())))
                .subscribe(new UriPickedCallback(this, task, mimeType), ErrorLogger.INSTANCE);
    }
    
    /**
     * Only non-record rows are matched. Progress passes payload 1, so the adapter can rebind just
     * the progress. A status change passes null and the whole row is rebound. The stored item is
     * replaced by the incoming task object.
     */
    public final void notifyItemChanged(DownloadTask task, boolean progress) {
        if (task == null || this.listView == null || this.adapter == null) {
            return;
        }
        int position = findPosition(task.id, false);
        
        if (position != -1) {
            ObservableList<DownloadTask> list = this.itemList;
            Integer payload = progress ? Integer.valueOf(1) : null;
            list.items.set(position, task);
            if (list.observers != null) {
                for (ListObserver<DownloadTask> observer : list.observers) {
                    observer.onItemUpdated(position, task, payload);
                }
            }
        }
    }
    
    /**
     * Called through ObserverCallback when the tracker reports a system download. The row is
     * re-read from the system manager, and if the query gives no row the list is left as it is.
     * The adapter update is posted to the list view's queue.
     */
    public final void onDownloadRemoved(long id) {
        if (this.adapter == null || this.listView == null) {
            return;
        }
        int position = findPosition(id, true);
        
        if (position != -1) {
            DownloadTracker tracker = this.downloadManagerHelper;
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor = tracker.systemManager.query(query);
            DownloadRecord record = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    record = tracker.readRecord(cursor);
                }
                cursor.close();
            }
            if (record == null) {
                return;
            }
            this.itemList.items.set(position, record);
            this.listView.post(() -> {
                this.adapter.notifyItemChanged(position);
            });
        }
    }
    
    public void onActionClick(ActionBar.Item action) {
        if (action.id == R.id.dx) {
            DialogBuilder dialog = DialogBuilder.create(requireContext());
            dialog.setTitle(R.string.a7);
            dialog.addEditTextRes(0, "https://", R.string.h6, 1);
            dialog.addEditTextRes(1, "", R.string.g_, 1);
            dialog.setPositiveButton(R.string.v, new ActionClickListener(this));
            dialog.setNegativeButtonListener(android.R.string.cancel, null);
            dialog.show();
        } else if (action.id == R.id.dz) {
            selectionState.setActive(!selectionState.active);
        } else if (action.id == R.id.e0) {
            int items = this.adapter.getItemCount();
            if (items == 0) {
                return;
            }
            if (items == this.selectionState.size()) {
                this.selectionState.removeRange(0, items);
            } else {
                this.selectionState.addRange(0, items);
            }
            this.adapter.notifyItemRangeChanged(0, items);
        } else if (action.id == R.id.dy) {
            if (selectionState.active && selectionState.size() > 0) {
                DialogBuilder dialog = DialogBuilder.create(requireContext());
                dialog.setTitle(R.string.s);
                dialog.params.message = getString(R.string.il, selectionState.size());
                dialog.params.checkBoxText = getString(R.string.ih);
                dialog.params.checked = Boolean.FALSE;
                dialog.setPositiveButton(android.R.string.ok, new PresenterActionListener(this));
                dialog.setNegativeButtonListener(android.R.string.cancel, null);
                dialog.show();
            }
        }
    }
    
    public boolean isSelected(int position) {
        return selectionState.selected.contains(position);
    }
    
    public void toggleDownload(DownloadTask task) {
        // running: pause it
        if (AppUtils.isUnknownStatusCode(task.status)) {
            Context context = requireContext();
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("pridelin.blink.receiver.DownloadReceiver.PAUSE");
            intent.putExtra("id", task.id);
            AppUtils.startServiceSafely(context, intent);
            return;
        }
        // Not paused: the URI is resolved first. Result 1 saves the task, 2 shows a dialog and
        // stops, 3 starts the permission flow and stops, and 1 or any other value then resumes.
        int result = AppUtils.updateTaskUri(requireContext(), task, downloadDir);
        if (result == 1) {
            downloadManager.taskStore.updateTask(task);
        } else {
            if (result == 2) {
                Context context = requireContext();
                AppUtils.showDialogOnUiThread(context, context.getString(R.string.f0), null, null);
                return;
            }
            if (result == 3) {
                ensureStoragePermission(task);
                return;
            }
        }
        AppUtils.resumeDownload(requireContext(), task.id);
    }
    
    /**
     * Unregisters the observer and receiver registered in onViewCreated. Failures are swallowed
     * because registration may have failed earlier.
     */
    @Override
    public void onDestroyView() {
        DownloadTracker tracker = this.downloadManagerHelper;
        Context context = requireContext();
        try {
            context.getContentResolver().unregisterContentObserver(tracker.observer);
            context.unregisterReceiver(tracker.receiver);
        } catch (Exception e) {
            // already unregistered
        }
        super.onDestroyView();
    }
    
    /**
     * pendingTask is cleared first, so a cancelled dialog leaves no stale task for refreshList.
     * For a document tree the user is asked to pick the folder again, starting at the stored URI.
     * For a path, the permission is requested only on API 23 to 28, and on other versions nothing
     * further happens.
     */
    public final void ensureStoragePermission(DownloadTask task) {
        this.pendingTask = null;
        if (downloadDir.startsWith("content://")) {
            // a document tree needs the user to grant access again
            Uri path = Uri.parse(downloadDir);
            DialogBuilder dialog = DialogBuilder.create(requireContext());
            dialog.params.title = getString(R.string.pd);
            dialog.params.message = getString(R.string.iy);
            dialog.setPositiveButton(android.R.string.ok, (view, result) -> pickDestination(task, path));
            dialog.setNegativeButtonListener(android.R.string.cancel, null);
            dialog.show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            this.pendingTask = task;
            this.permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
        }
    }
    
    @Override
    public void onProgress(DownloadTask task, long downloaded, long total) {
        notifyItemChanged(task, true);
    }
    
    /**
     * Turns list changes into adapter notifications and keeps sectionState in step with them.
     */
    public class ListCallback implements ListObserver<DownloadTask> {
        @Override
        public void onItemUpdated(int position, DownloadTask updatedItem, Object payload) {
            adapter.notifyItemChanged(position, payload);
        }
        
        @Override
        public void onItemsReplaced(List<DownloadTask> newItems) {
            // The first format is used for dates in the current year and the second for older
            // years. Both patterns come from string resources.
            SimpleDateFormat yearFormatter = new SimpleDateFormat(getString(R.string.l4), Locale.getDefault());
            SimpleDateFormat fullFormatter = new SimpleDateFormat(getString(R.string.dl), Locale.getDefault());
            Calendar current = Calendar.getInstance();
            current.set(Calendar.HOUR_OF_DAY, 0);
            current.set(Calendar.MINUTE, 0);
            current.set(Calendar.SECOND, 0);
            int startYear = current.getTime().getYear();
            // current becomes midnight tomorrow, so dayBefore is the first boundary and dayOffset
            // 1 stands for "tomorrow". Each step back lowers both by one day.
            int dayOffset = 1;
            current.add(Calendar.DAY_OF_MONTH, 1);
            long dayBefore = current.getTimeInMillis() / 1000L;
            
            sectionState.startIndexList.clear();
            sectionState.titleList.clear();
            sectionState.totalSize = 0;
            sectionState.totalSize = newItems.size();
            
            // items are sorted newest first, so the day boundary only moves backwards
            for (int i = 0, count = newItems.size(); i < count; i++) {
                long createdAt = newItems.get(i).createdAt;
                // Worked example: the first item, created today at 10:00, is older than midnight
                // tomorrow. One step back sets dayBefore to midnight today with dayOffset 0, and a
                // today section opens at index 0. Later items from today pass no boundary and add
                // no section. An item from two days ago steps back twice, to dayOffset -2, and
                // gets a date title.
                if (createdAt < dayBefore) {
                    while (dayBefore > createdAt) {
                        current.add(Calendar.DAY_OF_MONTH, -1);
                        dayBefore = current.getTimeInMillis() / 1000L;
                        --dayOffset;
                    }
                    String sectionName;
                    
                    if (dayOffset == 0) {
                        sectionName = getString(R.string.q0);
                    } else if (dayOffset == -1) {
                        sectionName = getString(R.string.rc);
                    } else if (new Date(dayBefore * 1000L).getYear() == startYear) {
                        sectionName = yearFormatter.format(new Date(dayBefore * 1000L));
                    } else {
                        sectionName = fullFormatter.format(new Date(dayBefore * 1000L));
                    }
                    sectionState.addSection(i, sectionName);
                }
            }
            adapter.notifyDataSetChanged();
            setEmptyState(newItems.isEmpty());
        }
        
        @Override
        public void onItemRemoved(int position, DownloadTask item) {
            // Section info is read before removeSection, because the removal changes the section
            // bounds for this position.
            SectionInfo info = getSectionInfo(position);
            sectionState.removeSection(position);
            adapter.notifyItemRemoved(position);
            // refresh the header of the item before the removed position
            if (info.isFirstItem()) {
                adapter.notifyItemChanged(position - 1, false);
            }
            setEmptyState(itemList.items.isEmpty());
        }
        
        /**
         * The section bookkeeping treats the insert as being at index 0, as addUrlDownload does.
         * It checks whether the item at index 1, the previous top, was created today.
         */
        @Override
        public void onItemInserted(int position, DownloadTask item) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long date = calendar.getTimeInMillis() / 1000L;
            if (itemList.items.size() >= 2 && itemList.getItem(1).createdAt >= date) {
                // a section for today already exists
                sectionState.insertItem(0);
            } else {
                // open a new section for today at the top
                SectionHeaderHelper sections = sectionState;
                String sectionName = getString(R.string.q0);
                if (sections.startIndexList.isEmpty()) {
                    sections.totalSize = 1;
                    sections.addSection(0, sectionName);
                } else if (sections.insertItem(0)) {
                    int index = sections.findSectionIndex(0);
                    List<Integer> starts = sections.startIndexList;
                    if (sections.getSectionBounds(index)[0] == 0) {
                        starts.set(index, starts.get(index) + 1);
                    } else {
                        index++;
                    }
                    starts.add(index, 0);
                    sections.titleList.add(index, sectionName);
                }
            }
            
            adapter.notifyItemInserted(position);
            setEmptyState(false);
        }
    }
    
    /**
     * Entering selection mode swaps add URL for select all and delete and relabels edit. The count
     * is refreshed at once so the delete label and its state match the current selection.
     */
    public class SelectionListener implements SelectionSet.Listener {
        @Override
        public void onActiveChanged(boolean active) {
            adapter.selectionMode = active;
            adapter.notifyDataSetChanged();
            
            editAction.text = getString(active ? R.string.er : R.string.x);
            selectAllAction.hidden = !active;
            deleteAction.hidden = !active;
            addUrlAction.hidden = active;
            
            actionBar.updateItems(editAction, selectAllAction, deleteAction, addUrlAction);
            if (active) {
                onSelectionCountChanged(selectionState.size());
            }
        }
        
        @Override
        public void onSelectionCountChanged(int count) {
            // Select all switches to its alternate label only when every row is selected. For
            // example, 5 rows with 5 selected; with 0 rows it never does. The delete label shows
            // the count, or the plain label at zero.
            boolean selectAll = adapter.getItemCount() > 0 && adapter.getItemCount() == count;
            selectAllAction.text = getString(selectAll ? R.string.cf : R.string.ls);
            
            deleteAction.disabled = count <= 0;
            deleteAction.selected = count > 0;
            deleteAction.text = count == 0 ? getString(R.string.s) : getString(R.string.ds, count);
            actionBar.updateItems(selectAllAction, deleteAction);
        }
    }
    
    public class ObserverCallback implements DownloadTracker.DownloadListener2 {
        public void onDownloadRemoved(long id) {
            DownloadListFragment.this.onDownloadRemoved(id);
        }
    }

    /** The rows' pause and resume buttons. */
    public class ActionCallback implements DownloadAdapter.ActionListener {
        public void toggleTask(DownloadTask task) {
            toggleDownload(task);
        }
    }

    /** Tells the rows which check boxes are ticked in selection mode. */
    public class SelectionCallback implements DownloadAdapter.SelectionListener {
        public boolean isSelected(int position) {
            return DownloadListFragment.this.isSelected(position);
        }
    }
    
    /**
     * Maps each radio id to the type codes computed in loadItems: b_ to 6 (text and documents), ba
     * to 7 (images), bc to 2 (video), b9 to 1 (audio), b7 to 3 (apk), b8 to 5 (archives), bb to 8
     * (other) and b6 to 0 (all). An unknown id keeps the current type. Items reload only when the
     * type changes.
     */
    public class FilterCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int newType = filterType;
            if (checkedId == R.id.b6) {
                newType = 0;
            } else if (checkedId == R.id.b_) {
                newType = 6;
            } else if (checkedId == R.id.ba) {
                newType = 7;
            } else if (checkedId == R.id.bc) {
                newType = 2;
            } else if (checkedId == R.id.b9) {
                newType = 1;
            } else if (checkedId == R.id.b7) {
                newType = 3;
            } else if (checkedId == R.id.b8) {
                newType = 5;
            } else if (checkedId == R.id.bb) {
                newType = 8;
            }
            
            if (newType != filterType) {
                filterType = newType;
                loadItems();
            }
        }
    }
    
    /**
     * Intercept back button press
     */
    public class BackPressCallback extends OnBackPressedCallback {
        public BackPressCallback(boolean enabledByDefault) {
            super(enabledByDefault);
        }
        
        /**
         * The first back press only leaves selection mode. Outside it, the press is passed on to
         * the activity.
         */
        @Override
        public void handleOnBackPressed() {
            // If back from selection mode
            if (selectionState.active) {
                selectionState.setActive(false);
                return;
            }
            // Disabling first stops the dispatcher from sending the same back press to this
            // callback again. It is enabled again afterwards.
            this.setEnabled(false);
            DownloadListFragment.this.requireActivity().onBackPressed();
            this.setEnabled(true);
        }
    }
}
