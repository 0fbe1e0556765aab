package app.browser.lines;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.util2.ToolbarHelper;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import app.nav.fragment.RecyclerFragment;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;

/**
 * Shows the lines of the file at path, one row per line; path and title come from the fragment
 * arguments.
 */
public class TextLinesFragment extends RecyclerFragment {
	
	public List<String> items;
	public BaseRecyclerAdapter<String> adapter;
	public String path;
	
	@Override
	public void J0(View view, Bundle state) {
		// The adapter and the result callback share this one list, so it must exist before either
		// is created.
		items = new ArrayList<>();
		
		O0();
        recyclerView.setLayoutManager(new LinearLayoutManager(1, false));
        recyclerView.setItemAnimator(new c.m.c.m_2());
		
        adapter = new StringAdapter(ItemSpec.matchParent(), items);
		adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
			@Override public void onItemClick(View v, int position) {
				TextLinesFragment.this.onItemClick(position);
			}
		};
		recyclerView.setAdapter(adapter);
		
		// Reads the lines of the file at path off the main thread, bound to the lifecycle
		f.a.a.b.p_2 source = f.a.a.b.p_2.b(path)
			.c(FileLinesReader.INSTANCE)
			.h(f.a.a.j.a.b)
			.e(f.a.a.a.c.b_2.a());
		((d.t) source.i(c.m.a.a(new d.v.a.b_2(b(), d.v.a.a.a_4)))).d(new f.a.a.e.c_2() {
			@Override
			public final void a(Object result) {
				List lines = (List) result;
				// Clearing first means a repeated delivery replaces the rows rather than appending
				// to them.
				items.clear();
				items.addAll(lines);
				adapter.a_4.b();
				q.a.a.d.a("count: %d", new Object[]{lines.size()});
				// The loading state stays on when the file yields no lines.
				setLoading(lines.isEmpty());
			}
		}, DebugErrorConsumer.INSTANCE);
	}

	@Override public void configureTopBar(TopNaviBarLayout topBar) {
		String title = Z(R.string.af);
		Bundle args = this.o_4;

		if (args != null) {
			if (args.containsKey("path")) {
				// path is only set here, and the load in J0 reads it, so this must run before J0.
				this.path = args.getString("path");
			}
			if (args.containsKey("title")) {
				title = args.getString("title");
			}
		}

		ToolbarHelper.setupToolbar(topBar, title);
	}
	
	public void onItemClick(int position) {
		final Context context = O0();
		// The row text itself is passed on as the url.
		String url = items.get(position);
		f.a.a.i.a.z1(context, context.getString(R.string.af),
			url, null);
	}

    public class StringAdapter extends BaseRecyclerAdapter<String> {
		public StringAdapter(ItemSpec spec, List<String> items) {
			super(spec, items);
		}
		
		@Override
		public void bind(BaseViewHolder holder, String s, int position) {
			holder.setText(ItemSpec.TITLE_ID, s);
		}
	 }
}
