/*
 * Lists the lines of a text file and shows a tapped line in a dialog. configureTopBar takes the
 * file path and an optional title from the fragment arguments. onViewCreated then builds a
 * StringAdapter over the items list and starts a load that maps the path through FileLinesReader
 * on an I/O thread and delivers the lines on the main thread. The result replaces the contents of
 * items, the same list the adapter and the click handler read.
 */
package app.browser.lines;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import app.download.ui.DebugErrorConsumer;
import app.download.ui.FileLinesReader;
import app.util.AppUtils;
import app.util2.ToolbarHelper;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import app.nav.fragment.RecyclerFragment;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;

public class TextLinesFragment extends RecyclerFragment {
	
	public List<String> items;
	public BaseRecyclerAdapter<String> adapter;
	public String path;
	
	@Override
	public void onViewCreated(View view, Bundle state) {
		// One list object is shared with the adapter and onItemClick, so later updates must change
		// it in place rather than replace it.
		items = new ArrayList<>();
		
        // Orientation 1 is vertical, and the layout is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
		
        adapter = new StringAdapter(ItemSpec.matchParent(), items);
		adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
			@Override public void onItemClick(View v, int position) {
				TextLinesFragment.this.onItemClick(position);
			}
		};
		recyclerView.setAdapter(adapter);
		
		// Reads the lines of the file at path off the main thread, bound to the lifecycle
		Single source = Single.just(path)
			.map(FileLinesReader.INSTANCE)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		((SingleSubscribeProxy) source.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle())))).subscribe(new Consumer() {
			@Override
			public final void accept(Object result) {
				// Runs on the main thread, and AutoDispose ends the subscription with the
				// fragment's lifecycle, so no update reaches a destroyed view.
				List lines = (List) result;
				items.clear();
				items.addAll(lines);
				adapter.notifyDataSetChanged();
				Timber.d("count: %d", new Object[]{lines.size()});
				// An empty result keeps the loading state on, and any line turns it off.
				setLoading(lines.isEmpty());
			}
		}, DebugErrorConsumer.INSTANCE);
	}

	@Override public void configureTopBar(TopNaviBarLayout topBar) {
		String title = getString(R.string.af);
		Bundle args = getArguments();

		if (args != null) {
			if (args.containsKey("path")) {
				// path is only set here, and the load in onViewCreated reads it, so this must run before onViewCreated.
				this.path = args.getString("path");
			}
			if (args.containsKey("title")) {
				title = args.getString("title");
			}
		}

		ToolbarHelper.setupToolbar(topBar, title);
	}
	
	public void onItemClick(int position) {
		final Context context = requireContext();
		// The position comes from the adapter, which reads the same items list, so it indexes the
		// row that was tapped.
		String url = items.get(position);
		AppUtils.showPlainConfirmDialog(context, context.getString(R.string.af),
			url, null);
	}

    public class StringAdapter extends BaseRecyclerAdapter<String> {
		public StringAdapter(ItemSpec spec, List<String> items) {
			super(spec, items);
		}
		
		@Override
		public void bindItem(BaseViewHolder holder, String s, int position) {
			holder.setText(ItemSpec.TITLE_ID, s);
		}
	 }
}
