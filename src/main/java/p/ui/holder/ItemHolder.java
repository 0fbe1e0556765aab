/*
 * Bundles the views of a single row, namely a layout, a checkbox, two images, a progress bar and
 * two text views, so they can be reached without repeated lookups.
 */
package p.ui.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ItemHolder {
    
    public final RelativeLayout layout;
    public final CheckBox checkBox;
    public final ImageView icon;
    public final ImageView arrow;
    public final ProgressBar progress;
    public final TextView title;
    public final TextView subtitle;
    
    public ItemHolder(RelativeLayout layout,
                      CheckBox checkBox,
                      ImageView icon,
                      ImageView arrow,
                      ProgressBar progress,
                      RelativeLayout selectedHolder,
                      TextView title,
                      TextView subtitle) {
        // Each reference is stored exactly as given, with no null checks, and cannot be reassigned
        // afterwards.
        this.layout = layout;
        this.checkBox = checkBox;
        this.icon = icon;
        this.arrow = arrow;
        this.progress = progress;
        this.title = title;
        this.subtitle = subtitle;
    }
}
