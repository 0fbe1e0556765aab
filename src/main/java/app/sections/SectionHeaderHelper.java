package app.sections;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for managing section headers in a list
 */
public class SectionHeaderHelper {
    
    // List of section start items
    public final List<Integer> startIndexList = new ArrayList<>();

    // List of section titles
    public final List<String> titleList = new ArrayList<>();

    // list content size
    public int totalSize;

    /**
     * Remove an item from the list, and its section if that becomes empty
     *
     * @param index item position in full list
     */
    public void removeSection(int index) {
        // Out-of-range positions, or no sections at all, leave every field unchanged.
        if (index < 0 || index >= totalSize || startIndexList.isEmpty()) {
            return;
        }
        int count = startIndexList.size();
        int sectionIndex = 0;
        // Adjust the following list's position
        for (int i = 0; i < count; ++i) {
            // The last start not past index wins, so sectionIndex ends on the item's section.
            // Every later start moves down by one: starts {0,3,5} with index 3 gives section 1 and
            // starts {0,3,4}.
            if (index >= startIndexList.get(i)) {
                sectionIndex = i;
            } else {
                // Adjust the following position
                startIndexList.set(i, startIndexList.get(i) - 1);
            }
        }
        totalSize--;
        // Only remove header if no more items in this section
        boolean isHeaderSection;
        // A section is empty when its start now equals the next start. The last section is empty
        // when its start reached the new totalSize. Example: starts {0,3,4}, remove 3 gives
        // {0,3,3}, so section 1 goes.
        if (sectionIndex < startIndexList.size() - 1) {
            isHeaderSection = startIndexList.get(sectionIndex).intValue() == startIndexList.get(sectionIndex + 1).intValue();
        } else {
            isHeaderSection = startIndexList.get(sectionIndex) >= totalSize;
        }
        if (isHeaderSection) {
            // Remove start index and title
            startIndexList.remove(sectionIndex);
            // Titles are removed at the same position, so both lists must keep equal length and
            // order.
            titleList.remove(sectionIndex);
        }
    }

    /**
     * Get title by position
     *
     * @param index position in titles list
     * @return the title of given position
     */
    public String getTitle(int index) {
        // An out-of-range position gives null, not an exception.
        if (index >= 0 && index < titleList.size()) {
            return titleList.get(index);
        }
        // Not found
        return null;
    }

    /**
     * Get section bounds by position
     *
     * @param index section position
     * @return array {start, end}
     */
    public int[] getSectionBounds(int index) {
        // An unknown section gives {0,0}. The end is exclusive: the next start, or totalSize for
        // the last section.
        if (index < 0 || index >= startIndexList.size()) {
            return new int[]{0, 0};
        }
        return new int[]{
                startIndexList.get(index),
                index >= startIndexList.size() - 1 ? totalSize : startIndexList.get(index + 1)
        };
    }

    /**
     * Find section position by item position
     *
     * @param index item position in full list
     * @return section position
     */
    public int findSectionIndex(int index) {
        if (index < 0 || index >= totalSize || startIndexList.isEmpty()) {
            return -1;
        }
        int count = startIndexList.size();
        int sectionIndex = 0;
        // With one section the loop never runs and section 0 is returned. If no later start
        // exceeds index, the item is in the last section. Example: starts {0,3,5}, index 4 gives
        // 1.
        for (int i = 1; i < count; ++i) {
            if (startIndexList.get(i) > index) {
                sectionIndex = i - 1;
                break;
            }
            sectionIndex = startIndexList.size() - 1;
        }
        return sectionIndex;
    }

    /**
     * Add a new item into list
     *
     * @param index item added position
     * @return true if the item is inserted into list
     */
    public boolean insertItem(int index) {
        // index equal to totalSize is allowed and appends. At least one section must exist.
        if (startIndexList.isEmpty() || index < 0 || index > totalSize) {
            return false;
        }
        totalSize++;
        // Adjust the following position
        int count = startIndexList.size();
        // totalSize is raised first so an append at the old end still passes findSectionIndex's
        // range check. Only sections after that one shift up by one.
        int sectionIndex = findSectionIndex(index);
        for (int i = sectionIndex + 1; i < count; ++i) {
            startIndexList.set(i, startIndexList.get(i) + 1);
        }
        return true;
    }

    /**
     * Check if the index is the section-start one
     *
     * @param index item index in full list
     * @return true if the index is a section start
     */
    public boolean isSectionStart(int index) {
        if (index < 0 || index >= totalSize) {
            return false;
        }
        startIndexList.size();
        int count = startIndexList.size();
        for (int i = 0; i < count; ++i) {
            int startIndex = startIndexList.get(i);
            // Starts are ascending, so the scan can stop once it passes index.
            if (index < startIndex) {
                break;
            }
            if (index == startIndex) return true;
        }
        return false;
    }

    /**
     * Opens a section at the given item position, after the sections there are.
     */
    public void addSection(int index, String title) {
        startIndexList.add(index);
        titleList.add(title);
    }

    @Override
    public String toString() {
        return "SectionHeaderHelper{" +
                "startIndexList=" + startIndexList +
                ", titleList=" + titleList +
                ", totalSize=" + totalSize +
                '}';
    }
}
