/*
 * Holds one menu entry's id, icon, title and state. The no-argument constructor makes a separator
 * with id -1 and no icon or title.
 */
package app.browser.menu;

import android.graphics.drawable.Drawable;

public class MenuItem {
    public final int id;
    public Drawable icon;

    public String title;
    public boolean enabled;
    public boolean highlighted;

    public MenuItem(int id, Drawable iconResId, String title, boolean enabled, boolean highlighted) {
        this.id = id;
        this.icon = iconResId;
        this.title = title;
        this.enabled = enabled;
        this.highlighted = highlighted;
    }

    public MenuItem() {
        this.id = -1;
    }
}
