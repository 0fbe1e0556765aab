/*
 * Groups a layout with its source and target text fields so they can be passed around as one
 * object. All references are fixed when it is constructed.
 */
package p.ui.holder;

import android.widget.EditText;
import android.widget.LinearLayout;

public final class InputHolder {
    
    public final LinearLayout layout;
    public final EditText sourceText;
    public final EditText targetText;
    
    public InputHolder(final LinearLayout layout,
                       final EditText sourceText, final EditText targetText) {
        this.layout = layout;
        this.sourceText = sourceText;
        this.targetText = targetText;
    }
}
