package app.design.editor.model.option;

import android.graphics.drawable.Drawable;

/** A cell that only reports the tap; the panel may change its subtitle afterwards. */
public class ButtonOption extends OptionItem {
    public String subtitle;

    public ButtonOption(int type, Drawable icon, String title, String subtitle) {
        super(type, icon, title);
        this.subtitle = subtitle;
    }

    @Override
    public String getSummary() {
        return subtitle;
    }
}
