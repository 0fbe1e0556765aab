package app.design.editor.model.option;

import android.graphics.drawable.Drawable;

/** A cell that flips checked on each tap and shows the on or off text for its state. */
public class SwitchOption extends OptionItem {
    public final String subtitle;
    public final String onText;
    public final String offText;
    public boolean checked;

    public SwitchOption(int type, Drawable icon, String title, String subtitle, String onText, String offText, boolean checked) {
        super(type, icon, title);
        this.subtitle = subtitle;
        this.onText = onText;
        this.offText = offText;
        this.checked = checked;
    }

    @Override
    public String getSummary() {
        return checked ? onText : offText;
    }
}
