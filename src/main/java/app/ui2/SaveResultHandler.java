/*
 * Main-thread consumer of the item save result. A negative value shows an error dialog. Otherwise
 * it sets DefaultFlags flag 1, publishes currentItem as savedItem and sets page to 0.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Consumer;

import android.content.Context;

import app.config.HistoryItem;
import app.settings.store.DefaultFlags;
import app.util.AppUtils;
import pridelin.blink.R;

public class SaveResultHandler
    implements Consumer
{

  public final ItemEditFragment fragment;

  public SaveResultHandler(final ItemEditFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void accept(Object o) {
    ItemEditFragment fragment = this.fragment;
    Integer result = (Integer) o;
    if (result.intValue() < 0) {
      Context context = fragment.requireContext();
      AppUtils.showDialogOnUiThread(context,
          context.getString(R.string.pw),
          null, null);
    } else {
      DefaultFlags.getInstance().setFlag(1, true);
      // Unlike submitSelection, this publishes the item whatever the fragment's saved flag holds.
      EditItemViewModel vm = fragment.viewModel;
      HistoryItem entry = fragment.currentItem;
      if (entry != null) {
        vm.savedItem.setValue(entry);
      }
      vm.page.setValue(0);
    }
  }
}
