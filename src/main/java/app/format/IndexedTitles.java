package app.format;

import list.widget.SectionInfo;

/**
 * Section titles indexed by item position
 */
public class IndexedTitles {

    public interface DateLabelFormatter {

        String formatLabel(long timestamp, int historyId, boolean isFirst);
    }

    /**
     * Replaceable. The default ignores historyId and isFirst.
     */
    public DateLabelFormatter formatter = new DefaultDateLabelFormatter();
    
    // ids of the sections started items
    public int[] starts = new int[0];
    // section title
    public String[] titles = new String[0];

    /**
     * starts must stay ascending and as long as titles. totalSize is the exclusive end of the last
     * section.
     */
    public int totalSize = 0;

    public void removeSection(int position) {
        if (position < 0 || position >= totalSize || starts.length == 0) {
            // index error!
            return;
        }
        int count = starts.length;
        int indexOfRemoval = 0;
        // Adjust index of the following sections
        for (int i = 0; i < count; ++i) {
            // Same shift as SectionHeaderHelper.removeSection: starts {0,3,5} with position 3
            // gives section 1 and starts {0,3,4}.
            if (position >= starts[i]) {
                indexOfRemoval = i;
            } else {
                // Adjust the position of the items in the following section
                starts[i]--;
            }
        }
        // One item fewer in total
        totalSize--;

        // Will this be an empty section?  Next section start with the current one?
        // if not, keep this section.
        if (!(indexOfRemoval < starts.length - 1
                        ? starts[indexOfRemoval] == starts[indexOfRemoval + 1]
                        : starts[indexOfRemoval] >= totalSize)) {
            return;
        }

        // Both arrays are rebuilt one shorter, skipping the emptied section, so they stay aligned.
        int[] newStarts = new int[starts.length - 1];
        String[] newTitles = new String[titles.length - 1];
        int newIndex = 0;
        for (int i = 0; i < starts.length; i++) {
            if (i != indexOfRemoval) {
                newStarts[newIndex] = starts[i];
                newTitles[newIndex] = titles[i];
                newIndex++;
            }
        }
        starts = newStarts;
        titles = newTitles;
    }

    public SectionInfo getSectionAt(int position) {
        // get section index first
        // Find out in which section this item stays:
        // In each control if current item index is smaller than the next start index
        // then it is the earlier one
        int sectionIndex = -1;
        if (position >= 0 && position < totalSize && starts.length != 0) {
            int pos = 1;
            // Linear scan to the first start past position. Example: starts {0,3,5}, position 4
            // stops at pos 2, section 1.
            while (pos < starts.length ? starts[pos] <= position : false) {
                pos += 1;
            }
            if (pos >= starts.length) {
                pos = starts.length;
            }
            sectionIndex = pos - 1;
        }
        // An invalid position yields section -1, an empty title, size totalSize and the raw
        // position as offset.
        if (sectionIndex == -1) {
            // Invalid position, return empty section title
            return new SectionInfo(-1, "", totalSize, position);
        }

        // Return the current child's position in the section
        String title = (sectionIndex >= 0 && sectionIndex < titles.length)
                ? titles[sectionIndex] : null;
        int[] bounds = sectionIndex >= 0 && sectionIndex < starts.length
                ? new int[]{ starts[sectionIndex],
                sectionIndex >= starts.length - 1 ? totalSize : starts[sectionIndex + 1]}
                : new int[]{0, 0};
        // SectionInfo receives section size and offset in it. Starts {0,3,5}, totalSize 8,
        // position 4 gives size 2, offset 1.
        return new SectionInfo(sectionIndex, title, bounds[1] - bounds[0],
                position - bounds[0]);
    }
}
