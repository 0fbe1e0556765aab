package app.ui2;

import android.content.Context;

import app.config.HistoryItem;
import app.settings.store.DefaultFlags;
import pridelin.blink.R;

/**
 * A negative save result shows an error message. Otherwise flag 1 is set, the item is reported and
 * the page is reset to 0, as in submitSelection.
 */
public class SaveResultHandler
    implements f.a.a.e.c_2
{

  public final ItemEditFragment fragment;

  public SaveResultHandler(final ItemEditFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void a(Object o) {
    ItemEditFragment fragment = this.fragment;
    Integer result = (Integer) o;
    if (result.intValue() < 0) {
      Context context = fragment.O0();
      e.a.d.a.a.A(context,
          R.string.pw,
          context, null, null);
    } else {
      DefaultFlags.getInstance().setFlag(1, true);
      EditItemViewModel vm = fragment.viewModel;
      HistoryItem entry = fragment.currentItem;
      if (entry != null) {
        vm.savedItem.k(entry);
      }
      vm.page.k(0);
    }
  }
}
