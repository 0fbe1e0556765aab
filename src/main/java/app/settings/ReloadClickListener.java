package app.settings;

import android.view.View;

/**
 * Dismisses the owning WebPageDialog when the view it is attached to is clicked.
 */
public class ReloadClickListener implements View.OnClickListener {
  public final WebPageDialog owner;

  public ReloadClickListener(WebPageDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    owner.dismissDialog();
  }

}
