package list.widget;

import c.e.j.w;

import java.util.concurrent.atomic.AtomicInteger;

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
        AtomicInteger idGenerator = w.a_4;
        titleId = w.c_2.a();
        descriptionId = w.c_2.a();
        iconId = w.c_2.a();
        contentId = w.c_2.a();
    }
}
