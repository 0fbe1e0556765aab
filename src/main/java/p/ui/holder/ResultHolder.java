/*
 * Groups a layout, an input field, three image buttons and a result text view so they can be
 * handled as one object. Every reference is final and is stored as passed, without null checks.
 */
package p.ui.holder;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ResultHolder {
    
    public final LinearLayout layout;
    public final EditText input;
    public final ImageView clearButton;
    public final ImageView speakButton;
    public final ImageView copyButton;
    public final TextView resultText;
    
    public ResultHolder(final LinearLayout layout,
                        final EditText input,
                        final ImageView clearButton, final ImageView speakButton, final ImageView copyButton,
                        final TextView resultText) {
        this.layout = layout;
        this.input = input;
        this.clearButton = clearButton;
        this.speakButton = speakButton;
        this.copyButton = copyButton;
        this.resultText = resultText;
    }
}
