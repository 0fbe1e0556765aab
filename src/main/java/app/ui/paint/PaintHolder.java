/*
 * Holds Paint objects; the constructor sets up only fillPaint, as a solid white fill.
 */
package app.ui.paint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

public class PaintHolder {
    public static PaintHolder shared;

    /**
     * The constructor leaves this null.
     */
    public Paint linePaint;
    public Paint fillPaint;

    public PaintHolder(Context context) {
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
    }
}
