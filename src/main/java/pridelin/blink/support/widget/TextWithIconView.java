/*
 * A TextView whose compound drawables are resized to a configured width and height and tinted with
 * one color whenever they are set. It can also fill the horizontal span of its first text line
 * with a color before the text is drawn. Both setCompoundDrawables variants take the size from
 * getDrawableDimension and apply the tint. setDrawableSize and setDrawableTint re-set the current
 * drawables so that a change takes effect.
 */
package pridelin.blink.support.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.theme.ThemeAttrs;

public class TextWithIconView extends TextView {

  /**
   * A value of 0 or less means derive from the other dimension; both at 0 or less means intrinsic
   * size.
   */
  public float drawableHeight;
  public float drawableWidth;
  public int drawColor;
  public int drawableTint;
  /**
   * Reused for the first line's bounds in onDraw, so drawing allocates no Rect.
   */
  public Rect lineBounds;
  public Paint borderPaint;

  public TextWithIconView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);

    TypedArray typedArray = context.obtainStyledAttributes(attrs, ThemeAttrs.iconAttrs);
    drawableWidth = typedArray.getDimension(2, 0);
    drawableHeight = typedArray.getDimension(0, 0);
    drawableTint = typedArray.getColor(1, 0);
    typedArray.recycle();

    // The superclass constructor may already have set drawables while size and tint were still 0;
    // re-setting them applies the values just read.
    applyDrawableBounds();

    drawColor = 0;
    lineBounds = new Rect();
    borderPaint = new Paint();
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setColor(0x800000ff);
  }

  public final void applyDrawableBounds() {
    // Runs on every size or tint change, so the drawables already set take the new size and tint.
    Drawable[] compound = getCompoundDrawables();
    // setCompoundDrawablesWithIntrinsicBounds ends in the overridden setCompoundDrawables, which
    // resizes and tints each drawable.
    setCompoundDrawablesWithIntrinsicBounds(compound[0], compound[1], compound[2], compound[3]);
  }

  /**
   * i 0 returns a width, and any other value a height. With only one dimension configured, the
   * other keeps the drawable's aspect ratio: height 24 on a 48x32 drawable gives width 24 / 32 *
   * 48 = 36.
   */
  public final int getDrawableDimension(Drawable drawable, int i) {

    if (drawableWidth <= 0 && drawableHeight <= 0) {
      return i == 0 ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
    }

    if (i == 0) {
      return (int) (drawableWidth <= 0 ?
          drawableHeight / drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() :
          drawableWidth);
    }

    return (int) (drawableHeight <= 0 ?
        drawableWidth / drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() :
        drawableHeight);
  }

  public void setDrawableSize(float width, float height) {
    drawableHeight = height;
    drawableWidth = width;
    applyDrawableBounds();
  }

  @Override
  public void onDraw(Canvas canvas) {

    int lines = getLineCount();
    Rect lineBounds = this.lineBounds;
    // A drawColor of 0 turns the fill off; otherwise the fill spans the full canvas height between
    // the first line's left and right edges.
    if (drawColor != 0) {
      getLineBounds(0, lineBounds);
      canvas.save();
      canvas.clipRect(lineBounds.left, 0, lineBounds.right, canvas.getHeight());
      canvas.drawColor(drawColor);
      canvas.restore();
    }

    super.onDraw(canvas);
  }

  @Override
  public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {

    if (left != null) {
      // SRC_ATOP keeps the drawable's alpha and paints drawableTint over it; a tint of 0 leaves
      // its colors as they are.
      left.setColorFilter(drawableTint, PorterDuff.Mode.SRC_ATOP);
      left.setBounds(0, 0, getDrawableDimension(left, 0), getDrawableDimension(left, 1));
    }

    if (right != null) {
      right.setColorFilter(drawableTint, PorterDuff.Mode.SRC_ATOP);
      right.setBounds(0, 0, getDrawableDimension(right, 0), getDrawableDimension(right, 1));
    }

    if (top != null) {
      top.setColorFilter(drawableTint, PorterDuff.Mode.SRC_ATOP);
      top.setBounds(0, 0, getDrawableDimension(top, 0), getDrawableDimension(top, 1));
    }

    if (bottom != null) {
      bottom.setColorFilter(drawableTint, PorterDuff.Mode.SRC_ATOP);
      bottom.setBounds(0, 0, getDrawableDimension(bottom, 0), getDrawableDimension(bottom, 1));
    }

    super.setCompoundDrawables(left, top, right, bottom);
  }

  @Override
  @SuppressLint("NewApi")
  public void setCompoundDrawablesRelative(Drawable left, Drawable top, Drawable right, Drawable bottom) {

    // Start and end drawables get the same size and tint as in setCompoundDrawables.
    if (left != null) {
      left.setColorFilter(drawableTint, PorterDuff.Mode.SRC_ATOP);
      left.setBounds(0, 0, getDrawableDimension(left, 0), getDrawableDimension(left, 1));
    }

    if (right != null) {
      right.setColorFilter(drawableTint, PorterDuff.Mode.SRC_ATOP);
      right.setBounds(0, 0, getDrawableDimension(right, 0), getDrawableDimension(right, 1));
    }

    if (top != null) {
      top.setColorFilter(drawableTint, PorterDuff.Mode.SRC_ATOP);
      top.setBounds(0, 0, getDrawableDimension(top, 0), getDrawableDimension(top, 1));
    }

    if (bottom != null) {
      bottom.setColorFilter(drawableTint, PorterDuff.Mode.SRC_ATOP);
      bottom.setBounds(0, 0, getDrawableDimension(bottom, 0), getDrawableDimension(bottom, 1));
    }

    super.setCompoundDrawablesRelative(left, top, right, bottom);
  }

  /**
   * Takes effect on the next draw; this does not invalidate the view.
   */
  public void setDrawColor(int color) {
    drawColor = color;
  }

  public void setDrawableTint(int tint) {
    drawableTint = tint;
    applyDrawableBounds();
  }
}
