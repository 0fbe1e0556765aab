/*
 * Builds a header in code, with a title and an add button, above a script list and an empty-state
 * text, and fills the list from the shared TabViewModel's items. The title names the host of the
 * view model's url. Each items emission replaces every row and shows either the list or the empty
 * text. Tapping a script stores it in currentItemSource and requests page index 1. The add button
 * posts a ListItem with id 0 to actionEvents. A change to favorite rewrites the enabled flag on
 * the current script's row. onCreate must find a parent fragment before onViewCreated reads
 * viewModel.
 */
package app.tabs2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.script.model.ScriptMeta;
import app.dialog.DialogBuilder;
import app.nav.fragment.DetachableFragment;
import l.c.e.layout.LayoutBuilder;
import l.c.e.layout.ViewBuilder;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import l.c.e.k.edge.GlowEdgeEffectFactory;
import app.url.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectionFragment extends DetachableFragment {
    @Override
    public void onResume() {
        // Each time the fragment resumes it asks its root view for a fresh layout pass, so the
        // views are measured again.
        super.onResume();
        View view = getView();
        if (view != null) {
            view.requestLayout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The adapter starts empty. Rows arrive only through the items observer below.
        BaseRecyclerAdapter<ScriptMeta> adapter = new SelectionAdapter(ItemSpec.matchParent(), new ArrayList<>());
        this.adapter = adapter;
        adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, int index) {
                SelectionFragment.this.onItemSelected(index);
            }
        };
        recyclerView.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectionFragment.this.onAddClicked();
            }
        });
        // getHost must not return null here. An empty host falls back to the m6 title; any other
        // host is formatted into the pg string.
        String host = UrlUtils.getHost(viewModel.url);
        titleView.setText(
                host.isEmpty() ? getString(pridelin.blink.R.string.m6) : getString(pridelin.blink.R.string.pg, host));
        viewModel.items.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object o) {
                SelectionFragment fragment = SelectionFragment.this;
                List<ScriptMeta> list = (List<ScriptMeta>) o;
                BaseRecyclerAdapter<ScriptMeta> adapter = fragment.adapter;
                // Every emission clears and refills the rows in place, so positions from before
                // the update may now point at a different script.
                adapter.items.clear();
                adapter.items.addAll(list);
                adapter.notifyDataSetChanged();
                // Visibility 0 is View.VISIBLE and 8 is View.GONE, so exactly one of the two views
                // shows. An empty list shows emptyView and hides the list, and any row reverses
                // that.
                fragment.emptyView.setVisibility(list.isEmpty() ? 0 : 8);
                fragment.recyclerView.setVisibility(list.isEmpty() ? 8 : 0);
            }
        });
        viewModel.favorite.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object o) {
                SelectionFragment fragment = SelectionFragment.this;
                Boolean favorite = (Boolean) o;
                // Finds the current script's row by id with a linear search. With row ids [4, 7,
                // 9] and current id 7, the loop stops at i = 1.
                int currentId = fragment.viewModel.getCurrentId();
                boolean booleanValue = favorite;
                int count = fragment.adapter.getItemCount();
                // position of the current script, -1 when it is not listed
                int i = 0;
                while (true) {
                    if (i >= count) {
                        i = -1;
                        break;
                    }
                    if (fragment.adapter.getItem(i).id == currentId) {
                        break;
                    }
                    i++;
                }
                ScriptMeta meta = fragment.adapter.getItem(i);
                if (meta != null) {
                    // The found row takes the favorite value as its enabled flag, and only that
                    // row is redrawn, so its dimming in bindItem follows the change.
                    meta.enabled = booleanValue;
                    fragment.adapter.notifyItemChanged(i);
                }
            }
        });
    }

    public void onAddClicked() {
        TabViewModel viewModel = this.viewModel;
        // A ListItem with id 0 and a null label is posted for the add button, so whoever handles
        // actionEvents must allow a null label.
        DialogBuilder.ListItem item = new DialogBuilder.ListItem(0, null);
        viewModel.actionEvents.setValue(item);
    }

    public void onItemSelected(int index) {
        TabViewModel viewModel = this.viewModel;
        ScriptMeta item = adapter.getItem(index);
        // The chosen script is stored first, and page index 1 is written after it.
        viewModel.currentItemSource.setValue(item);
        this.viewModel.pageIndexSource.setValue(1);
    }

    /**
     * Binds each script as its name in the title view, dimmed when the script is not enabled.
     */
    public class SelectionAdapter extends BaseRecyclerAdapter<ScriptMeta> {
        @Override
        public void bindItem(BaseViewHolder holder, ScriptMeta o, int position) {
            ScriptMeta item = o;
            TextView view = (TextView) holder.findView(ItemSpec.TITLE_ID);
            view.setText(item.name);
            // disabled scripts are shown dimmed
            view.setAlpha(item.enabled ? 1.0f : 0.5f);
        }

        public SelectionAdapter(ItemSpec spec, List list) {
            super(spec, list);
        }
    }

    /**
     * Set in onCreateView; it is null before that runs. The same holds for the views below.
     */
    public TextView titleView;
    public RecyclerView recyclerView;
    public ImageView addButton;
    public TextView emptyView;
    /**
     * Created in onViewCreated; the observers, onItemSelected and the favorite search read it.
     */
    public BaseRecyclerAdapter<ScriptMeta> adapter;
    /**
     * Scoped to the parent fragment. Any fragment asking that same parent's ViewModelProvider, as
     * LanguageFragment does, gets the same instance.
     */
    public TabViewModel viewModel;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            // With no parent fragment, viewModel stays null and onViewCreated will fail when it
            // reads viewModel.url.
            viewModel = new ViewModelProvider(fragment).get(TabViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Each child view gets a generated id so the RelativeLayout rules at the end can refer to
        // it. Each LayoutBuilder listener styles its view in onBuilt.
        ViewBuilder titleBuilder = new ViewBuilder<>(new TextView(requireContext()));
        int titleId = ViewCompat.generateViewId();
        titleBuilder.state.id = titleId;
        titleBuilder.setHeight(-2);
        titleBuilder.setWidth(-1);
        titleBuilder.setPadding(16, 16, 16, 16, 1);
        LayoutBuilder.Listener titleListener = new LayoutBuilder.Listener() {
            @Override
            public final void onBuilt(Object o) {
                Fragment fragment = SelectionFragment.this;
                TextView view = (TextView) o;
                Objects.requireNonNull(fragment);
                view.setMaxLines(1);
                view.setLines(1);
                view.setEllipsize(TextUtils.TruncateAt.END);
                view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                view.setTextColor(AppUtils.resolveThemeAttr(fragment.requireContext(), pridelin.blink.R.attr.a4));
                // Starts with the m6 text. onViewCreated replaces it with either m6 or the pg text
                // for the host.
                view.setText(pridelin.blink.R.string.m6);
            }
        };
        titleBuilder.state.listener = titleListener;
        titleView = (TextView) titleBuilder.build();

        ViewBuilder addBuilder = new ViewBuilder<>(new ImageView(requireContext()));
        int addId = ViewCompat.generateViewId();
        addBuilder.state.id = addId;
        addBuilder.setWidthWithUnit(48, 1);
        addBuilder.setHeight(-2);
        Context context = requireContext();
        addBuilder.setBackground(ContextCompat.getDrawable(context, pridelin.blink.R.drawable.r));
        addBuilder.setPaddingAll(14, 1);
        LayoutBuilder.Listener addListener = new LayoutBuilder.Listener() {
            @Override
            public final void onBuilt(Object o) {
                Fragment fragment = SelectionFragment.this;
                ImageView view = (ImageView) o;
                Objects.requireNonNull(fragment);
                view.setImageResource(pridelin.blink.R.drawable.svg_plus);
                // The plus icon is tinted from theme attribute a2, so it follows the current
                // theme.
                view.setColorFilter(AppUtils.resolveThemeAttr(fragment.requireContext(), pridelin.blink.R.attr.a2));
                view.setContentDescription(fragment.getString(pridelin.blink.R.string.b1));
            }
        };
        addBuilder.state.listener = addListener;
        addButton = (ImageView) addBuilder.build();

        ViewBuilder listBuilder = new ViewBuilder<>(new RecyclerView(requireContext(), null));
        int listId = ViewCompat.generateViewId();
        listBuilder.state.id = listId;
        listBuilder.setHeight(-2);
        listBuilder.setWidth(-1);
        LayoutBuilder.Listener listListener = new LayoutBuilder.Listener() {
            @Override
            public final void onBuilt(Object o) {
                Fragment fragment = SelectionFragment.this;
                RecyclerView view = (RecyclerView) o;
                Objects.requireNonNull(fragment);
                view.setEdgeEffectFactory(new GlowEdgeEffectFactory());
                // The glow edge and this overscroll mode mean overscroll effects only appear when
                // the list is long enough to scroll.
                view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                view.setLayoutManager(new LinearLayoutManager(fragment.requireContext(), RecyclerView.VERTICAL, false));
            }
        };
        listBuilder.state.listener = listListener;
        recyclerView = (RecyclerView) listBuilder.build();

        ViewBuilder emptyBuilder = new ViewBuilder<>(new TextView(requireContext()));
        int emptyId = ViewCompat.generateViewId();
        emptyBuilder.state.id = emptyId;
        // Fixed height of 100 in unit 1. It starts GONE, and its text is centred.
        emptyBuilder.setHeightWithUnit(100, 1);
        emptyBuilder.setWidth(-1);
        LayoutBuilder.Listener emptyListener = new LayoutBuilder.Listener() {
            @Override
            public final void onBuilt(Object o) {
                Fragment fragment = SelectionFragment.this;
                TextView view = (TextView) o;
                Objects.requireNonNull(fragment);
                // The same size and colour attribute as the title, so the empty message matches
                // the header.
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                view.setTextColor(AppUtils.resolveThemeAttr(fragment.requireContext(), pridelin.blink.R.attr.a4));
                view.setText(pridelin.blink.R.string.fm);
                view.setVisibility(View.GONE);
                view.setGravity(Gravity.CENTER);
            }
        };
        emptyBuilder.state.listener = emptyListener;
        emptyView = (TextView) emptyBuilder.build();

        // add button at the end of the title row, list and empty text below the title
        RelativeLayout layout = new ViewBuilder<>(new RelativeLayout(requireContext())).build();
        layout.addView(titleView);
        layout.addView(addButton);
        layout.addView(recyclerView);
        layout.addView(emptyView);
        // Each new LayoutParams copies the width and height already set on the child and then adds
        // rules.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(addButton.getLayoutParams());
        // Rule 21 is ALIGN_PARENT_END, which pins the button to the end edge. Rules 6 and 8 are
        // ALIGN_TOP and ALIGN_BOTTOM, which match it to the title's height.
        params.addRule(21);
        params.addRule(6, titleView.getId());
        params.addRule(8, titleView.getId());
        addButton.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(titleView.getLayoutParams());
        // Rule 16 is START_OF, which ends the title before the button so that long text is cut off
        // instead of running under it.
        params1.addRule(16, addButton.getId());
        titleView.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(recyclerView.getLayoutParams());
        // Rule 3 is BELOW. The list and the empty text both sit under the title in the same place,
        // and the items observer's visibility switch decides which one shows.
        params2.addRule(3, titleView.getId());
        recyclerView.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(emptyView.getLayoutParams());
        params3.addRule(3, titleView.getId());
        emptyView.setLayoutParams(params3);
        return layout;
    }
}
