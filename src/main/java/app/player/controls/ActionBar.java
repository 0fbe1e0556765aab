/*
 * Horizontal bar of text buttons split by a weighted spacer, with leading views placed before it
 * and trailing views right after it. Each view is styled by styleItemView with the Item's id as
 * its view id, and updateItem later uses that id to find and refresh the view. Clicks pass the
 * view and its Item to actionListener, and onDraw paints a one-pixel line along the top edge.
 */
package app.player.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.util.AppUtils;
import app.ui.util.UiUtils;
import pridelin.blink.R;

public class ActionBar extends LinearLayout {
	
	/**
	 * Button state; id is also the view id, so ids must differ within one bar for updateItem to
	 * reach the right view.
	 */
	public static class Item {
		
		public final int id;
		public String text;
		public boolean disabled;
		public boolean selected;
		public boolean hidden;
		/**
		 * Read only by styleItemView; updateItem does not reapply it.
		 */
		public boolean highlighted;
		
		public Item(int id, String text) {
			this.id = id;
			this.text = text;
		}
		
	}
	
	public interface OnActionClickListener {
		void onItemClick(final View view, final Item action);
	}
	
	public List<Item> leadingItems;
	public List<Item> trailingItems;
	
	public Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public OnActionClickListener actionListener;
	
	/**
	 * Zero width with weight 1, so it takes the free width and pushes trailing views to the end;
	 * its index anchors both kinds of insertion.
	 */
	public Space spacer;
	
	public ActionBar(Context context) {
		super(context, null, 0);
		setOrientation(LinearLayout.HORIZONTAL);
		spacer = new Space(getContext());
		LinearLayout.LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.weight = 1F;
		spacer.setLayoutParams(params);
		addView(spacer);
		// A ViewGroup without a background skips onDraw by default, which would drop the divider.
		setWillNotDraw(false);
	}
	
	public void updateItems(final Item... actions) {
		for(Item action : actions) {
			updateItem(action);
		}
	}
	
	/**
	 * Null actions and ids without a view are ignored. Text colors and the click listener stay as
	 * styled, so clicks keep reporting the Item the view was styled with.
	 */
	public void updateItem(final Item action) {
		if(action == null) return;
		
		TextView menuItem = findViewById(action.id);
		if(menuItem == null) return;
		
		menuItem.setText(action.text);
		menuItem.setEnabled(!action.disabled);
		menuItem.setSelected(action.selected);
		menuItem.setVisibility(action.hidden ? View.GONE : View.VISIBLE);
	}
	
	public final void styleItemView(final TextView menuItem, final Item action) {
		
		menuItem.setLayoutParams(new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT));
		menuItem.setId(action.id);
		menuItem.setBackgroundResource(R.drawable.r);
		menuItem.setText(action.text);
		menuItem.setEnabled(!action.disabled);
		menuItem.setSelected(action.selected);
		
		int fontColor = AppUtils.resolveThemeAttr(getContext(), R.attr.a4);
		
		int highlightFontColor;
		if(action.highlighted) {
			highlightFontColor = ContextCompat.getColor(getContext(), R.color.j);
		} else {
			highlightFontColor = ContextCompat.getColor(getContext(), R.color.v);
		}
		
		// The first matching row wins: disabled gets the base color blended halfway to white,
		// enabled and selected gets the highlight color, and anything else gets the base color.
		menuItem.setTextColor(new ColorStateList(new int[][] {
			{ -android.R.attr.state_enabled },
			{ android.R.attr.state_enabled, android.R.attr.state_selected },
			{ } }, new int[] {
			UiUtils.blendColors(fontColor, Color.WHITE, 0.5f),
			highlightFontColor,
			fontColor } ));
		
		menuItem.setVisibility(action.hidden ? View.GONE : View.VISIBLE);

		final int padding = AppUtils.dpToPxOrZero(getContext(), 16F);
		menuItem.setPadding(padding, 0, padding, 0);
		menuItem.setMinHeight(AppUtils.dpToPxOrZero(getContext(), 48F));
		
		menuItem.setGravity(Gravity.CENTER_VERTICAL);
		menuItem.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (actionListener != null) {
					actionListener.onItemClick(v, action);
				}
			}
		});
	}

	public void addTrailingItem(final Item item) {
		if(item == null) return;
		if(trailingItems == null) {
			trailingItems = new ArrayList<>();
		}
		// insert right after the spacer
		TextView menuItem = new TextView(getContext());
		styleItemView(menuItem, item);
		int size = trailingItems.size();
		for(int i = 0; i < size; i++) {
			Objects.requireNonNull(trailingItems.get(i));
		}
		// Each new view lands directly after the spacer, so adding A then B gives spacer, B, A.
		addView(menuItem, indexOfChild(spacer) + 1);
		trailingItems.add(item);
	}
	
	public void addLeadingItem(final Item item) {
		if(item == null) return;
		if(leadingItems == null) {
			leadingItems = new ArrayList<>();
		}
		// add as the last item
		TextView menuItem = new TextView(getContext());
		styleItemView(menuItem, item);
		int size = leadingItems.size();
		for(int i = 0; i < size; i++) {
			Objects.requireNonNull(leadingItems.get(i));
		}
		// Inserting at the spacer's index puts the view just before it, so adding A then B gives
		// A, B, spacer.
		addView(menuItem, indexOfChild(spacer));
		leadingItems.add(item);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// draw one pixel divider on top
		dividerPaint.setColor(ContextCompat.getColor(getContext(), R.color.u));
		dividerPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, getMeasuredWidth(), 1F, dividerPaint);
	}
	
	public void setOnActionClickListener(OnActionClickListener l) {
		actionListener = l;
	}
	
}
