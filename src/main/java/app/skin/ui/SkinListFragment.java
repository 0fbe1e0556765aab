/*
 * Lists installed skins and lets the user select, import or delete one. onViewCreated builds the
 * list from the folders under files/skins and puts an entry with an empty name first to stand for
 * no skin. A tap calls setCurrentSkin, which saves the name in settings, repoints the shared
 * SkinImageLoader and offers a restart. The toolbar's plus item opens a document picker for a zip.
 * SkinUnzipTask then extracts it on an io thread, and SkinLoadConsumer adds the result to the list
 * on the main thread. A long press deletes a skin folder and falls back to no skin if that folder
 * was active.
 */
package app.skin.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.net.PageHtml;
import app.settings.store.SettingsAccessor;
import app.storage.folders.DirectoryFolderSource;
import app.storage.folders.FolderEntry;
import app.storage.folders.ForwardingFolderSource;
import app.util2.BrowserUtils;
import app.util2.ToolbarHelper;
import app.util.AppUtils;

import autodispose2.SingleSubscribeProxy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.support.widget.TopNaviBarLayout;

import timber.log.Timber;

import app.dialog.DialogBuilder;
import app.nav.fragment.RecyclerFragment;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import app.intent.contract.OpenDocumentContract;

public class SkinListFragment extends RecyclerFragment {
  public BaseRecyclerAdapter<FolderEntry> adapter;
  public ForwardingFolderSource repository;
  public SettingsAccessor prefs;
  public String skinDir;
  /**
   * Registered as a field initializer because the Activity Result API requires registration before
   * the fragment is started. A null uri means the picker was dismissed.
   */
  public final ActivityResultLauncher<String[]> skinPicker = this.registerForActivityResult(new OpenDocumentContract(), new ActivityResultCallback() {
    @Override
    public final void onActivityResult(final Object result) {
      final Uri uri = (Uri)result;
      if (uri != null) {
        final SkinUnzipTask task = new SkinUnzipTask(SkinListFragment.this, uri);
        ((SingleSubscribeProxy)Single.fromCallable(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AppUtils.awaitResult(SkinListFragment.this.getViewLifecycleOwner())))
            .subscribe(new SkinLoadConsumer(SkinListFragment.this), ErrorLogger.INSTANCE);
      }
    }
  });
  /**
   * Name of the selected skin; the empty string means no skin, and it stays null until
   * onViewCreated reads the saved value.
   */
  public String currentSkin;
  
  public SkinListFragment() {
    this.currentSkin = null;
  }
  
