/*
 * Main-thread consumer of PhotoImporter's result. When a host name is present, it sets
 * DefaultFlags flag 1 and reloads the fragment's icon for that name. An empty Optional is ignored.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Consumer;

import app.intent.contract.Optional;
import app.settings.store.DefaultFlags;

public class LoadResultHandler
    implements Consumer
{

  public final ItemEditFragment fragment;

  public LoadResultHandler(final ItemEditFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void accept(final Object o)
  {
    ItemEditFragment fragment = this.fragment;
    Optional result = (Optional) o;
    if (result.isPresent()) {
      DefaultFlags.getInstance().setFlag(1, true);
      fragment.loadAvatar((String) result.get());
    }
  }
}
