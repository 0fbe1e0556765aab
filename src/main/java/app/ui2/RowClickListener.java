/*
 * Forwards a row click to the adapter's listener with the holder's current position, skipping
 * negative positions such as a row being removed; the listener is cast to
 * ListFragment.ItemClickHandler.
 */
package app.ui2;

import android.view.View;

import list.widget.BaseViewHolder;

public class RowClickListener implements View.OnClickListener
{
  public final AvatarAdapter adapter;
  public final BaseViewHolder vh;

  public RowClickListener(AvatarAdapter a, BaseViewHolder v)
  {
    adapter = a;
    vh = v;
  }

  @Override
  public final void onClick(View v)
  {
    AvatarAdapter.ItemClickListener listener = adapter.listener;
    if (listener != null) {
      int pos = vh.getAdapterPosition();
      if (pos < 0) {
        return;
      }
      ((ListFragment.ItemClickHandler) listener).fragment.onItemClick(pos);
    }
  }
}
