/*
 * Builds a row of equal-width, clickable items from a string-array resource and a list of drawable
 * ids, each item a TextView with its icon above the label, and keeps at most one item highlighted.
 * Styling values come from the theme in readAttributes and can be changed through the setters, but
 * only items created or restyled later pick them up. A tap on an item moves the highlight through
 * setHighlighted and then notifies the registered listener. Calling setHighlighted directly
 * notifies no one.
 */
package app.player.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

import pridelin.blink.R;

import app.ui.theme.ThemeAttrs;

public class ChoiceBar extends LinearLayout {
   /**
    * Index of the top slot in the left, top, right, bottom array that getCompoundDrawables
    * returns.
    */
   private static final int DRAWABLE_TOP = 1;

   public int drawableWidth, drawableHeight, drawablePadding, textSize, normalTextColor, highlightColor, tintColor;
   public final int[] itemPadding = new int[4], itemMargins = new int[4];
   public Drawable itemBackground;
   /**
    * Child index of the highlighted item. The value -1 means none: getChildAt(-1) gives null,
    * which styleItem skips.
    */
   public int highlighted = -1;
   public OnHighlightChangedListener highlightListener;

   public interface OnHighlightChangedListener {
      void onHighlightChanged(int index);
   }

   public class ItemClickListener implements OnClickListener {
      public final int position;

      public ItemClickListener(int position) {
         this.position = position;
      }
      @Override
      public void onClick(View v) {
         setHighlighted(position);
         if (highlightListener != null)
            highlightListener.onHighlightChanged(position);
      }
   }

   public final void styleItem(TextView tv, boolean highlight) {
      if (tv == null)
         return;
      tv.setTextColor(highlight ? highlightColor : normalTextColor);
      tv.setTypeface(Typeface.defaultFromStyle(highlight ? Typeface.BOLD : Typeface.NORMAL));
      Drawable d = tv.getCompoundDrawables()[DRAWABLE_TOP];
      if (d != null) {
         // When tintColor is 0 the filter is cleared in both states, so highlighted icons are not
         // recolored either. Otherwise highlighted icons take highlightColor and the rest take
         // tintColor.
         if (tintColor == 0)
            d.setColorFilter(null);
         else
            d.setColorFilter(highlight ? highlightColor : tintColor, PorterDuff.Mode.SRC_ATOP);
      }
   }

   public ChoiceBar(Context context) {
      // With no AttributeSet, readAttributes resolves each value from the theme or falls back to
      // its coded default.
      super(context, null, 0);
      readAttributes(context, null);
   }

   public void setItemHighlightColor(int color) {
      this.highlightColor = color;
   }

   public void setItemTextColor(int color) {
      this.normalTextColor = color;
   }

   public void setItemTextSize(int size) {
      this.textSize = size;
   }

   public void setItemDrawableTint(int color) {
      this.tintColor = color;
   }

   public void setItemDrawaleHeight(int size) {
      this.drawableHeight = size;
   }

   public void setItemDrawableWidth(int size) {
      this.drawableWidth = size;
   }

   public void setItemDrawablePadding(int padding) {
      this.drawablePadding = padding;
   }


   public void setItemBackground(Drawable d) {
      itemBackground = d;
   }

   public void setItemBackgroundResource(int resId) {
      if (resId == 0)
         return;
      itemBackground = ContextCompat.getDrawable(getContext(), resId);
   }

   public int getHighlighted() {
      return highlighted;
   }

   public void setHighlightChangedListener(OnHighlightChangedListener l) {
      highlightListener = l;
   }


