package app.bookmarks.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import pridelin.blink.R;

/**
 * A row of tabs over a ViewPager2: one tab per page, the selected one marked and kept in view,
 * and a tap on a tab shows its page. DownloadTabsFragment fills the fields and builds the tabs,
 * then calls updateTabStyles.
 */
public class SlidingTabStrip extends HorizontalScrollView {

    /**
     * Adapters that build their own tab views implement this; other tabs are plain TextViews.
     */
    public interface CustomTabProvider {
        View getCustomTabView(ViewGroup parent, int position);
    }

    public String[] titles;
    public ViewPager2 pager;
    public boolean customTabs;
    public final PageListener pageListener = new PageListener();
    public final LinearLayout tabsContainer;
    // Tabs take their title's width and share what is left of the strip's.
    public final LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
    public int tabCount;

    public int currentPosition;
    public float currentPositionOffset;
    public final Paint indicatorPaint = new Paint();
    public int indicatorHeight;
    public ColorStateList textColor;
    public int textSize;
    public boolean allCaps = true;

    public SlidingTabStrip(Context context) {
        super(context);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // As tall as the top bar that holds the strip; the tabs, one line high (CenteredTextStyle),
        // stand in its middle.
        tabsContainer.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.b0));
        tabsContainer.setGravity(Gravity.CENTER_VERTICAL);
        tabsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorPaint.setAntiAlias(true);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(ColorStateList color) {
        textColor = color;
        updateTabStyles();
    }

    public void setTextSize(int px) {
        textSize = px;
        updateTabStyles();
    }

    public void setAllCaps(boolean caps) {
        allCaps = caps;
        updateTabStyles();
    }

    /**
     * Applies the text settings to every tab and marks the one of the current page as selected.
     */
    public void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == currentPosition);
            if (tab instanceof TextView) {
                TextView text = (TextView) tab;
                text.setGravity(Gravity.CENTER);
                text.setAllCaps(allCaps);
                if (textSize > 0) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                if (textColor != null) {
                    text.setTextColor(textColor);
                }
            }
        }
    }

    public void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A colour of 0 is fully transparent: no indicator.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null || indicatorPaint.getColor() == 0) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentPositionOffset > 0f) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    public class PageListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            scrollToChild(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            updateTabStyles();
        }
    }

    public class TabClickListener implements View.OnClickListener {
        public final int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            pager.setCurrentItem(position);
        }
    }
}
