/*
 * Supplies the sticky header decoration with section info for each list position by looking the
 * position up in a shared IndexedTitles registry.
 */
package app.bookmarks.ui;

import app.format.IndexedTitles;
import list.widget.SectionInfo;
import l.c.e.k.decoration.StickyHeaderDecoration;

public class ItemStateProvider implements StickyHeaderDecoration.HeaderProvider {
    public final IndexedTitles itemStates;

    public ItemStateProvider(OfflinePagesFragment fragment, IndexedTitles itemStates) {
        this.itemStates = itemStates;
    }

    @Override
    public final SectionInfo getHeaderInfo(int position) {
        return itemStates.getSectionAt(position);
    }
}