   public final void readAttributes(Context context, AttributeSet attrs) {
      // The numeric indices below are positions within ThemeAttrs.tabAttrs. Each second argument
      // is the fallback used when the attribute is absent.
      TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttrs.tabAttrs);
      tintColor = a.getColor(3, 0);
      // The fallback 14 is taken as raw pixels, unlike the dp-converted fallbacks below.
      textSize = a.getDimensionPixelSize(9, 14);
      normalTextColor = a.getColor(8, 0xFF000000);
      highlightColor = a.getColor(5, 0xFF0000FF);
      DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
      drawablePadding = a.getDimensionPixelSize(2, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, dm));
      drawableWidth = a.getDimensionPixelSize(4, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, dm));
      drawableHeight = a.getDimensionPixelSize(1, drawableWidth);
      // One value fills all four sides, which populate reads in left, top, right, bottom order.
      Arrays.fill(itemPadding, a.getDimensionPixelSize(7, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, dm)));
      Arrays.fill(itemMargins, a.getDimensionPixelSize(6, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, dm)));
      itemBackground = a.getDrawable(0);
      a.recycle();
   }

   public void setHighlighted(int highlighted) {
      if (highlighted == this.highlighted)
         return;
      // An index of -1, or one past the last child, yields null from getChildAt and styleItem
      // ignores it, so -1 can be passed to clear the highlight.
      styleItem((TextView)getChildAt(this.highlighted), false);
      styleItem((TextView)getChildAt(highlighted), true);
      this.highlighted = highlighted;
   }


   /**
    * drawableResIds needs at least as many entries as the label array, because each item reads
    * icons[pos]. itemBackground must be set, because each item copies it.
    */
   public void populate(int labelsResId, int[] drawableResIds, int highlighted) {
      Context c = getContext();
      Resources r = c.getResources();
      String[] labels = r.getStringArray(labelsResId);
      int pos, count = labels.length;
      final int drawables = drawableResIds.length;
      Drawable[] icons = new Drawable[drawables];
      for (int i = 0; i < drawables; i++)
         icons[i] = ContextCompat.getDrawable(getContext(), drawableResIds[i]);
      removeAllViews();
      // The index is stored directly rather than through setHighlighted because the old children
      // are gone. Each new item is styled in the loop instead.
      this.highlighted = highlighted;
      // A single LayoutParams object is shared by every item. Width 0 with weight 1 splits the row
      // evenly among the visible items.
      LayoutParams dim = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
      dim.leftMargin = itemMargins[0];
      dim.topMargin = itemMargins[1];
      dim.rightMargin = itemMargins[2];
      dim.bottomMargin = itemMargins[3];
      dim.weight = 1f;
      // A zero size in one dimension copies the other. If both are zero, the icons get empty
      // bounds.
      if (drawableWidth == 0)
         drawableWidth = drawableHeight;
      if (drawableHeight == 0)
         drawableHeight = drawableWidth;
      for (pos = 0; pos < count; ++pos) {
         Drawable icon = icons[pos];
         icon.setBounds(0, 0, drawableWidth, drawableHeight);

         TextView text = new TextView(getContext());
         text.setText(labels[pos]);
         text.setCompoundDrawables(null, icon, null, null);
         text.setGravity(Gravity.CENTER);

         text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
         text.setPadding(itemPadding[0], itemPadding[1], itemPadding[2], itemPadding[3]);
         text.setCompoundDrawablePadding(drawablePadding);
         text.setLayoutParams(dim);
         text.setMaxLines(1);
         text.setEllipsize(TextUtils.TruncateAt.END);
         // Each item gets its own drawable instance so the items do not share one drawable's
         // state.
         text.setBackground(itemBackground.mutate().getConstantState().newDrawable());
         text.setClickable(true);
         text.setFocusable(true);
         text.setOnClickListener(new ItemClickListener(pos));
         // The second item is removed from layout when its label equals the R.string.q_ string. It
         // keeps its index, so click positions and highlighting of later items are unchanged.
         if (pos == 1 && labels[pos].equals(getContext().getString(R.string.q_)))
            text.setVisibility(View.GONE);

         styleItem(text, pos == highlighted);

         addView(text);
      }
   }
}
