package app.dialog;

import android.content.Context;
import android.widget.EditText;

/**
 * The single-line input field of the app's forms (the bookmark editor's title and URL); the form
 * styles it after creating it.
 */
public class EditTextField extends EditText {
    public EditTextField(Context context) {
        super(context);
    }
}
