/*
 * Handles a pick in the home page list: indexes 0 to 2 save one of three fixed about: pages right
 * away, while index 3 opens a dialog with a text field for a custom address. For a fixed pick it
 * copies the string-array entry at the same index into the setting row's description, asks the
 * presenter to redraw that row, and sets flag 128 in DefaultFlags.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import app.settings.store.DefaultFlags;
import app.ui.constants.Constants;
import app.dialog.DialogBuilder;
import app.util.AppUtils;
import settings.list.SettingItem;
import pridelin.blink.R;

public class HomePageItemListener implements AdapterView.OnItemClickListener {
  public final GeneralSettingsPresenter owner;
  public final SettingItem setting;
  public final int position;

  public HomePageItemListener(GeneralSettingsPresenter owner, SettingItem setting, int position) {
    this.owner = owner;
    this.setting = setting;
    this.position = position;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int which, long id) {
    final GeneralSettingsPresenter owner = this.owner;
    final SettingItem setting = this.setting;
    final int position = this.position;
    // Index 3 is the custom entry; every other index must be 0, 1 or 2, since values has three
    // entries and a larger index would throw.
    if (which == 3) {
      final DialogBuilder builder = DialogBuilder.create(owner.getContext());

      builder.setTitle(R.string.p0);
      final String customUrl;
      // The field is prefilled with the saved custom page only when home page type 3 is already
      // active, otherwise with Constants.baseUrl.
      if (owner.getSettings().getHomePageType() == 3) {
        customUrl = owner.getSettings().getCustomHomePage();
      } else {
        customUrl = Constants.baseUrl;
      }
      builder.addEditTextView(-1, customUrl, owner.getContext()
                                                  .getString(R.string.p0), 3);
      // The OK press is handled by LinkClickHandler, which is given the same presenter, row and
      // position.
      builder.setPositiveButton(android.R.string.ok, new LinkClickHandler(owner, setting, position));
      builder.setNegativeButtonListener(R.string.h9, null);
      builder.show();
    } else {
      final String[] values = new String[]{
          "about:home", "about:blank", "about:bookmarks"
      };
      owner.getSettings().setHomePage(values[which]);
      setting.description = AppUtils.getStringArrayItem(owner.getContext(), R.array.f, which);
      owner.notifyItemChanged(position);
      DefaultFlags.getInstance().setFlag(128, true);
    }
  }
}
