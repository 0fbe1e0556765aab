/*
 * Keeps a clear icon in the left compound drawable slot of an EditText while it has text, working
 * with the left-side touch listener that clears the text.
 */
package app.ui.util;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class LeftClearIconWatcher implements TextWatcher {
    public final EditText editText;
    public final Drawable clearDrawable;

    public LeftClearIconWatcher(EditText editText, Drawable clearDrawable) {
        this.editText = editText;
        this.clearDrawable = clearDrawable;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Shows the clear icon on the left while there is text, hides it otherwise.
    @Override
    public void afterTextChanged(Editable editable) {
        EditText editText = this.editText;
        Drawable drawable = this.clearDrawable;

        Drawable[] drawables = editText.getCompoundDrawables();
        Drawable removeDrawable = null;
        boolean visible = editable.length() > 0;

        // Skips the update when the slot already matches: text present with a drawable there, or
        // empty with none there, so setCompoundDrawables is not called on every keystroke.
        if ((drawables[0] == null) != visible) {
            return;
        }
        if (visible) {
            removeDrawable = drawable;
        }
        // Top, right and bottom drawables pass through unchanged; setCompoundDrawables draws with
        // each drawable's own bounds, so the icon's bounds must be set beforehand.
        editText.setCompoundDrawables(removeDrawable, drawables[1], drawables[2], drawables[3]);
    }
}
