/*
 * An ImageView that scales its drawable by the view's width, using a matrix anchored at the
 * top-left corner, so a taller image is cut off at the bottom instead of centred. The matrix is
 * rebuilt each time setFrame runs with a drawable present.
 */
package pridelin.blink.support.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ui.paint.ViewUtils;

public class TopCropImageView extends ImageView {

  public TopCropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setScaleType(ScaleType.MATRIX);
    ViewUtils.prepare(getContext());
  }

  @Override
  public boolean setFrame(int l, int t, int r, int b) {
    Drawable drawable = getDrawable();
    if (drawable == null) return super.setFrame(l, t, r, b);

    Matrix matrix = getImageMatrix();
    // Only the width ratio is applied, to both axes. Example: a 1080-wide view and a 540x960 image
    // give scale 2, an image 1920 tall whose top part is shown.
    float scaleX = getMeasuredWidth() / (float) getDrawable().getIntrinsicWidth();
    float scaleY = getMeasuredHeight() / (float) getDrawable().getIntrinsicHeight();
    matrix.setScale(scaleX, scaleX, 0, 0);
    if (scaleX == scaleY) {
      matrix.postTranslate(-(scaleX * getDrawable().getIntrinsicWidth() - getMeasuredWidth()) / 2.0f, 0);
    }

    setImageMatrix(matrix);

    return super.setFrame(l, t, r, b);
  }
}
