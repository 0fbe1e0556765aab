package app.download3;

import android.view.View;
import android.widget.EditText;

class FocusSelectAllListener implements View.OnFocusChangeListener {

  private final EditText editText;

  FocusSelectAllListener(EditText editText) {
    this.editText = editText;
  }

  @Override
  public final void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      String text = editText.getText().toString();
      int dotIndex = text.lastIndexOf(".");
      // The extension counts as short when it is under seven characters including the dot. So
      // "video.mp4" selects "video", while text with no dot or a longer tail is selected whole.
      if (dotIndex != -1 && text.length() - dotIndex < 7) {
        // select only the base name when the text ends in a short extension
        editText.setSelection(0, dotIndex);
      } else {
        editText.selectAll();
      }
    }
  }
}
