/*
 * Screen that lists filter subscriptions and lets the user select, add, edit, copy, delete,
 * download and view them. Rows live in mItems, which starts as the subscription file's list or,
 * when there is no usable file, as a default list for the device language. Edits and successful
 * downloads set mDirty, and onPause or the import completion hands the list to SaveItemsRunnable.
 * Downloads run in loadScriptMetadata on the io scheduler and report a row index back to the main
 * thread, where small callback classes call back into the public methods here to refresh rows.
 */
package app.download.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.di.AppComponent;
import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;
import app.util2.ToolbarHelper;
import app.filter.FilterController;
import adblock.rule.Subscription;
import adblock.rule.manager.subscription.SubscriptionFile;
import app.url.UrlUtils;
import app.browser.lines.TextLinesFragment;
import app.dialog.DialogBuilder;
import app.nav.fragment.RecyclerFragment;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import androidx.recyclerview.widget.DefaultItemAnimator;

import pridelin.blink.BrowserApplication;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import app.util.AppUtils;

public class ScriptListFragment extends RecyclerFragment {
    /**
     * Filter store taken from the app component in onAttach; onViewCreated and SaveItemsRunnable
     * read its engine's subscription file, so it must be set before the view is created.
     */
    public FilterController mStore;
    /**
     * Adapter over mItems; each change to mItems is followed by the matching notify call so rows
     * stay in step.
     */
    public BaseRecyclerAdapter<Subscription> mAdapter;
    /**
     * Rows shown and saved; when loaded from the subscription file this is the same list object
     * the file holds, so edits change that list directly.
     */
    public List<Subscription> mItems;
    /**
     * Set by each edit and each successful download; cleared just before a background save is
     * queued, so one set of edits is saved once.
     */
    public boolean mDirty = false;
    /**
     * True while an import pipeline runs; importSelected returns early while it is set, and
     * FinishTaskRunnable clears it.
     */
    public boolean mBusy = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // 获取 FilterController
        BrowserApplication application = (BrowserApplication) context.getApplicationContext();
        AppComponent appComponent = (AppComponent) BrowserApplication.component;
        // Resolved here so mStore exists before onViewCreated reads the subscription file.
        mStore = appComponent.filterControllerProvider.get();
    }

    @Override
    public void onPause() {
        // Clear the flag before starting the save so that a later pause does not queue a second
        // save for the same edits.
        if (mDirty) {
            mDirty = false;
            BrowserUtils.runInBackground(new SaveItemsRunnable(this));
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 初始化 RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        SubscriptionFile file = mStore.engine.subscriptionFile;
        // Defaults are built only when there is no usable saved file; they use the subscribed-list
        // folder and the configured locale's tag passed through stripRegion, the same arguments
        // scanForNewScripts uses.
        boolean init = file.path == null || file.path.isEmpty()
                || new File(file.path).isDirectory() || !new File(file.path).exists();
        mItems = init ? AppUtils.buildDefaultFilterLists(BrowserUtils.getSubscribedPath(requireContext()),
                LocaleIconUtils.stripRegion(LocaleIconUtils.toLocaleTag(LocaleIconUtils.getConfigLocale(requireContext()))))
                : mStore.engine.subscriptionFile.subscriptions;

        // Fixed-height rows, each bound through the fragment's bindItem by ScriptAdapter.
        ItemSpec rowSpec = ItemSpec.fixedHeight(R.layout.a4);
        mAdapter = new ScriptAdapter(rowSpec, mItems);
        recyclerView.setAdapter(mAdapter);
        // A tap flips the row's selection, which importSelected later reads.
        mAdapter.itemClickListener = (row, position) -> toggleItemChecked(position);
        // The menu order must match the action numbers in handleItemAction: 0 opens the file, 1
        // downloads the row again, 2 edits its URL, 3 copies the URL, 4 asks to delete it.
        mAdapter.longClickListener = (row, position) -> {
            DialogBuilder builder = DialogBuilder.create(requireContext());
            builder.setItems(new String[]{
                    getString(R.string.af), getString(R.string.qh),
                    getString(R.string.x), getString(R.string.n),
                    getString(R.string.s),
            }, new ItemActionListener(this, position));
            builder.showAnchored(row);
            return false;
        };

        // 切换加载状态
        setLoading(mItems.isEmpty());
    }


    @Override
    public void configureTopBar(TopNaviBarLayout bar) {
        // 标题
        ToolbarHelper.setupToolbarRes(bar, R.string.gd);

        // 添加按钮
        bar.addNaviItem(TopNaviBarLayout.NaviItem.create(requireContext(),
                R.drawable.svg_plus, R.string.a7), v -> scanForNewScripts());


        // 导入按钮
        String label = getString(R.string.qh);
        // A generated view id gives this text-only item its own id in the bar.
        bar.addNaviItem(new TopNaviBarLayout.NaviItem(ViewCompat.generateViewId(), 0, null, label),
                v -> importSelected());
    }

    /**
     * Downloads every selected row; each download is its own observable that subscribes on the io
     * scheduler, so several may run at once.
     */
    public void importSelected() {
        // Ignores taps while a previous import is still running.
        if (mBusy) {
            return;
        }
        List<Subscription> selected = new ArrayList<>();
        for (Subscription entry : mItems) {
            if (entry.selected) {
                selected.add(entry);
            }
        }
        // With nothing selected, no notice is shown and mBusy stays false.
        if (selected.size() > 0) {
            // Set before the pipeline starts. Each emitted index refreshes its row on the main
            // thread through InsertItemCallback. Completion runs FinishTaskRunnable, and the
            // subscription is disposed at ON_DESTROY.
            mBusy = true;
            Context context = requireContext();
            AppUtils.showDialogOnUiThread(context, context.getResources().getString(R.string.fa), null, null);

            // 启动任务
            Observable.fromIterable(selected)
                    .flatMap(new ItemLoaderFunction(this))
                    .filter((io.reactivex.rxjava3.functions.Predicate<Integer>) NonNegativeFilter.INSTANCE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(new InsertItemCallback(this), DebugErrorConsumer.INSTANCE, new FinishTaskRunnable(this));
        }
    }

    // 扫描新的订阅
    public void scanForNewScripts() {
        // Rebuilt with the same arguments as the startup defaults, so the user is offered only
        // defaults that are not already listed.
        List<Subscription> list = AppUtils.buildDefaultFilterLists(BrowserUtils.getSubscribedPath(requireContext()),
                LocaleIconUtils.stripRegion(LocaleIconUtils.toLocaleTag(LocaleIconUtils.getConfigLocale(requireContext()))));
        // toList(16) only sizes the initial list; the result goes to ScriptListCallback, and the
        // subscription ends with the view's lifecycle.
        Observable.fromIterable(list)
                .filter(new NotInListPredicate(this)).toList(16)
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(new ScriptListCallback(this), DebugErrorConsumer.INSTANCE);
    }

    /**
     * Selection is saved with the list, so flipping it marks the list dirty before the row is
     * redrawn.
     */
    public final void toggleItemChecked(int position) {
        mDirty = true;
        boolean checked = mItems.get(position).selected;
        checked = !checked;
        mItems.get(position).selected = checked;
        mAdapter.notifyItemRangeChanged(position, 1, null);
    }

    /**
     * The action number is the clicked index of the menu built in onViewCreated; an index outside
     * 0 to 4 does nothing.
     */
    public void handleItemAction(int position, int action) {
        Subscription entry = mItems.get(position);
        if (action == ACTION_OPEN) {
            String path = entry.path, title = entry.title;
            Bundle args = new Bundle();
            args.putString("path", path);
            // An empty title is left out of the arguments instead of being passed as an empty
            // string.
            if (!TextUtils.isEmpty(title)) {
                args.putString("title", title);
            }
            AppUtils.replaceFragment(this, R.id.fragment_container,
                    TextLinesFragment.class, args, TextLinesFragment.class.getSimpleName());
        } else if (action == 1) {
            Context context = requireContext();
            AppUtils.showDialogOnUiThread(context, context.getResources().getString(R.string.fa), null, null);
            // Downloads this row again; ItemUpdateCallback refreshes it only if the download
            // succeeded and a row still has this URL. Unlike importSelected, this does not set or
            // check mBusy.
            loadScriptMetadata(mItems.get(position))
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                    .subscribe(new ItemUpdateCallback(this), DebugErrorConsumer.INSTANCE);
        } else if (action == 2) {
            // Passing the existing entry makes the dialog an edit that changes this row in place.
            showUrlDialog(position, mItems.get(position));
        } else if (action == 3) {
            AppUtils.copyToClipboard(requireContext(), entry.url,
                    requireContext().getString(R.string.pq));
        } else if (action == 4) {
            // The confirmation shows the URL; DeleteConfirmListener deletes this position whatever
            // the dialog result is.
            AppUtils.showConfirmDialog(requireContext(), requireContext().getString(R.string.s),
                    entry.url, new DeleteConfirmListener(this, position), null);
        }
    }

    /**
     * A negative position or a null entry means adding a new row. OK hands the entered text to
     * applyUrlInput, together with the same entry, flag and position.
     */
    public final void showUrlDialog(int position, final Subscription orig) {
        final boolean isNew = position < 0 || orig == null;

        // 创建对话框
        DialogBuilder builder = DialogBuilder.create(requireContext());
        builder.setTitle(isNew ? R.string.az : R.string.fk);
        builder.addEditTextRes(1, isNew ? "https://" : orig.url, R.string.h6, 3);
        builder.params.cancelable = false;

        builder.setPositiveButton(android.R.string.ok,
                (v, result) -> applyUrlInput(orig, isNew, position, result));

        builder.setNegativeButtonListener(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Here position is the candidate count from ScriptListCallback, not a row index. For example,
     * with 3 candidates, which 0 to 2 appends that subscription and which 3 opens the URL dialog.
     */
    public void applyChosenScript(int position, List<Subscription> list, int which) {
        if (which >= position) {
            // 手动插入输入 URL
            showUrlDialog(-1, null);
            return;
        }

        // 得到脚本
        Subscription script = list.get(which);
        // The parameter is reused as the insertion index at the end of mItems.
        position = mItems.size();
        mItems.add(script);

        // 通知 RecyclerAdapter 变化
        mAdapter.notifyItemInserted(position);

        // 停止加载状态
        setLoading(false);
        mDirty = true;
    }

    /**
     * Validates the entered URL, rejects it when its normalized form matches a listed URL
     * (ignoring case), then appends a new entry or updates the edited one; both paths mark the
     * list dirty.
     */
    public void applyUrlInput(Subscription orig, boolean isNew, int position, DialogBuilder.Result result) {
        // 检查输入
        String url = result.edits[0];
        if (!UrlUtils.isValidUrl(url)) {
            Context context = requireContext();
            AppUtils.showDialogOnUiThread(context, context.getResources().getString(R.string.qs), null, null);
            return;
        }
        Subscription entry = orig;
        if (isNew) {
            // New entries get a random UUID file name from getFilterFilePath, so their download
            // goes to a file of their own.
            entry = new Subscription();
            entry.path = BrowserUtils.getFilterFilePath(requireContext(),
                    UUID.randomUUID().toString() + ".txt");
        }

        // 检查 URL 是否重复
        String normalizedUrl = UrlUtils.normalizeUrl(url);
        // The comparison uses the normalized form and ignores case, so two spellings that
        // normalize alike count as the same URL.
        for (Subscription other : mItems) {
            if (normalizedUrl.equalsIgnoreCase(other.url)) {
                Context context = requireContext();
                AppUtils.showDialogOnUiThread(context, context.getResources().getString(R.string.gb), null, null);
                return;
            }
        }
        entry.url = UrlUtils.normalizeUrl(url);

        if (isNew) {
            // 在现有项目末添加
            position = mItems.size();
            mItems.add(entry);

            // 更新适配器
            mAdapter.notifyItemInserted(position);

            // 停止加载状态
            setLoading(false);
        } else {
            // Here entry is orig, so its URL was already updated above; the set and the range
            // notification redraw the row.
            mItems.set(position, orig);
            mAdapter.notifyItemRangeChanged(position, 1, null);
        }
        mDirty = true;
    }

    // 删除项目
    public void deleteItem(int position) {
        // 删除项目
        BrowserUtils.deleteFileAtPath(mItems.get(position).path);
        mDirty = true;

        // The file was deleted first, while its path could still be read from the row.
        mItems.remove(position);

        // 更新适配器
        mAdapter.notifyItemRangeRemoved(position, 1);

        // 切换加载状态
        setLoading(mItems.isEmpty());
    }


    /**
     * Fills one row: a display name, a description with the stored line count and the age of the
     * downloaded file, and the selection check.
     */
    public final void bindItem(BaseViewHolder holder, Subscription item) {
        if (null == holder) {
            return;
        }

        // 标题
        TextView tv = (TextView) holder.findView(R.id.setting_item_title);
        tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        holder.setVisible(R.id.setting_item_description, true);
        holder.setVisible(R.id.setting_item_check, true);
        final String title = item.title, desc;
        if (title == null || title.isEmpty()) {
            final String url = item.url;
            int pos = url.indexOf("://");
            desc = pos < 0 ? url : url.substring(pos + 3);
        } else {
            desc = title;
        }
        holder.setText2(R.id.setting_item_title, desc);

        // 最后更新时间
        final long time;
        String path = item.path;
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            // lastModified returns 0 for a file that does not exist, so a row that was never
            // downloaded is shown like one with no path.
            time = file.lastModified();
        } else {
            time = 0;
        }

        // 详细描述
        String info = getResources().getQuantityString(R.plurals.b, item.ruleCount, item.ruleCount);
        final String data;
        // A time of 0 shows a fixed string instead of a date.
        if (time == 0) {
            data = getString(R.string.gy);
        } else {
            // Less than one whole minute uses a fixed string: 50 s gives (50000/1000)/60 = 0,
            // while 90 s gives 1 and a relative span at minute resolution.
            final Context context = getContext();
            // 格式化日期
            final CharSequence date = (int) (((System.currentTimeMillis() - time) / 1000) / 60) < 1 ?
                    context.getString(R.string.i0) : DateUtils.getRelativeTimeSpanString(
                    time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
            data = getString(R.string.ql, date);
        }
        // Combines the plural text built from ruleCount with the date text.
        info = getString(R.string.gc, info, data);
        holder.setText2(R.id.setting_item_description, info);
        holder.setChecked2(R.id.setting_item_check, item.selected);
    }

    /**
     * Returns an observable that subscribes on the io scheduler. It downloads the subscription's
     * URL to its path, stores header fields and the line count in the subscription, and emits the
     * row index in mItems, or -1 on failure.
     */
    public final Observable<Integer> loadScriptMetadata(final Subscription item) {
        return Observable.just(item).map((Function<Subscription, Integer>) subscription -> {
            final String url = subscription.url;
            final String path = subscription.path;
            boolean success = false;

            // 下载已订阅的规则
            BufferedInputStream in = null;
            BufferedOutputStream out = null;

            // Any error during connect or copy is caught below and leaves success false; a failure
            // while closing the streams also clears it.
            try {
                // 建立连接
                URL address = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) address.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setConnectTimeout(5000);
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36");
                conn.connect();

                final int code = conn.getResponseCode();
                String type = conn.getHeaderField("Content-Type");
                // Only a 200 response whose Content-Type starts with text/plain is saved; any
                // other response leaves success false without an exception.
                if (code == HttpURLConnection.HTTP_OK && type != null && type.trim().startsWith("text/plain")) {
                    in = new BufferedInputStream(conn.getInputStream());
                    // Writes to a sibling .tmp file first, so the existing file stays as it was
                    // until a complete download replaces it.
                    out = new BufferedOutputStream(new FileOutputStream(path + ".tmp"));

                    byte[] buf = new byte[1024];
                    int len = -1;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    success = true;
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (Throwable e) {
                    success = false;
                    e.printStackTrace();
                }
            }

            if (path != null) {
                // The .tmp file replaces the real file only on success. The delete removes a
                // leftover .tmp after a failure, and after a rename it finds nothing.
                File tmp = new File(path + ".tmp");
                if (success && !tmp.renameTo(new File(path))) {
                    success = false;
                }
                tmp.delete();
            }

            // 解析文件
            if (success) {
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        try (LineNumberReader reader = new LineNumberReader(new FileReader(file))) {
                            // 读取头 20 行
                            final int size = 3;
                            String[] keys = new String[]{
                                    "Title:",
                                    "Homepage:",
                                    "License:",
                            };

                            // Only the first 20 lines are scanned, and only lines starting with
                            // '!' are searched for the keys; for example, "! Title: My List" sets
                            // the title to "My List".
                            for (int i = 0, n = 20; i < n; i++) {
                                String line = reader.readLine();
                                if (line == null) {
                                    break;
                                }
                                if (line.isEmpty() || line.charAt(0) != '!') {
                                    continue;
                                }
                                // After a key matches, the line is cut to the text after that key,
                                // so later keys are searched only in that remainder.
                                for (int j = 0; j < size; j++) {
                                    int pos = line.indexOf(keys[j]);
                                    if (pos >= 0) {
                                        line = line.substring(pos + keys[j].length()).trim();
                                        // 设置相应的值
                                        if (j == 0) {
                                            subscription.title = line;
                                        } else if (j == 1) {
                                            subscription.homepage = line;
                                        } else if (j == 2) {
                                            subscription.license = line;
                                        }
                                    }
                                }
                            }

                            // 计算规则数量
                            while (reader.readLine() != null) {
                            }
                            // getLineNumber now counts every line read, the header lines included,
                            // and this total is stored as ruleCount.
                            int count = reader.getLineNumber();
                            subscription.ruleCount = count;
                        } catch (IOException e) {
                            // A read failure keeps any fields already set and still looks up the
                            // row index.
                            e.printStackTrace();
                        }
                    }
                }

                // 查找位置
                int index = -1;
                String itemUrl = subscription.url;
                // The row is found by an exact, case-sensitive URL match; the result stays -1 when
                // no row has this URL.
                for (int i = 0, n = mItems.size(); i < n; i++) {
                    if (itemUrl.equals(mItems.get(i).url)) {
                        index = i;
                        break;
                    }
                }
                return index;
            } else {
                return -1;
            }
        })
                .subscribeOn(Schedulers.io());
    }


    /**
     * Menu index of the first long-press action, which opens the row's file; the other actions use
     * the literal indexes 1 to 4 in handleItemAction.
     */
    public static final int ACTION_OPEN = 0;

    /**
     * Adapter that delegates row binding to the fragment's bindItem; the index argument is not
     * used.
     */
    public class ScriptAdapter extends BaseRecyclerAdapter<Subscription> {
        public ScriptAdapter(ItemSpec spec, List<Subscription> items) {
            super(spec, items);
        }

        @Override
        public void bindItem(BaseViewHolder holder, Subscription item, int index) {
            ScriptListFragment.this.bindItem(holder, item);
        }
    }
}
