/*
 * Edits one HistoryItem's title, URL and site icon inside a parent fragment, sharing
 * EditItemViewModel with that parent. The item arrives through viewModel.editedItem. onCreate must
 * have found a parent fragment, because onViewCreated uses viewModel without a null check. Icon
 * work runs on the io scheduler and returns to the main thread, with each subscription tied to the
 * fragment's lifecycle through AutoDispose; loadAvatar's result decides whether pickButton is
 * shown. Saving writes the typed fields into the same item object and stores it through the
 * repository. SaveResultHandler then publishes the item as savedItem and sets page to 0.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import timber.log.Timber;

import app.config.HistoryItem;
import app.design.info.FavoritesDesignInfo;
import app.history.HistoryRepository;
import app.intent.contract.PickImageContract;
import app.nav.fragment.DetachableFragment;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.ui.click.DebouncedClickListener;
import app.ui.util.UiUtils;
import app.url.UrlUtils;
import app.util2.LocaleIconUtils;
import pridelin.blink.R;

public class ItemEditFragment
    extends DetachableFragment
{

  /**
   * Set when an icon file change succeeds; submitSelection publishes currentItem as savedItem only
   * while this is true.
   */
  public boolean saved;
  public ImageView pickButton;
  public ImageView photoView;
  public HistoryRepository repository;
  public EditText nameInput;
  public EditText codeInput;
  public FavoritesDesignInfo settings;
  public HistoryItem currentItem;
  /**
   * Directory of cached site icons from LocaleIconUtils.getIconPath, read by PhotoImporter and
   * both icon loaders.
   */
  public String cacheDir;
  public EditItemViewModel viewModel;

  /**
   * Registered in a field initializer because registerForActivityResult has to be called before
   * the fragment is created.
   */
  public final ActivityResultLauncher<Void> pickImageLauncher =
      registerForActivityResult(new PickImageContract(),
          new ActivityResultCallback() {
            @Override public final void onActivityResult(Object o) {
              Uri uri = (Uri) o;
              // A null Uri means the picker returned nothing, so no work starts.
              if (uri != null) {
                // PhotoImporter copies and renames the image on the io thread; LoadResultHandler
                // then reloads the icon on the main thread if a host name came back.
                Single single = Single.just(uri)
                    .map(new PhotoImporter(ItemEditFragment.this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
                ((SingleSubscribeProxy) single.to(AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(ItemEditFragment.this.getLifecycle()))))
                    .subscribe(new LoadResultHandler(ItemEditFragment.this),
                    ErrorLogger.INSTANCE);
              }
            }

          });

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    return inflater.inflate(R.layout.t, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // The debounced SaveClickListener validates the typed title and URL, then saves them.
    view.findViewById(R.id.eu)
        .setOnClickListener(new SaveClickListener());
    view.findViewById(R.id.c0)
        .setOnClickListener(new View.OnClickListener()
        {
          @Override
          public final void onClick(View v)
          {
            submitSelection();
          }
        });
    // A click here runs onSaveClick and therefore saveItem, the same path as a long press on
    // photoView.
    pickButton = view.findViewById(R.id.c2);
    pickButton
        .setOnClickListener(new View.OnClickListener()
        {
          @Override
          public final void onClick(View v)
          {
            onSaveClick();
          }
        });
    nameInput = view.findViewById(R.id.b1);
    codeInput = view.findViewById(R.id.b3);
    photoView = view.findViewById(R.id.c9);
    photoView
        .setOnLongClickListener(new View.OnLongClickListener()
        {
          @Override
          public final boolean onLongClick(View v)
          {
            return onPhotoLongClick();
          }
        });
    photoView
        .setOnClickListener(new View.OnClickListener()
        {
          @Override
          public final void onClick(View v)
          {
            pickImage();
          }
        });
    // With icons off both image views are hidden, and the observer below also skips loadAvatar.
    if (settings.isIconDisabled()) {
      photoView.setVisibility(View.GONE);
      pickButton.setVisibility(View.GONE);
    }
    // Observed with the view lifecycle owner, so updates stop once the view is destroyed and never
    // reach stale views.
    viewModel.editedItem.observe(getViewLifecycleOwner(),
        new Observer()
        {
          @Override public final void onChanged(Object o) {
            currentItem = (HistoryItem) o;
            // A null item leaves the inputs unchanged.
            if (currentItem != null) {
              codeInput.setText(currentItem.getUrl());
              nameInput.setText(currentItem.getTitle());
              if (!settings.isIconDisabled()) {
                loadAvatar(UrlUtils.getHost(currentItem.getUrl()));
              }
            }
          }

        });
  }

  /**
   * Called from photoView clicks; pickButton is gone after loadAvatar found no drawable or after
   * saveItem succeeded.
   */
  public void pickImage()
  {
    // Picking is only offered while no custom icon is shown
    if (pickButton.getVisibility() == View.GONE
        && currentItem != null) {
      try {
        pickImageLauncher.launch(null, null);
      } catch (ActivityNotFoundException ex) {
        Timber.e(ex);
      }
    }
  }

  /**
   * Returning true consumes the long press, so no ordinary click follows it.
   */
  public boolean onPhotoLongClick()
  {
    saveItem();
    return true;
  }

  public void onSaveClick()
  {
    saveItem();
  }

  /**
   * Sets page to 0 even when no item is published.
   */
  public void submitSelection()
  {
    EditItemViewModel vm = viewModel;
    HistoryItem entry = saved ? currentItem : null;
    if (entry != null) {
      vm.savedItem.setValue(entry);
    }
    vm.page.setValue(0);
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The repository and design settings come from PageHtml's static accessors.
    repository = PageHtml.getBookmarkStore();
    settings = PageHtml.getSettings()
        .getDesignInfo();
    cacheDir = LocaleIconUtils.getIconPath(requireContext());

    // The view model is scoped to the parent fragment, so both fragments get the same instance;
    // with no parent, viewModel stays null.
    Fragment activity = getParentFragment();
    if (activity != null) {
      ViewModelProvider provider = new ViewModelProvider(activity);
      viewModel = provider.get(EditItemViewModel.class);
    }
  }

  public final void saveItem()
  {
    // Works on the shared item object and does nothing until the observer has delivered one.
    final HistoryItem toUpdate = currentItem;
    if (toUpdate == null) {
      return;
    }
    // Icon files are keyed by the URL's host, so items on the same host use the same icon file.
    String code = UrlUtils.getHost(toUpdate.getUrl());
    final boolean renamed =
        LocaleIconUtils.deleteIconFile(cacheDir, code);
    // On a false result nothing changes: saved and pickButton keep their current state.
    if (renamed) {
      saved = true;
      pickButton.setVisibility(View.GONE);
      loadAvatar(code);
      DefaultFlags.getInstance().setFlag(1, true);
    }
  }

  /**
   * Loads the icon for a host off the main thread and shows it in photoView. When loadIconDrawable
   * returns null, an add-icon drawable is shown and pickButton is hidden; otherwise pickButton is
   * shown.
   */
  public final void loadAvatar(String code)
  {
    Single single = Single.just(code)
        .map(new Function()
        {

          @Override
          public final Object apply(Object o)
          {
            String code2 = (String) o;
            // Uses a fixed 42 dp square rather than the sizes from the design settings.
            int diameter = UiUtils.dpToPx(requireContext(), 42);
            // For example, radius 50 on a 126 px square (42 dp at density 3) gives 50 / 100 * 126
            // / 2 = 31.5, truncated to 31.
            int radius = (int) (settings
                .getRadius() / 100f * diameter / 2);
            Drawable drawable =
                LocaleIconUtils.loadIconDrawable(cacheDir, code2, diameter, diameter, radius);
            boolean empty = drawable == null;
            if (empty) {
              // The add icon is given radius * 2; with radius 31 that is 62.
              drawable = LocaleIconUtils.makeAddIconDrawable(requireContext(), radius * 2);
            }
            // The flag travels with the drawable, so the main-thread consumer can set pickButton
            // without checking again.
            return new Pair<>(empty, drawable);
          }

        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    ((SingleSubscribeProxy) single.to(AutoDispose.autoDisposable(
        AndroidLifecycleScopeProvider.from(getLifecycle()))))
        .subscribe(new Consumer()
        {
          @Override
          public final void accept(Object o) {
            Pair result = (Pair) o;
            pickButton.setVisibility(
                result.first == Boolean.FALSE ? View.VISIBLE : View.GONE);
            photoView.setImageDrawable((Drawable) result.second);
          }

        }, ErrorLogger.INSTANCE);
  }

  /**
   * Validates the title and URL, shaking the input that fails, then writes both into currentItem
   * and saves it off the main thread.
   */
  public class SaveClickListener
      extends DebouncedClickListener
  {
    @Override
    public void onDebouncedClick(View v)
    {
      String title = nameInput.getText().toString();
      if (TextUtils.isEmpty(title)) {
        UiUtils.shakeView(nameInput);
        return;
      }
      // The URL is normalized with the default search setting, and an empty result counts as
      // invalid input.
      String url =
          UrlUtils.normalizeUrl(
              codeInput.getText()
                  .toString(),
              PageHtml.getSettings().getDefaultSearch()
          );
      if (TextUtils.isEmpty(url)) {
        UiUtils.shakeView(codeInput);
        return;
      }
      HistoryItem entry = currentItem;
      if (entry == null) {
        return;
      }
      // The item is changed in place before the save, so currentItem and every holder of it see
      // the new values even if the save fails.
      entry.title = title;
      entry.url = url;
      Single single = Single.just(entry)
          .map(new EntryConverter(ItemEditFragment.this))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
      ((SingleSubscribeProxy) single.to(AutoDispose.autoDisposable(
          AndroidLifecycleScopeProvider.from(ItemEditFragment.this.getLifecycle()))))
          .subscribe(
              new SaveResultHandler(ItemEditFragment.this),
              ErrorLogger.INSTANCE
          );
    }

  }

}
