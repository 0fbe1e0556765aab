package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Objects;

import p.ui.holder.InputHolder;
import app.util2.ToolbarHelper;
import app.history.HistoryRepository;
import app.net.PageHtml;
import app.settings.db.SettingsData;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import app.nav.fragment.TopBarFragment;

// user agent edit page
public class SettingsEditFragment extends TopBarFragment {

    /**
     * Fallback when the arguments carry no "id". 0 means a new entry: only id > 0 picks the edit
     * title and the update path in SettingsSaveTask.
     */
    public static final int DEFAULT_VALUE = 0;

    public int id = 0;
    public HistoryRepository dataManager;
    public InputHolder binding;
    public SettingsData entry;

    /**
     * Binds the two input fields. missingId moves to b2 only after b1 is found, so the exception
     * names the first view that is absent.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.v, parent, false);
        int missingId = R.id.b1;
        final EditText sourceText = view.findViewById(R.id.b1);
        if (sourceText != null) {
            final EditText targetText = view.findViewById(R.id.b2);
            if (targetText != null) {
                // The root of layout v must be a LinearLayout, or this cast throws.
                final LinearLayout root = (LinearLayout) view;
                binding = new InputHolder(root, sourceText, targetText);
                return root;
            }
            missingId = R.id.b2;
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * entry starts blank, so a save works even if the load never finishes. The loaded record then
     * replaces it and fills both fields, and load errors go to LogErrorConsumer.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dataManager = PageHtml.getBookmarkStore();
        entry = new SettingsData();
        final Integer itemId = id;
        Objects.requireNonNull(itemId, "item is null");
        ((d.p_2) new f.a.a.f.d.b.c_2<>(new f.a.a.f.d.b.g_2<>(itemId), IdFilter.INSTANCE)
                .a(value -> dataManager.getSettingsRepository().getById(value))
                .f(f.a.a.j.a.b)
                .b(f.a.a.a.c.b_2.a())
                .g(f.a.a.i.a.H0(b0())))
                .d(v -> {
                    entry = (SettingsData) v;
                    binding.sourceText.setText(entry.title);
                    binding.targetText.setText(entry.content);
                }, LogErrorConsumer.INSTANCE);
    }

    /**
     * An existing entry (id > 0) gets title x and a new one gets a7. Navi item 1 saves.
     */
    @Override
    public void configureTopBar(TopNaviBarLayout mTopNaviBar) {
        ToolbarHelper.setupToolbarRes(mTopNaviBar, id > 0 ?
                R.string.x : R.string.a7);
        mTopNaviBar.addNaviItem(new TopNaviBarLayout.NaviItem(1, 1,
                        null, Z(R.string.ai)),
                v -> saveSettings());
    }

    /**
     * Both fields must be non-empty. An empty title shows ox and an empty content shows qw, and
     * neither saves. On success ResultConsumer calls returnResult.
     */
    public void saveSettings() {
        if (binding.sourceText.getText().length() <= 0) {
            final Context context = O0();
            e.a.d.a.a.A(context, R.string.ox, context, null, null);
            return;
        }
        if (binding.targetText.getText().length() <= 0) {
            final Context context = O0();
            e.a.d.a.a.A(context, R.string.qw, context, null, null);
            return;
        }
        entry.setTitle(binding.sourceText.getText().toString());
        entry.setContent(binding.targetText.getText().toString());
        ((d.t) new f.a.a.f.d.d.a<>(new SettingsSaveTask(this))
                .h(f.a.a.j.a.b)
                .e(f.a.a.a.c.b_2.a())
                .i(f.a.a.i.a.H0(b0())))
                .d(new ResultConsumer(this), LogErrorConsumer.INSTANCE);
    }

    /**
     * Publishes entry.id under "ua_result" and leaves the page. For a new entry this is the id
     * that SettingsSaveTask got from insert.
     */
    public void returnResult() {
        q.a.a.d.a("set result: %d", entry.id);
        final Bundle bundle = new Bundle();
        bundle.putInt("ua_result", entry.id);
        V().e0("ua_result", bundle);
        N0().onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments id stays 0 and the page adds a new entry.
        if (o_4 == null) return;
        id = o_4.getInt("id", DEFAULT_VALUE);
    }

    /**
     * The holder refers to views of the destroyed layout, so it is dropped with them.
     */
    @Override
    public void onDestroyView() {
        binding = null;
        L = true;
    }
}
