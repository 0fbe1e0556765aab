/*
 * Dialog that adds or edits one favorite, with a title field, a URL field and an icon.
 * onViewCreated starts from a blank HistoryItem. It loads the favorite when the arguments carry an
 * id of 0 or more, and otherwise looks one up by a non-empty url argument; a consumer binds the
 * result into item and the fields. Saving checks the fields, writes them into item and runs it
 * through FavoriteConverter on an io thread. Icon changes (a double tap picks an image, a long
 * press deletes the stored icon) set resultChanged, which onCloseClick reports as the fragment
 * result "fav_result".
 */
package app.ui2;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.animation.PathInterpolatorCompat;

import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import timber.log.Timber;

import app.config.HistoryItem;
import app.history.HistoryRepository;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.design.info.FavoritesDesignInfo;
import app.ui.ResponsiveDialogFragment;
import app.util2.LocaleIconUtils;
import pridelin.blink.R;
import app.url.UrlUtils;
import app.intent.contract.PickImageContract;
import app.ui.util.UiUtils;
import app.folder.model.ErrorConsumer;

public class ResultFragment extends ResponsiveDialogFragment {

    public HistoryRepository repository;
    public HistoryItem item;

    public EditText titleEdit, urlEdit;
    public ImageView iconView;
    public FavoritesDesignInfo settings;
    public String cacheDir;

    /**
     * uptimeMillis values of the last accepted save click and the last single icon tap; both start
     * at 0.
     */
    public long lastClickTime;
    public long lastIconClickTime;
    /**
     * Set by icon saves and deletes; only onCloseClick reads it, to decide whether to send a
     * result.
     */
    public boolean resultChanged;

    /**
     * Registered in a field initializer, so the launcher exists before the fragment is created, as
     * the Activity Result API requires. A null Uri is ignored. Otherwise ImageSaveFunction saves
     * the image on an io thread and ResultIconConsumer reloads the icon on the main thread, with
     * the work disposed along the fragment lifecycle.
     */
    public final ActivityResultLauncher<Void> pickImageLauncher = registerForActivityResult(new PickImageContract(), result -> {
        Uri u = (Uri) result;
        if (u != null) {
            ((SingleSubscribeProxy) Single.just(u)
                    .map(new ImageSaveFunction(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))))
                    .subscribe(new ResultIconConsumer(this), ErrorConsumer.INSTANCE);
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = PageHtml.getSettings().getFavoritesDesign();
        cacheDir = LocaleIconUtils.getIconPath(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.k, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        v.findViewById(R.id.eu).setOnClickListener(v2 -> onSaveClick());
        v.findViewById(R.id.eo).setOnClickListener(v2 -> onCloseClick());

        titleEdit = v.findViewById(R.id.b1);
        urlEdit = v.findViewById(R.id.b3);

        iconView = v.findViewById(R.id.c9);
        iconView.setOnLongClickListener(v2 -> onFavoriteLongClick());
        iconView.setOnClickListener(v2 -> onIconClick());
        if (settings.isIconDisabled()) {
            iconView.setVisibility(View.GONE);
        }

        repository = PageHtml.getBookmarkStore();
        // A blank item lets save and close work before or without a load; a successful load
        // replaces it.
        item = new HistoryItem(null, null);

        Bundle args = getArguments();
        // A missing bundle or id reads as -1 and falls through to the url lookup.
        int id = args != null ? args.getInt("id", -1) : -1;
        if (id >= 0) {
            // Edit an existing item
            ((SingleSubscribeProxy) Single.fromCallable(new LoadItemCallable(this, id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))))
                    .subscribe(new ItemBindConsumer(this), ErrorConsumer.INSTANCE);
        } else {
            String url = args != null ? args.getString("url", null) : null;
            if (url == null || url.isEmpty()) {
                // Nothing to look up
                return;
            }
            // Look up the item by url
            ((SingleSubscribeProxy) Single.just(url)
                    .map(new SearchFunction(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))))
                    .subscribe(new ResultBindConsumer(this), ErrorConsumer.INSTANCE);
        }
    }

