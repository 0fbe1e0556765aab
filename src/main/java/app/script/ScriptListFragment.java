/*
 * Lists the stored userscripts and routes every action on them. onCreate takes the data store, and
 * onViewCreated builds the adapter over the scripts list and fills it from an IO thread. Clicks
 * and the long-press menu open the editor, check for an update, open the homepage, copy the source
 * url or delete. openEditor listens on RESULT_KEY, so a save comes back through onScriptResult
 * into refreshScript. Downloads reach refreshScript through DownloadTask and
 * DownloadResultConsumer. Every change this class makes to scripts is followed by the matching
 * adapter notify call.
 */
package app.script;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.MaybeSubscribeProxy;
import autodispose2.SingleSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.util2.BrowserUtils;
import app.browser2.SessionHolder;
import app.util.AppUtils;

import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;
import lib.core.data.script.ScriptDbHelper;
import app.script.lookup.ScriptPatternList;
import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import app.script.model.ScriptPattern;
import app.dialog.DialogBuilder;
import app.nav.fragment.RecyclerFragment;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import app.ui.util.ExpandTouchAreaTask;
import app.ui.util.NaviBarBinder;
import app.ui.util.UiUtils;

public class ScriptListFragment extends RecyclerFragment
{
	/**
	 * Same list object the adapter holds; its indices are the positions the click and menu
	 * handlers receive.
	 */
	public List<ScriptMeta> scripts;
	public BaseRecyclerAdapter<ScriptMeta> adapter;
	public DataStore repository;

