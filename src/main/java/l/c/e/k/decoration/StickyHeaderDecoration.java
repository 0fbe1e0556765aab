/*
 * Reserves room above the first item of each section and paints section headers over a
 * RecyclerView. Both callbacks ask the HeaderProvider for the SectionInfo of each attached child.
 * getItemOffsets gives a child headerHeight of top inset when its itemPosition is 0. onDrawOver
 * pins a header for the first attached child at the top padding and paints an inline header in the
 * inset gap of every later child that starts a section. The pinned header fades as the first child
 * moves down and is pushed up as the last item of its section scrolls away; without a provider
 * neither callback does anything.
 */
package l.c.e.k.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pridelin.blink.R;

import list.widget.SectionInfo;
import app.ui.util.UiUtils;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public final HeaderProvider headerProvider;
    public final Paint paint = new Paint();
    /**
     * Pixel height of both the inset from getItemOffsets and each painted header band (32dp), so
     * inline headers exactly fill their gap.
     */
    public int headerHeight;
    public int backgroundColor;
    public int textColor;
    public int textSize;
    public int textStartOffset;
    public int textTopOffset;
    /**
     * Background of the header being painted; onDrawOver recomputes it for each child it draws.
     */
    public int currentColor;

    public StickyHeaderDecoration(Context context, HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
        paint.setAntiAlias(true);
        headerHeight = UiUtils.dpToPx(context, 32);
        backgroundColor = androidx.core.content.ContextCompat.getColor(context, R.color.u);
        textColor = app.util.AppUtils.resolveThemeAttr(context, R.attr.a5);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.a6);
        textStartOffset = UiUtils.dpToPx(context, 18);
        textTopOffset = UiUtils.dpToPx(context, 4);
        paint.setTextSize(textSize);
        currentColor = backgroundColor;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        params.getViewAdapterPosition();

        // Start from no inset so children that don't begin a section get none.
        outRect.set(0, 0, 0, 0);
        if (headerProvider == null) {
            return;
        }

        // The position can be RecyclerView.NO_POSITION (-1) for a child being removed; the
        // provider must still return a non-null SectionInfo, since its fields are read unchecked.
        SectionInfo sectionInfo = headerProvider.getHeaderInfo(parent.getChildAdapterPosition(view));
        // itemPosition is the child's index within its section; 0 marks a section start, whose gap
        // holds the inline header from onDrawOver.
        if (sectionInfo.itemPosition == 0) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (headerProvider == null) {
            return;
        }

        int childCount = parent.getChildCount();
        int headerTop = 0;
        int headerBottom = 0;

        // Children come in layout order, so index 0 is the topmost attached child and gets the
        // pinned header.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            SectionInfo sectionInfo = headerProvider.getHeaderInfo(parent.getChildAdapterPosition
                    (child));

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            if (i == 0) {
                headerTop = parent.getPaddingTop();

                // Example: paddingTop 0, headerHeight 96, child bottom 60 gives headerTop -36, so
                // the pinned header slides up as the next section's header arrives.
                if (sectionInfo.itemPosition == sectionInfo.size - 1) {
                    // Prevent overlapping with next header
                    headerTop = Math.min(child.getBottom() - headerHeight, headerTop);
                }

                headerBottom = headerTop + headerHeight;

                // Fade the header background by the first child's offset
                int alpha = Color.alpha(backgroundColor);
                int red = Color.red(backgroundColor);
                int green = Color.green(backgroundColor);
                int blue = Color.blue(backgroundColor);
                // Full opacity once the child's top is above 0, otherwise falling linearly:
                // headerHeight 96 and top 48 give scale 0.5, so alpha 255 becomes 128.
                float alphaScale = child.getTop() < 0 ? 1 : (1 - child.getTop() / (float)
                        headerHeight);
                currentColor = Color.argb(Math.round(alpha * alphaScale), red, green, blue);
            } else if (sectionInfo.itemPosition == 0) {
                headerTop = child.getTop() - headerHeight;
                headerBottom = child.getTop();
                currentColor = Color.TRANSPARENT;
            } else {
                continue;
            }

            // Children that start no section draw no header of their own, so each header is
            // painted once.
            String title = sectionInfo.title;

            // Rounds the animation offset to a pixel (3.6 becomes 4) so the header moves with its
            // item during add or remove animations.
            int translationY = (int) (child.getTranslationY() + 0.5f);
            int top = headerTop + translationY;
            int bottom = headerBottom + translationY;

            paint.setColor(currentColor);
            canvas.drawRect(left, top, right, bottom, paint);

            float titleLeft = left + textStartOffset;
            // ascent is negative, so subtracting half of ascent plus descent puts the text box's
            // middle on the band's middle; e.g. band 0..96, ascent -30, descent 8 gives baseline
            // 59, then textTopOffset (4dp) shifts it down.
            float titleBottom = top + (bottom - top) / 2f - (paint.ascent() + paint.descent()) / 2f + textTopOffset;
            paint.setColor(textColor);

            // A null title still gets its background band, with empty text.
            if (title == null) {
                title = "";
            }

            canvas.drawText(title, titleLeft, titleBottom, paint);
        }
    }

    /**
     * Maps an adapter position to its section data; called once per attached child in every layout
     * and draw pass.
     */
    public interface HeaderProvider {

        SectionInfo getHeaderInfo(int position);
    }
}
