package list.widget;

/**
 * Provides the information for a section such as header title, and section size.
 */
public class SectionInfo {

    public int sectionId, size;
    public String title;

    /** The position of the item within the section, 0 for the first item. */
    public int itemPosition;


    /**
     * Size comes before the position within the section, both ints, so swapping them still
     * compiles.
     */
    public SectionInfo(int sectionId, String title, int size, int pos) {
        this.sectionId = sectionId;
        this.title = title;
        this.size = size;
        this.itemPosition = pos;
    }


    /**
     * Get whether the item that this information represents is the first item in
     * the section. Convenience method.
     *
     * @return True if the item at this relative section position is the first,
     *          false otherwise
     */
    public boolean isFirstItem() {
        return itemPosition == 0;
    }


    /**
     * Return a string representation of this object, suitable for debugging.
     *
     * @return A string containing information for this instance
     */
    @Override
    public String toString() {
        // Debug text only; a null title prints as null inside the quotes.
        return "SectionInfo{" +
                "id=" + sectionId +
                ", title='" + title + '\'' +
                ", itemPosition=" + itemPosition +
                ", size=" + size +
                '}';
    }
}
