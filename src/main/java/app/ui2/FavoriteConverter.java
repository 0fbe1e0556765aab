/*
 * Rx mapping step that passes a HistoryItem to the ResultFragment repository's saveFavorite and
 * emits that call's result.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Function;

import app.config.HistoryItem;

public class FavoriteConverter
    implements Function
{

  public final ResultFragment fragment;

  public FavoriteConverter(final ResultFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final Object apply(Object o) {
    HistoryItem item = (HistoryItem) o;
    return fragment.repository.saveFavorite(item);
  }

}
