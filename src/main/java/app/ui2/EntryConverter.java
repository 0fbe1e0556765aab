package app.ui2;

import app.config.HistoryItem;

/**
 * Saves the item through the fragment's repository; the result goes to SaveResultHandler.
 */
public class EntryConverter
    implements f.a.a.e.d_2
{

  public final ItemEditFragment fragment;

  public EntryConverter(final ItemEditFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final Object apply(Object o) {
    HistoryItem item = (HistoryItem) o;
    return fragment.repository.save(item);
  }

}
