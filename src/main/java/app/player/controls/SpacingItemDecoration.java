/*
 * Gives every item the same inset on all four sides, so neighbouring items end up twice the
 * spacing apart: spacing 8 leaves 16 between them. The public fields are read again on each offset
 * pass.
 */
package app.player.controls;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds spacing between items.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;

	public SpacingItemDecoration(int spacing) {
		left = spacing;
		top = spacing;
		right = spacing;
		bottom = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.top = top;
		outRect.left = left;
		outRect.right = right;
		outRect.bottom = bottom;
	}
	
}
