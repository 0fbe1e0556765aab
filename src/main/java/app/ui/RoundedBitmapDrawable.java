/*
 * Draws a bitmap with rounded corners by filling a rounded rectangle with a paint whose shader
 * samples the bitmap, so the area outside the arcs stays transparent. The drawn size is fixed to
 * the bitmap's pixel size at construction.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {

    public Bitmap bitmap;
    public Paint paint;
    public int width;
    public int height;
    public int radius;

    public RoundedBitmapDrawable(Bitmap bitmap, int radius) {
        this.bitmap = bitmap;

        BitmapShader shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws from the canvas origin at the bitmap's own size, so the drawable's bounds neither
        // move nor scale the image; radius serves as both corner radii.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners are transparent even when the bitmap is
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }
}