    /**
     * Deletes the stored icon for the item's host. Only on success does it mark the result
     * changed, bounce the icon, reload it and raise flag 1.
     */
    public boolean onFavoriteLongClick() {
        String url = UrlUtils.getHost(item.getUrl());
        boolean success = LocaleIconUtils.deleteIconFile(cacheDir, url);
        Timber.d("delete fav icon: %s, %s", success, url);
        if (success) {
            resultChanged = true;

            // Bounce the icon to show it was removed
            float h = iconView.getHeight();
            // translationY goes 0, then −h/2, then 0 over 280 ms: a hop of half the icon height.
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(iconView, "translationY", 0F, -0.5F * h, 0F)
                    .setDuration(280);
            animator.setInterpolator(PathInterpolatorCompat.create(0.2F, 0.2F, 0.8F, 0.8F));
            animator.start();
            loadIcon(url);
            DefaultFlags.getInstance().setFlag(1, true);
        }
        // Returning true consumes the long press, so onIconClick does not also run.
        return true;
    }

    public void onCloseClick() {
        if (resultChanged) {
            // Report the change to the caller
            Bundle b = new Bundle();
            b.putLong("result_id", item.id);
            // Sent through the activity's fragment manager under "fav_result", so a listener
            // registered there for that key receives result_id.
            requireActivity().getSupportFragmentManager().setFragmentResult("fav_result", b);
        }
        dismiss();
    }

    /**
     * Clicks less than 300 ms after the last accepted one are dropped without moving
     * lastClickTime. An empty title, or a URL that normalizes to empty, shakes its field and saves
     * nothing.
     */
    public void onSaveClick() {
        // Click throttling
        long delta = SystemClock.uptimeMillis() - lastClickTime;
        if (delta < 300) return;
        lastClickTime = SystemClock.uptimeMillis();

        String title = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            // Empty title
            UiUtils.shakeView(titleEdit);
        } else {
            String url = UrlUtils.normalizeUrl(urlEdit.getText().toString(), PageHtml.getSettings().getUrlOptions());
            if (TextUtils.isEmpty(url)) {
                // Empty url
                UiUtils.shakeView(urlEdit);
            } else {
                // Valid input
                item.title = title;
                item.url = url;

                ((SingleSubscribeProxy) Single
                        .just(item)
                        .map(new FavoriteConverter(this))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))))
                        .subscribe(new FavoriteResultHandler(this), ErrorConsumer.INSTANCE);
            }
        }
    }

    /**
     * Two taps within 300 ms open the image picker; a missing picker app is only logged. After a
     * double tap the time resets to 0, so a third tap starts a new pair instead of launching
     * again.
     */
    public void onIconClick() {
        long time;
        // A double tap picks a custom icon
        if (SystemClock.uptimeMillis() - lastIconClickTime <= 300) {
            try {
                pickImageLauncher.launch(null, null);
            } catch (ActivityNotFoundException e) {
                Timber.e(e);
            }
            time = 0;
        } else {
            time = SystemClock.uptimeMillis();
        }
        lastIconClickTime = time;
    }

    /**
     * Loads the icon for a host into iconView on an io thread unless icons are disabled, and falls
     * back to the add icon when none loads. The corner radius is the settings radius as a percent
     * of half the 32 dp size: with size 84 px and radius 50, 50 / 100 × 84 / 2 = 21 px.
     */
    public final void loadIcon(String url) {
        if (settings.isIconDisabled()) {
            return;
        }

        Single.just(url)
                .map(value -> {
                    String u = value;
                    Drawable d;
                    int size = UiUtils.dpToPx(requireContext(), 32);
                    int radius = (int) (settings.getRadius() / 100.0F * size / 2f);
                    d = LocaleIconUtils.loadIconDrawable(cacheDir, u, size, size, radius);
                    if (d == null) {
                        // Fall back to the default icon
                        d = LocaleIconUtils.makeAddIconDrawable(requireContext(), radius);
                    }
                    return d;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle())))
                .subscribe(value -> iconView.setImageDrawable(value), ErrorConsumer.INSTANCE);
    }

}