	@Override
	public void configureTopBar(TopNaviBarLayout layout) {
		NaviBarBinder.setupNaviBar(layout, getString(R.string.m6));

		// The plus item opens the editor with id -1, so the editor starts from the template.
		layout.addNaviItem(TopNaviBarLayout.NaviItem.create(requireContext(), R.drawable.svg_plus, R.string.b1),
				new View.OnClickListener() {
			@Override public final void onClick(View view) {
				ScriptListFragment.this.addScript();
			}
		});
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		RecyclerView recyclerView = this.recyclerView;
		// Orientation 1 is vertical, not reversed.
		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));

		this.recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Starts empty and is filled once the snapshot loads.
		this.scripts = new ArrayList<>();

		ItemSpec spec = ItemSpec.fixedHeight(R.layout.a4);
		List<ScriptMeta> scripts = this.scripts;
		BaseRecyclerAdapter<ScriptMeta> adapter = new ScriptAdapter(spec, scripts);
		this.adapter = adapter;

		adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
			@Override public final void onItemClick(View view, int position) {
				ScriptListFragment.this.onItemClick(position);
			}
		};

		// The menu item ids line up with the branches of onItemMenuClick: 1 edit, 2 check for
		// update, 3 homepage, 4 copy url, 5 delete. Items 2 and 3 are added only when their url is
		// non-empty.
		adapter.longClickListener = new BaseRecyclerAdapter.OnItemLongClickListener() {
			@Override public final boolean onItemLongClick(View view, int position) {
				ScriptListFragment fragment = ScriptListFragment.this;
				ScriptMeta script = fragment.scripts.get(position);

				DialogBuilder builder = DialogBuilder.create(view.getContext());
				ArrayList<DialogBuilder.ListItem> items = new ArrayList<>();
				items.add(new DialogBuilder.ListItem(1, fragment.getString(R.string.x)));

				String url = script.downloadUrl;
				boolean hasUrl = url != null && !url.isEmpty();
				if (hasUrl) {
					items.add(new DialogBuilder.ListItem(2, fragment.getString(R.string.qh)));
				}

				url = script.homepageUrl;
				boolean hasHomepage = url != null && !url.isEmpty();
				if (hasHomepage) {
					items.add(new DialogBuilder.ListItem(3, fragment.getString(R.string.h9)));
				}

				items.add(new DialogBuilder.ListItem(4, fragment.getString(R.string.n)));

				items.add(new DialogBuilder.ListItem(5, fragment.getString(R.string.s)));

				builder.setItems(items, new ItemClickListener(fragment, position, script));
				builder.showAnchored(view);
				return true;
			}
		};

		this.recyclerView.setAdapter(adapter);

		// The snapshot is read on IO and handed to ListUpdateCallback on the main thread.
		// AutoDispose ends the subscription with the fragment's lifecycle rather than the view's.
		SnapshotLoader loader = new SnapshotLoader(this);

		Single result = Single.fromCallable(loader).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());

		ListUpdateCallback updateCallback = new ListUpdateCallback(this);
		Consumer errorConsumer = LogErrorConsumer.INSTANCE;

		Lifecycle lifecycle = getLifecycle();
		AndroidLifecycleScopeProvider scopeProvider = AndroidLifecycleScopeProvider.from(lifecycle);

		((SingleSubscribeProxy) result.to(AutoDispose.autoDisposable(scopeProvider))).subscribe(updateCallback, errorConsumer);
	}

	/**
	 * id is the chosen menu item's id. Branch 1 reads the script id from scripts by position,
	 * while the other branches use the script passed in.
	 */
	public void onItemMenuClick(int position, ScriptMeta script, long id) {
		if (id == 1L) {
			int scriptId = scripts.get(position).id;
			openEditor(scriptId);
		} else if (id == 2L) {
			String url = script.downloadUrl;
			boolean hasUrl = url != null && !url.isEmpty();
			if (!hasUrl) {
				return;
			}

			// Shows a message first, then runs ItemLoader on IO. Its result, a pair of the parsed
			// entry and the stored meta, goes to UpdateDialogConsumer; an empty Maybe shows no
			// dialog.
			AppUtils.showDialogOnUiThread(requireContext(), getString(R.string.px), null, null);
			ItemLoader loader = new ItemLoader(this, url);

			((MaybeSubscribeProxy) Maybe.fromCallable(loader)
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.to(AppUtils.awaitResult(getViewLifecycleOwner())))
					.subscribe(new UpdateDialogConsumer(this), LogErrorConsumer.INSTANCE);
		} else if (id == 3L) {
			String url = script.homepageUrl;
			if (url != null && !url.isEmpty()) {
				BrowserUtils.openInBrowser(requireContext(), url);
			}
		} else if (id == 4L) {
			Context context = requireContext();
			// Copies the download url, not the homepage, under a label taken from resources.
			String source = script.downloadUrl;
			String label = context.getString(R.string.pq);
			AppUtils.copyToClipboard(context, source, label);
		} else if (id == 5L) {
			// Takes the item from the adapter at this position and gives it, with the position, to
			// the confirm dialog so the same row is removed later.
			ScriptMeta script1 = adapter.getItem(position);

			DialogBuilder builder = DialogBuilder.create(requireContext());
			builder.setTitle(R.string.s);
			String message = getString(R.string.du, script1.name);
			builder.params.message = message;
			builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, script1, position));
			builder.setNegativeButtonListener(android.R.string.cancel, null);
			builder.show();
		}
	}

	public void onItemClick(int position) {
		int scriptId = scripts.get(position).id;
		openEditor(scriptId);
	}

	/**
	 * A result carrying 'id' refreshes that row. The listener is cleared in every case so that
	 * openEditor can register a fresh one next time.
	 */
	public void onScriptResult(Bundle result) {
		if (result != null && result.containsKey("id")) {
			int scriptId = result.getInt("id");
			refreshScript(scriptId);
		}

		FragmentManager manager = getParentFragmentManager();
		String requestKey = ScriptEditorFragment.RESULT_KEY;
		manager.clearFragmentResultListener(requestKey);
	}

	/**
	 * Deletes by id from the 'scripts' table, then trims the in-memory list and adapter. An id of
	 * 0 or below skips the database step, yet the row still leaves the list. When the list ends up
	 * empty, setLoading gets true.
	 */
	public void deleteScript(ScriptMeta script, int position) {
		int id = script.id;
		ScriptDatabase database = (ScriptDatabase) repository;
		SQLiteOpenHelper helper = (ScriptDbHelper) database.helper;

		// Drop the row and, once deleted, its cached pattern
		boolean deleted = id > 0 && helper.getWritableDatabase().delete("scripts", "_id = " + id, null) > 0;
		if (deleted) {
			ScriptPatternList patternList = database.patternList;
			int index = patternList.indexOfId(id);
			if (index >= 0) {
				patternList.patterns.remove(index);
			}
		}

		scripts.remove(position);

		// Exactly one item at position, matching the single remove above.
		adapter.notifyItemRangeRemoved(position, 1);

		boolean empty = scripts.isEmpty();
		setLoading(empty);
	}

	/**
	 * Registers the result listener with this fragment as lifecycle owner before swapping in the
	 * editor. The result is therefore held until this fragment is started again. The id travels as
	 * 'id', and -1 opens the template.
	 */
	public final void openEditor(int scriptId) {
		FragmentManager manager = getParentFragmentManager();
		String requestKey = ScriptEditorFragment.RESULT_KEY;

		manager.setFragmentResultListener(
				requestKey,
				this,
				new FragmentResultListener() {
					@Override public final void onFragmentResult(String requestKey, Bundle result) {
						ScriptListFragment.this.onScriptResult(result);
					}
				}
		);

		Bundle arguments = new Bundle();
		arguments.putInt("id", scriptId);

		AppUtils.replaceFragment(
				this,
				R.id.fragment_container,
				ScriptEditorFragment.class,
				arguments,
				ScriptEditorFragment.class.getSimpleName()
		);
	}

	/**
	 * Re-reads one script and merges it into the list; nothing happens when findMeta returns null.
	 * Example: with rows for ids 7 and 3, refreshScript(3) replaces index 1. refreshScript(9)
	 * inserts at index 0 and shifts 7 and 3 to indices 1 and 2.
	 */
	public final void refreshScript(final int scriptId) {
		ScriptMeta script = ((ScriptDatabase) repository).findMeta(scriptId);
		if (script == null) {
			return;
		}

		int index = -1;

		List<ScriptMeta> scripts = this.scripts;
		int count = scripts.size();

		for (int i = 0; i < count; ++i) {
			int id = scripts.get(i).id;
			if (scriptId == id) {
				index = i;
				break;
			}
		}

		if (index < 0) {
			scripts.add(0, script);
			adapter.notifyItemInserted(0);
			// The list now holds at least one item, so loading is turned off.
			setLoading(false);

			Runnable scrollTask = new Runnable() {
				@Override public final void run() {
					ScriptListFragment.this.recyclerView.scrollToPosition(0);
				}
			};
			// Posted to the view's queue so the scroll runs after this call returns.
			recyclerView.post(scrollTask);
		} else {
			scripts.set(index, script);
			adapter.notifyItemChanged(index);
		}

		// Then the script's dependencies are fetched off the main thread, looking up the cached
		// pattern by the key from getScriptId. Nothing is fetched when no pattern matches.
		Runnable task = new Runnable() {
			@Override public final void run() {
				ScriptListFragment fragment = ScriptListFragment.this;

				ScriptDatabase dataStore = (ScriptDatabase) fragment.repository;
				String key = dataStore.getScriptId(scriptId);
				ScriptPattern pattern = dataStore.patternList.findByScriptId(key);

				if (pattern != null) {
					dataStore.downloadDependencies(pattern);
				}
			}
		};
		BrowserUtils.runInBackground(task);
	}

	/**
	 * update true overwrites the row with script's id and requires script to be non-null.
	 * Otherwise index 0 makes DownloadTask insert. The entry's name is the text shown in the
	 * result message.
	 */
	public void updateScript(ScriptEntry meta, boolean update, ScriptMeta script) {
		int index = update ? script.id : 0;
		String url = meta.meta.name;

		DownloadTask task = new DownloadTask(this, meta, index);

		((SingleSubscribeProxy) Single.fromCallable(task).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.to(AppUtils.awaitResult(getViewLifecycleOwner())))
				.subscribe(new DownloadResultConsumer(this, url), LogErrorConsumer.INSTANCE);
	}

	public void addScript() {
		openEditor(-1);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		repository = SessionHolder.getSession().dataStore;
	}

	public class ScriptAdapter extends BaseRecyclerAdapter<ScriptMeta>
	{
		public final ScriptListFragment fragment = ScriptListFragment.this;

		public ScriptAdapter(ItemSpec spec, List<ScriptMeta> data) {
			super(spec, data);
		}

		@Override
		public void bindItem(BaseViewHolder holder, ScriptMeta script, int position) {
			holder.itemView.setBackgroundResource(R.drawable.s);

			holder.setText(R.id.setting_item_title, script.name);
			holder.setVisible(R.id.setting_item_description, false);

			CheckBox checkBox = (CheckBox) holder.findView(R.id.setting_item_check);
			// Enlarge the checkbox touch area by 24dp
			int padding = AppUtils.dpToPxOrZero(ScriptListFragment.this.requireContext(), 24.0F);
			int swipeBackLayoutId = UiUtils.viewId;
			if (checkBox != null && checkBox.getParent() != null) {
				View parent = (View) checkBox.getParent();
				ExpandTouchAreaTask task = new ExpandTouchAreaTask(checkBox, padding, parent);
				parent.post(task);
			}

			checkBox.setVisibility(View.VISIBLE);
			checkBox.setClickable(true);
			checkBox.setFocusable(true);

			checkBox.setOnCheckedChangeListener(null);

			boolean enabled = script.enabled;

			checkBox.setChecked(enabled);

			checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, script));
		}
	}
}
