/*
 * Draws a 2-pixel line in the given colour across the RecyclerView's top edge whenever the list is
 * scrolled away from its start, meaning the first attached child is past adapter position 0 or its
 * top lies above the view.
 */
package l.c.e.k.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TopDividerDecoration extends RecyclerView.ItemDecoration {

    public final Paint paint = new Paint();

    public TopDividerDecoration(int color) {
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() < 1) {
            return;
        }

        View child = parent.getChildAt(0);

        if (parent.getChildAdapterPosition(child) > 0 || child.getTop() < 0) {
            c.drawRect(0f, 0f, parent.getWidth(), 2f, paint);
        }
    }
}
