/*
 * Clears an EditText when a finger lifts inside its right compound padding, where the right clear
 * icon sits.
 */
package app.ui.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearRightTouchListener implements View.OnTouchListener {
    public final EditText editText;

    public ClearRightTouchListener(EditText editText) {
        this.editText = editText;
    }

    // Clears the text when a touch ends on the right compound drawable.
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        EditText editText = this.editText;
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Uses view-local X: with width 500 and right padding 60, a lift at X 440 or more
            // clears.
            boolean touchShown = motionEvent.getX() < view.getWidth() - ((EditText) view).getCompoundPaddingRight();

            if (!touchShown) {
                editText.setText("");
            }
        }
        return false;
    }
}
