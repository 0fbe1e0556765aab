/*
 * Edits one settings record that has a title and a content field. onCreate reads the record id
 * from the "id" argument. onViewCreated passes that id through PositiveIntegerPredicate.POSITIVE;
 * if the filter keeps it, the stored record is loaded on an IO thread and fills both fields, and
 * otherwise a new empty record stays. Saving requires both fields to be non-empty, copies them
 * into the record and writes it through SettingsSaveTask on an IO thread. On success, returnResult
 * posts the record id under "ua_result" and goes back. Both Rx chains are given the view lifecycle
 * owner through AppUtils.awaitResult.
 */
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
import app.script.LogErrorConsumer;
import app.util.AppUtils;

import autodispose2.MaybeSubscribeProxy;
import autodispose2.SingleSubscribeProxy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import timber.log.Timber;

// user agent edit page
public class SettingsEditFragment extends TopBarFragment {

    /**
     * Default for the "id" argument, used when no id is passed.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Record id from the arguments. Values above 0 pick the edit title in the top bar, and 0 or
     * less pick the add title.
     */
    public int id = 0;
    public HistoryRepository dataManager;
    public InputHolder binding;
    /**
     * Record being edited. onViewCreated sets a fresh SettingsData, and the load replaces it when
     * a stored record is found.
     */
    public SettingsData entry;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.v, parent, false);
        // missingId tracks which required view lookup failed, so the exception can name its
        // resource.
        int missingId = R.id.b1;
        final EditText sourceText = view.findViewById(R.id.b1);
        if (sourceText != null) {
            final EditText targetText = view.findViewById(R.id.b2);
            if (targetText != null) {
                // The inflated root is cast to LinearLayout, so R.layout.v must have a
                // LinearLayout root.
                final LinearLayout root = (LinearLayout) view;
                binding = new InputHolder(root, sourceText, targetText);
                return root;
            }
            missingId = R.id.b2;
        }
        // Reached only when b1 or b2 is missing, and the message names the first missing one.
        throw new NullPointerException("Missing required view with ID: "
                .concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dataManager = PageHtml.getBookmarkStore();
        // A fresh entry is set before the load, so a save still has a record when nothing is
        // loaded.
        entry = new SettingsData();
        final Integer itemId = id;
        Objects.requireNonNull(itemId, "item is null");
        ((MaybeSubscribeProxy) Maybe.just(itemId).filter(PositiveIntegerPredicate.POSITIVE)
                .map(value -> dataManager.getSettingsRepository().getById((Integer) value))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AppUtils.awaitResult(getViewLifecycleOwner())))
                .subscribe(v -> {
                    // Runs on the main thread and replaces entry with the loaded record, so a
                    // later save carries that record's id and takes the update path.
                    entry = (SettingsData) v;
                    binding.sourceText.setText(entry.title);
                    binding.targetText.setText(entry.content);
                }, LogErrorConsumer.INSTANCE);
    }

    @Override
    public void configureTopBar(TopNaviBarLayout mTopNaviBar) {
        // The title resource depends on whether an existing id is being edited.
        ToolbarHelper.setupToolbarRes(mTopNaviBar, id > 0 ?
                R.string.x : R.string.a7);
        mTopNaviBar.addNaviItem(new TopNaviBarLayout.NaviItem(1, 1,
                        null, getString(R.string.ai)),
                v -> saveSettings());
    }

    public void saveSettings() {
        // An empty title shows one toast and stops; the content is checked only after the title
        // passes.
        if (binding.sourceText.getText().length() <= 0) {
            final Context context = requireContext();
            AppUtils.showToast(context, R.string.ox);
            return;
        }
        if (binding.targetText.getText().length() <= 0) {
            final Context context = requireContext();
            AppUtils.showToast(context, R.string.qw);
            return;
        }
        // Both fields are copied into entry before the background save reads it.
        entry.setTitle(binding.sourceText.getText().toString());
        entry.setContent(binding.targetText.getText().toString());
        ((SingleSubscribeProxy) Single.fromCallable(new SettingsSaveTask(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AppUtils.awaitResult(getViewLifecycleOwner())))
                .subscribe(new ResultConsumer(this), LogErrorConsumer.INSTANCE);
    }

    public void returnResult() {
        // entry.id is now either the id of the updated record or the id that SettingsSaveTask set
        // from the insert.
        Timber.d("set result: %d", entry.id);
        final Bundle bundle = new Bundle();
        bundle.putInt("ua_result", entry.id);
        // The bundle goes to the listener registered for "ua_result" on the parent fragment
        // manager, and then a back press is dispatched to the activity.
        getParentFragmentManager().setFragmentResult("ua_result", bundle);
        requireActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments, id stays 0.
        if (getArguments() == null) return;
        id = getArguments().getInt("id", DEFAULT_VALUE);
    }

    @Override
    public void onDestroyView() {
        // binding is cleared here, so callbacks that run after the view is destroyed must not
        // touch it.
        binding = null;
        super.onDestroyView();
    }
}
