package list.widget;

import androidx.core.view.ViewCompat;

/**
 * Constants used as ids on the views, and as well for lookups.
 */
public class ViewIds {

    /**
     * Set when the class loads, not compile-time constants, so they cannot be used as switch case
     * labels.
     */
    public static final int titleId;
    public static final int descriptionId;
    public static final int iconId;
    public static final int contentId;


    static {
        // Initialize all IDs.
        titleId = ViewCompat.generateViewId();
        descriptionId = ViewCompat.generateViewId();
        iconId = ViewCompat.generateViewId();
        contentId = ViewCompat.generateViewId();
    }
}
