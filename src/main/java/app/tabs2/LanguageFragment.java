/*
 * Builds a header in code, with a back arrow and a title, above a list of action rows for the
 * script held in the shared TabViewModel, and keeps those rows in step with the model. onCreate
 * gets the view model from the parent fragment, onCreateView builds and places the views, and
 * onViewCreated wires up clicks and the observers that rebuild or relabel rows. A row tap posts
 * the tapped ListItem to actionEvents, and the back arrow writes page index 0. The fragment only
 * reports these choices; it never carries them out itself.
 */
package app.tabs2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LanguageFragment extends DetachableFragment {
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
        // Wires up the views built in onCreateView. viewModel is only set in onCreate when a
        // parent fragment exists, and the observers below need it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LanguageFragment.this.onBackClicked();
            }
        });
        // These rows show until currentItem first emits. Row 0 starts with the fs label and is
        // later relabelled by the favorite and currentItem observers.
        ArrayList list = new ArrayList();
        list.add(new DialogBuilder.ListItem(2, getString(pridelin.blink.R.string.fs)));
        list.add(new DialogBuilder.ListItem(1, getString(pridelin.blink.R.string.x)));
        list.add(new DialogBuilder.ListItem(3, getString(pridelin.blink.R.string.av)));
        BaseRecyclerAdapter<DialogBuilder.ListItem> adapter = new LanguageAdapter(
                ItemSpec.matchParent(), list);
        this.adapter = adapter;
        // A tapped row's ListItem, with its id, is handed to the view model. Nothing here acts on
        // the choice.
        adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, int index) {
                LanguageFragment.this.selectItem(index);
            }
        };
        listView.setAdapter(adapter);
        // A new current script becomes the title text, and all rows are rebuilt from its enabled
        // flag plus the view model's menu items.
        viewModel.currentItem.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object o) {
                LanguageFragment fragment = LanguageFragment.this;
                ScriptMeta meta = (ScriptMeta) o;
                fragment.titleView.setText(meta.name);
                fragment.updateItems(meta, fragment.viewModel.getMenuItems());
            }
        });
        viewModel.favorite.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object o) {
                LanguageFragment fragment = LanguageFragment.this;
                boolean favorite = (Boolean) o;
                // the first row toggles between the two labels
                fragment.adapter.getItem(0).label = fragment.getString(
                        favorite ? pridelin.blink.R.string.fs : pridelin.blink.R.string.ek);
                fragment.adapter.notifyItemChanged(0);
            }
        });
        viewModel.menuMap.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object o) {
                LanguageFragment fragment = LanguageFragment.this;
                Map<String, List<String>> map = (Map<String, List<String>>) o;
                // The emitted map is not read. Rows are rebuilt from currentItem and getMenuItems,
                // so the result depends on what getMenuItems returns at this moment.
                fragment.reloadItems();
            }
        });
    }

    /**
     * Rebuilds the rows for whatever currentItem holds now. Before any script is set this is null,
     * which gives row 0 the ek label.
     */
    public void reloadItems() {
        updateItems(viewModel.currentItem.getValue(), viewModel.getMenuItems());
    }

    /**
     * Looks up the row at the adapter position and publishes it. The index must be within the
     * adapter's current rows.
     */
    public void selectItem(int index) {
        TabViewModel viewModel = this.viewModel;
        DialogBuilder.ListItem item = adapter.getItem(index);
        viewModel.actionEvents.setValue(item);
    }

    /**
     * Writes page index 0 to the view model. Choosing a script in SelectionFragment writes 1.
     */
    public void onBackClicked() {
        viewModel.pageIndexSource.setValue(0);
    }

    /**
     * Replaces every row: three fixed rows with ids 2, 1 and 3, then one row with id -1 for each
     * extra string. For a disabled script with menu items [a, b], the labels are ek, x, av, a, b.
     */
    public final void updateItems(ScriptMeta meta, List<String> list) {
        ArrayList items = new ArrayList();
        items.add(new DialogBuilder.ListItem(2, getString(
                (meta != null && meta.enabled) ? pridelin.blink.R.string.fs : pridelin.blink.R.string.ek)));
        items.add(new DialogBuilder.ListItem(1, getString(pridelin.blink.R.string.x)));
        items.add(new DialogBuilder.ListItem(3, getString(pridelin.blink.R.string.av)));
        // extra menu entries follow the fixed rows
        if (list != null && !list.isEmpty()) {
            for (String s1 : list) {
                items.add(new DialogBuilder.ListItem(-1, s1));
            }
        }
        BaseRecyclerAdapter<DialogBuilder.ListItem> adapter = this.adapter;
        // The adapter's list is cleared and refilled in place, then fully redrawn. A position held
        // from before the update may now point at a different row.
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each row by writing its label into the title view given by ItemSpec.TITLE_ID.
     */
    public class LanguageAdapter extends BaseRecyclerAdapter<DialogBuilder.ListItem> {
        @Override
        public void bindItem(BaseViewHolder holder, DialogBuilder.ListItem o, int position) {
            DialogBuilder.ListItem item = o;
            holder.setText(ItemSpec.TITLE_ID, item.label);
        }

        public LanguageAdapter(ItemSpec spec, List list) {
            super(spec, list);
        }
    }

    /**
     * Set in onCreateView; it is null before that runs.
     */
    public TextView titleView;
    public ImageView backButton;
    public RecyclerView listView;
    /**
     * Created in onViewCreated; the observers and selectItem read it.
     */
    public BaseRecyclerAdapter<DialogBuilder.ListItem> adapter;
    /**
     * Scoped to the parent fragment. Any fragment asking that same parent's ViewModelProvider, as
     * SelectionFragment does, gets the same instance.
     */
    public TabViewModel viewModel;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            // With no parent fragment, viewModel stays null and onViewCreated will fail when it
            // touches it.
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
        titleBuilder.setPadding(6, 16, 6, 16, 1);
        LayoutBuilder.Listener titleListener = new LayoutBuilder.Listener() {
            @Override
            public final void onBuilt(Object o) {
                Fragment fragment = LanguageFragment.this;
                TextView view = (TextView) o;
                Objects.requireNonNull(fragment);
                view.setMaxLines(1);
                view.setLines(1);
                view.setEllipsize(TextUtils.TruncateAt.END);
                // Style 1 and size unit 2 are bold and sp, the same as the named constants in
                // SelectionFragment's title: a single bold 16sp line, cut off at the end.
                view.setTypeface(Typeface.defaultFromStyle(1));
                view.setTextSize(2, 16.0f);
                view.setTextColor(AppUtils.resolveThemeAttr(fragment.requireContext(), pridelin.blink.R.attr.a4));
                // Starts with the m6 text. The currentItem observer replaces it with the script
                // name.
                view.setText(pridelin.blink.R.string.m6);
            }
        };
        titleBuilder.state.listener = titleListener;
        titleView = (TextView) titleBuilder.build();

        ViewBuilder iconBuilder = new ViewBuilder<>(new ImageView(requireContext()));
        int iconId = ViewCompat.generateViewId();
        iconBuilder.state.id = iconId;
        iconBuilder.setWidthWithUnit(48, 1);
        iconBuilder.setHeight(-2);
        Context context = requireContext();
        iconBuilder.setBackground(ContextCompat.getDrawable(context, pridelin.blink.R.drawable.r));
        iconBuilder.setPaddingAll(14, 1);
        LayoutBuilder.Listener iconListener = new LayoutBuilder.Listener() {
            @Override
            public final void onBuilt(Object o) {
                Fragment fragment = LanguageFragment.this;
                ImageView view = (ImageView) o;
                Objects.requireNonNull(fragment);
                view.setImageResource(pridelin.blink.R.drawable.svg_arrow_left);
                view.setContentDescription(fragment.getString(pridelin.blink.R.string.j_));
                // The arrow is tinted from theme attribute a2, so it follows the current theme.
                view.setColorFilter(AppUtils.resolveThemeAttr(fragment.requireContext(), pridelin.blink.R.attr.a2));
            }
        };
        iconBuilder.state.listener = iconListener;
        backButton = (ImageView) iconBuilder.build();

        ViewBuilder listBuilder = new ViewBuilder<>(new RecyclerView(requireContext(), null));
        int listId = ViewCompat.generateViewId();
        listBuilder.state.id = listId;
        listBuilder.setHeight(-2);
        listBuilder.setWidth(-1);
        LayoutBuilder.Listener listListener = new LayoutBuilder.Listener() {
            @Override
            public final void onBuilt(Object o) {
                Fragment fragment = LanguageFragment.this;
                RecyclerView view = (RecyclerView) o;
                Objects.requireNonNull(fragment);
                view.setEdgeEffectFactory(new GlowEdgeEffectFactory());
                // Overscroll mode 1 is View.OVER_SCROLL_IF_CONTENT_SCROLLS, and orientation 1 is
                // RecyclerView.VERTICAL. This matches the named constants used in
                // SelectionFragment.
                view.setOverScrollMode(1);
                view.setLayoutManager(new LinearLayoutManager(fragment.requireContext(), 1, false));
            }
        };
        listBuilder.state.listener = listListener;
        listView = (RecyclerView) listBuilder.build();

        // back button sits left of the title, the list below it
        RelativeLayout layout = new ViewBuilder<>(new RelativeLayout(requireContext())).build();
        layout.addView(titleView);
        layout.addView(listView);
        layout.addView(backButton);
        // Each new LayoutParams copies the width and height already set on the child and then adds
        // rules.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(backButton.getLayoutParams());
        // Rules 6 and 8 are RelativeLayout.ALIGN_TOP and ALIGN_BOTTOM against the title, so the
        // arrow spans exactly the title's height.
        params.addRule(6, titleView.getId());
        params.addRule(8, titleView.getId());
        backButton.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(titleView.getLayoutParams());
        // Rule 17 is END_OF, which starts the title after the arrow.
        params1.addRule(17, backButton.getId());
        titleView.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(listView.getLayoutParams());
        // Rule 3 is BELOW, which places the list under the title.
        params2.addRule(3, titleView.getId());
        listView.setLayoutParams(params2);
        return layout;
    }
}
