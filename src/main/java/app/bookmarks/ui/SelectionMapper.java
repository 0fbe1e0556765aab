/*
 * Maps a selection of positions to the HistoryItem objects at those positions and sets each one's
 * folder to the target folder. The emitted value is ignored, and the result comes from the
 * selection and list given at construction.
 */
package app.bookmarks.ui;

import app.config.HistoryItem;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class SelectionMapper implements Function {
    public final int[] selection;
    public final List items;
    public final String folder;

    public SelectionMapper(final ItemListViewModel viewModel, final int[] selection, final List items, final String folder){
        this.selection = selection;
        this.items = items;
        this.folder = folder;
    }

    @Override
    public final Object apply(final Object s) {
        final int[] selection = this.selection;
        final List<HistoryItem> items = this.items;
        final String folder = this.folder;

        final List<HistoryItem> result = new ArrayList<>();
        // Positions outside 0 to size minus 1 are skipped: with 5 items and the selection {1, 7},
        // only item 1 is changed and returned.
        for (int item : selection){
            if(item >= 0 && item < items.size()){
                final HistoryItem curr = items.get(item);
                // The folder changes on the same objects the list holds, before the repository
                // update runs.
                curr.folder = folder;

                result.add(curr);
            }
        }

        return result;
    }
}
