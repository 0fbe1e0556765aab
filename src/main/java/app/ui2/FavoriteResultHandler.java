/*
 * Handles the save result for ResultFragment. A negative value shows an error dialog. Any other
 * value is sent as a fragment result, and then the fragment is dismissed.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Consumer;

import android.content.Context;
import android.os.Bundle;

import app.util.AppUtils;
import pridelin.blink.R;

public class FavoriteResultHandler
    implements Consumer
{

  public final ResultFragment fragment;

  public FavoriteResultHandler(final ResultFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void accept(Object o) {
    ResultFragment fragment = this.fragment;
    Integer result = (Integer) o;
    if (result.intValue() < 0) {
      Context context = fragment.requireContext();
      AppUtils.showDialogOnUiThread(context,
          context.getString(R.string.pw),
          null, null);
    } else {
      Bundle args = new Bundle();
      // The int result is widened to long under the key result_id and delivered to whichever
      // listener is registered for fav_result on the activity's fragment manager.
      args.putLong("result_id", result.intValue());
      fragment.requireActivity()
          .getSupportFragmentManager()
          .setFragmentResult("fav_result", args);
      fragment.dismiss();
    }
  }
}