  @Override
  @SuppressLint({ "WrongConstant" })
  public void onViewCreated(final View view, final Bundle bundle) {
    this.prefs = PageHtml.getSettings();
    this.skinDir = BrowserUtils.getFilesSubdir(this.requireContext(), "skins");
    this.repository = new ForwardingFolderSource(new DirectoryFolderSource(this.skinDir));
    this.currentSkin = this.prefs.getSkin();
    final ArrayList list = new ArrayList();
    this.adapter = new SkinAdapter(ItemSpec.fixedHeight(pridelin.blink.R.layout.ab), list);
    this.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext(), 1, false));
    this.recyclerView.setItemAnimator(new DefaultItemAnimator());
    this.recyclerView.setAdapter(this.adapter);
    this.adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public final void onItemClick(final View itemView, final int n) {
        SkinListFragment.this.onSkinClicked(n);
      }
    };
    this.adapter.longClickListener = new SkinDeleteListener();
    // The folder listing is read synchronously on the main thread from the wrapped
    // DirectoryFolderSource.
    final List<FolderEntry> listFolders = this.repository.delegate.listFolders();
    // first entry stands for "no skin" and carries an empty name
    listFolders.add(0, new FolderEntry("", this.getString(pridelin.blink.R.string.dm), 0L));
    this.adapter.items.clear();
    this.adapter.items.addAll(listFolders);
    this.adapter.notifyDataSetChanged();
  }
  
  @Override
  public void configureTopBar(final TopNaviBarLayout topNaviBarLayout) {
    ToolbarHelper.setupToolbar(topNaviBarLayout, "Skins");
    topNaviBarLayout.addNaviItem(new TopNaviBarLayout.NaviItem(1, 1, ContextCompat.getDrawable(this.requireContext(), pridelin.blink.R.drawable.svg_plus), "Load skin"), new View.OnClickListener() {
      @Override
      public final void onClick(final View view) {
        SkinListFragment.this.pickSkinFile();
      }
    });
  }
  
  /**
   * Linear scan by name; returns -1 for a name not in the list and for a null argument, and
   * returns 0 for the empty name of the no-skin row.
   */
  public final int indexOfSkin(final String anotherString) {
    for (int n = this.adapter.getItemCount(), i = 0; i < n; ++i) {
      final String name = this.adapter.getItem(i).name;
      if (name != null && name.equals(anotherString)) {
        return i;
      }
    }
    return -1;
  }
  
  public void onSkinClicked(final int n) {
    Timber.d("item click: %d", new Object[] { n });
    final int indexOfSkin = this.indexOfSkin(this.currentSkin);
    // Tapping the already selected row returns early, so no settings write and no restart dialog
    // happen.
    if (indexOfSkin == n) {
      return;
    }
    // currentSkin must change before the rows are refreshed, because bindItem compares each row
    // against it to set the checked state.
    this.setCurrentSkin(this.adapter.getItem(n).name);
    // The old index is -1 when the saved skin is not listed, and then only the tapped row is
    // redrawn.
    if (indexOfSkin >= 0) {
      this.adapter.notifyItemChanged(indexOfSkin);
    }
    this.adapter.notifyItemRangeChanged(n, 1, null);
  }
  
  /**
   * Persists the name first, so a restart from the dialog starts with this skin. Cancel only
   * closes the dialog.
   */
  public final void setCurrentSkin(final String currentSkin) {
    this.currentSkin = currentSkin;
    this.prefs.setSkin(this.currentSkin);
    SkinImageLoader.getInstance().setSkin(this.requireContext(), this.currentSkin);
    final DialogBuilder builder = DialogBuilder.create(this.requireContext());
    builder.params.title = "Skin changed";
    builder.setMessage(pridelin.blink.R.string.kz);
    builder.setPositiveButton(pridelin.blink.R.string.d5, new DialogBuilder.ResultCallback() {
      @Override
      public final void onResult(final View view, final DialogBuilder.Result dialog) {
        SkinListFragment.this.openSkinDirectory();
      }
    });
    builder.setNegativeButtonListener(android.R.string.cancel, null);
    builder.show();
  }
  
  public void pickSkinFile() {
    this.skinPicker.launch(new String[] { "application/zip" });
  }
  
  /**
   * Restarts the app through AppUtils.restartApp; it runs from the positive button of the
   * skin-changed dialog.
   */
  public void openSkinDirectory() {
    AppUtils.restartApp(this.requireContext());
  }
  
  public class SkinAdapter extends BaseRecyclerAdapter<FolderEntry>
  {
    public SkinAdapter(final ItemSpec itemSpec, final List<FolderEntry> list) {
      super(itemSpec, list);
    }
    
    @Override
    public void bindItem(final BaseViewHolder baseViewHolder, final FolderEntry folderEntry, final int n) {
      // A row is checked only when its name equals currentSkin exactly, so the no-skin row is
      // checked while the name is the empty string.
      baseViewHolder.setChecked2(pridelin.blink.R.id.am, folderEntry.name != null && folderEntry.name.equals(SkinListFragment.this.currentSkin));
      baseViewHolder.setText2(pridelin.blink.R.id.am, folderEntry.path);
    }
  }
  
  public class SkinDeleteListener implements BaseRecyclerAdapter.OnItemLongClickListener
  {
    @Override
    public boolean onItemLongClick(final View view, final int n) {
      // Row 0 is the no-skin entry and cannot be deleted; returning false leaves the long press
      // unconsumed.
      if (n == 0) {
        return false;
      }
      final FolderEntry folderEntry = SkinListFragment.this.adapter.getItem(n);
      final DialogBuilder builder = DialogBuilder.create(SkinListFragment.this.requireContext());
      builder.setTitle(pridelin.blink.R.string.s);
      builder.params.message = SkinListFragment.this.getString(pridelin.blink.R.string.du, new Object[] { folderEntry.path });
      builder.setPositiveButton(android.R.string.ok, new DialogBuilder.ResultCallback() {
        @Override
        public final void onResult(final View clickedView, final DialogBuilder.Result dialog) {
          // The row is removed only when the folder deletion reports success.
          if (SkinListFragment.this.repository.delegate.deleteFolder(folderEntry.name)) {
            SkinListFragment.this.adapter.removeItem(n);
            final String currentSkin = SkinListFragment.this.currentSkin;
            // Deleting the active skin switches to the empty name, which raises the restart
            // dialog, and redraws row 0 so it shows as checked.
            if (currentSkin != null && currentSkin.equals(folderEntry.name)) {
              SkinListFragment.this.setCurrentSkin("");
              SkinListFragment.this.adapter.notifyItemChanged(0);
            }
          }
        }
      });
      builder.setNegativeButtonListener(android.R.string.cancel, null);
      builder.show();
      return true;
    }
  }
}
