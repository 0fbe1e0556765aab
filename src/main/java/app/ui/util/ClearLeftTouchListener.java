/*
 * Clears an EditText when a finger lifts inside its left compound padding, where the left clear
 * icon sits in right-to-left layouts.
 */
package app.ui.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearLeftTouchListener implements View.OnTouchListener {
    public final EditText editText;

    public ClearLeftTouchListener(EditText editText) {
        this.editText = editText;
    }

    // Clears the text when a touch ends on the left compound drawable.
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        EditText editText = this.editText;
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            float raw = motionEvent.getRawX();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            EditText et = (EditText) view;
            // Compares the screen X with the view's screen left plus its left compound padding:
            // with left 100 and padding 60, a lift at raw X 160 or less clears the text.
            boolean touchShown = raw > (left + et.getCompoundPaddingLeft());

            if (!touchShown) {
                editText.setText("");
            }
        }
        // Returning false passes the event on to the EditText, so focus and cursor handling still
        // happen.
        return false;
    }
}
