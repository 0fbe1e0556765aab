/*
 * Lists the domains held by the history repository and opens the site settings screen for a domain
 * when it is tapped or typed into the add dialog. Before navigating, openDetail registers a
 * fragment result listener under the key "domain". The result decides whether the list gains the
 * domain at the top or drops it, and the listener is then cleared. Long-pressing a row shows a
 * one-entry menu anchored to it, and removeItem deletes a domain from both the repository and the
 * list.
 */
package app.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import pridelin.blink.BrowserApplication;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

import app.history.HistoryRepository;
import app.di.AppComponent;
import app.util2.ToolbarHelper;
import app.dialog.DialogBuilder;
import app.nav.fragment.RecyclerFragment;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import app.url.UrlUtils;
import app.util.AppUtils;

public class DomainListFragment extends RecyclerFragment {

    public HistoryRepository store;

    /**
     * Same list object the adapter shows, so every add or remove here must be followed by the
     * matching notify call.
     */
    public List<String> items;

    public BaseRecyclerAdapter<String> adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        items = store.getDomains();

        adapter = new DomainAdapter(ItemSpec.matchParent(), items);
        // A tap opens settings for the domain at that row, with its position kept for the result.
        adapter.itemClickListener = (view1, position) -> openItem(position);
        adapter.longClickListener = (view1, position)->{
            final DialogBuilder dialog = DialogBuilder.create(requireContext());
            // The menu holds one entry; PositionClickListener gets this fragment and the row
            // position.
            final String[] itemArray = new String[]{
                    getString(R.string.s)
            };
            dialog.setItems(itemArray, new PositionClickListener(this, position));
            dialog.showAnchored(view1);
            return true;
        };

        recyclerView.setAdapter(adapter);

        setLoading(items.isEmpty());
    }

    @Override
    public void configureTopBar(TopNaviBarLayout toolbar) {
        ToolbarHelper.setupToolbarRes(toolbar, R.string.me);

        final Context context = requireContext();
        final Drawable icon = ContextCompat.getDrawable(context, R.drawable.svg_plus);
        final String title = getString(R.string.a7);

        toolbar.addNaviItem(
                new TopNaviBarLayout.NaviItem(0, 0, icon, title), view -> showAddDialog());
    }

    public void openItem(int position) {
        openDetail(position, items.get(position));
    }

    public void showAddDialog() {
        final DialogBuilder dialog = DialogBuilder.create(requireContext());
        dialog.setTitle(R.string.a7);
        dialog.params.cancelable = false;
        dialog.addEditTextView(-1, "", "www.google.com", 1);
        dialog.setPositiveButton(android.R.string.ok, new ActionClickListener(this));
        dialog.setNegativeButtonListener(android.R.string.cancel, null);
        dialog.show();
    }

    public void onAddResult(DialogBuilder.Result result) {
        final String[] texts = result.edits;
        // If anyEmpty returns true, the dialog result is dropped.
        if (AppUtils.anyEmpty(texts, 1)) {
            return;
        }
        // Input containing a scheme separator is replaced by what UrlUtils.getHost returns for it;
        // other input is only trimmed.
        String domain = texts[0].trim();
        if (domain.contains("://")) {
            domain = UrlUtils.getHost(domain);
        }
        // indexOf gives -1 for a domain not yet listed, which onDetailResult reads as a new entry.
        // The match is exact, so any difference in case or spelling counts as new.
        final int position = items.indexOf(domain);
        openDetail(position, domain);
    }

    public final void openDetail(int position, String domain) {
        // The position and domain are captured now, so the result is applied to the row as it
        // stood when the screen opened.
        getParentFragmentManager().setFragmentResultListener("domain", this, (key, result)->
                onDetailResult(position, domain, result));
        final Bundle bundle = new Bundle();
        bundle.putString("domain", domain);
        bundle.putBoolean("draggable", true);
        AppUtils.replaceFragment(this, R.id.fragment_container, SiteSettingsFragment.class, bundle, SiteSettingsFragment.class.getSimpleName());
    }

    public void onDetailResult(int position, String domain, Bundle budle) {
        // A result without the "result" key changes nothing, but the listener is still cleared
        // below.
        if (budle.containsKey("result")) {
            final boolean favorite = budle.getBoolean("result", true);
            // a negative position means the domain is not in the list yet
            final boolean added = position < 0;

            // A new domain marked true goes to the top, and a listed domain marked false is
            // removed. The other two cases, new and false or listed and true, leave the list as it
            // is.
            if (added && favorite) {
                items.add(0, domain);
                adapter.notifyItemInserted(0);

                setLoading(false);
            }
            else if (!added && !favorite) {
                items.remove(position);
                adapter.notifyItemRangeRemoved(position, 1);

                setLoading(items.isEmpty());
            }
        }
        getParentFragmentManager().clearFragmentResultListener("domain");
    }

    public void removeItem(int position) {
        // The repository is updated before the in-memory list, so the removal uses the domain
        // string still at that position.
        store.removeDomain(items.get(position));
        items.remove(position);
        adapter.notifyItemRangeRemoved(position, 1);
        setLoading(items.isEmpty());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final BrowserApplication application = (BrowserApplication) context.getApplicationContext();
        // onViewCreated, removeItem and openItem all read store, which is set only here.
        store = ((AppComponent) BrowserApplication.component).repositoryProvider.get();
    }

    /**
     * Raw-typed adapter; each item is a domain string shown as the row title.
     */
    public class DomainAdapter extends BaseRecyclerAdapter {

        public DomainAdapter(ItemSpec spec, List contentList) {
            super(spec, contentList);
        }

        @Override
        public void bindItem(BaseViewHolder holder, Object item, int position) {
            final String domain = (String) item;
            holder.setText2(ItemSpec.TITLE_ID, domain);
        }
    }
}
