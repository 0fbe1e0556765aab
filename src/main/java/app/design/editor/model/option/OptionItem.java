package app.design.editor.model.option;

import android.graphics.drawable.Drawable;

/**
 * One cell of a design panel's option list. The type is the panel's own number for the option,
 * which its onOptionClicked switches on.
 */
public abstract class OptionItem {
    public final int type;
    public final Drawable icon;
    public final String title;

    public OptionItem(int type, Drawable icon, String title) {
        this.type = type;
        this.icon = icon;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    /** The second line of the cell. */
    public abstract String getSummary();
}
