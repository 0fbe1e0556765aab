package list.widget;

/**
 * Specifies the parameters for a list item.
 */
public class ItemSpec {

    /**
     * Copies of the ViewIds values so bindItem code can find views in the default built layouts.
     */
    public static final int TITLE_ID = ViewIds.titleId;
    public static final int DESCRIPTION_ID = ViewIds.descriptionId;
    public static final int ICON_ID = ViewIds.iconId;
    public static final int CONTENT_ID = ViewIds.contentId;


    /** Style of the default view that is built in code when no layout resource is given. */
    public final int width;
    /** Layout resource to inflate, or 0 to build a default view in code. */
    public final int height;


    /**
     * Use one of the static factory methods to create instances.
     *
     * @param width The style of the default view
     * @param height The layout resource, or 0
     */
    public ItemSpec(int width, int height) {
        this.width = width;
        this.height = height;
    }


    public static ItemSpec matchParent() {
        // -1 matches none of the styles -2 to -5, so a single centered TextView with TITLE_ID is
        // built.
        return new ItemSpec(-1, 0);
    }


    public static ItemSpec fixedHeight(int height) {
        // A height of 0 means no layout, which falls back to building the default single TextView.
        return new ItemSpec(0, height);
    }

    public static ItemSpec of(int layoutId) {
        return fixedHeight(layoutId);
    }
}
