package pridelin.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout that gives each child an equal share of the list, so that itemsPerPage children
 * fill one page. Callers change itemsPerPage and then request a layout.
 */
public class LinearLayoutPagerManager extends LinearLayoutManager {
    public int itemsPerPage;

    public LinearLayoutPagerManager(Context context, int orientation, int itemsPerPage, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.itemsPerPage = itemsPerPage;
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        if (getOrientation() == HORIZONTAL) {
            lp.width = (getWidth() - getPaddingLeft() - getPaddingRight()) / itemsPerPage - lp.leftMargin - lp.rightMargin;
        } else {
            lp.height = (getHeight() - getPaddingTop() - getPaddingBottom()) / itemsPerPage - lp.topMargin - lp.bottomMargin;
        }
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }
}
