package app.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

/**
 * The pages of a PDF document, one under the other at the view's width, scrolled up and down.
 * PdfViewerFragment hands it the renderer; the rendered pages of the screen are kept in
 * cachedPages (null: none yet, as after a new document).
 */
public class PdfPageView extends View {
    /** Space between two pages, in pixels. */
    public static final int GAP = 16;

    public PdfRenderer renderer;
    /** The document's uri, as the fragment opened it. */
    public String uri;
    /** The rendered page bitmaps by page index, for the pages on screen. */
    public Bitmap[] cachedPages;
    public final OverScroller scroller;
    public final GestureDetector gestures;
    public final Rect frame = new Rect();

    public PdfPageView(Context context) {
        super(context);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollTo(0, clamp(getScrollY() + (int) dy));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                scroller.fling(0, getScrollY(), 0, (int) -vy, 0, 0, 0, Math.max(0, contentHeight() - getHeight()));
                postInvalidateOnAnimation();
                return true;
            }
        });
        setBackgroundColor(Color.GRAY);
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /** The page heights at the view's width, kept with the rendered pages (pages open one at a time). */
    public int[] heights;

    public int pageHeight(int index) {
        if (heights == null || heights.length != getPageCount()) {
            heights = new int[getPageCount()];
            for (int i = 0; i < heights.length; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                heights[i] = (int) ((long) getWidth() * page.getHeight() / Math.max(1, page.getWidth()));
                page.close();
            }
        }
        return heights[index];
    }

    public int contentHeight() {
        int height = 0;
        for (int i = 0; i < getPageCount(); i++) {
            height += pageHeight(i) + GAP;
        }
        return height;
    }

    public int clamp(int scrollY) {
        return Math.max(0, Math.min(scrollY, contentHeight() - getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Pages rendered at the old width are drawn again.
        cachedPages = null;
        heights = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0 || getWidth() == 0) {
            return;
        }
        if (cachedPages == null || cachedPages.length != count) {
            cachedPages = new Bitmap[count];
            heights = null;
        }
        int top = getScrollY(), bottom = top + getHeight(), y = 0;
        for (int i = 0; i < count; i++) {
            int height = pageHeight(i);
            boolean visible = y < bottom && y + height > top;
            if (visible && cachedPages[i] == null) {
                cachedPages[i] = render(i, height);
            } else if (!visible && cachedPages[i] != null) {
                // Only the pages on screen keep their bitmaps.
                cachedPages[i].recycle();
                cachedPages[i] = null;
            }
            if (visible) {
                frame.set(0, y, getWidth(), y + height);
                canvas.drawBitmap(cachedPages[i], null, frame, null);
            }
            y += height + GAP;
        }
    }

    public Bitmap render(int index, int height) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            page.close();
        }
        return bitmap;
    }
}
