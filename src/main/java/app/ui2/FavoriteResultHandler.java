package app.ui2;

import android.content.Context;
import android.os.Bundle;

import pridelin.blink.R;

/**
 * A negative save result shows an error message. Otherwise the id is sent back as the fav_result
 * fragment result.
 */
public class FavoriteResultHandler
    implements f.a.a.e.c_2
{

  public final ResultFragment fragment;

  public FavoriteResultHandler(final ResultFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void a(Object o) {
    ResultFragment fragment = this.fragment;
    Integer result = (Integer) o;
    if (result.intValue() < 0) {
      Context context = fragment.O0();
      e.a.d.a.a.A(context,
          R.string.pw,
          context, null, null);
    } else {
      Bundle args = new Bundle();
      // The int id is widened to long under the result_id key.
      args.putLong("result_id", result.intValue());
      fragment.N0()
          .t()
          .e0("fav_result", args);
      fragment.Y0(false, false, false);
    }
  }
}
