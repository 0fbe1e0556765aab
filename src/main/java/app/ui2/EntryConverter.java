/*
 * Rx mapping step that saves the given HistoryItem through the fragment's repository and emits
 * saveFavorite's result, which SaveResultHandler reads as an Integer.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Function;

import app.config.HistoryItem;

public class EntryConverter
    implements Function
{

  public final ItemEditFragment fragment;

  public EntryConverter(final ItemEditFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final Object apply(Object o) {
    HistoryItem item = (HistoryItem) o;
    return fragment.repository.saveFavorite(item);
  }

}
