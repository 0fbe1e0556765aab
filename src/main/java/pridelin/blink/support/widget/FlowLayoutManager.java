/*
 * Lays RecyclerView items left to right in rows that wrap when the next item would overflow the
 * content width, and scrolls the result vertically. onLayoutChildren measures each non-GONE item,
 * records its rectangle in itemRects and groups the items into Line objects. finishLine then
 * centres each item vertically within its row. scrollVerticallyBy only moves scrollOffset within
 * [0, totalHeight - visible height] and re-places the views from the stored rectangles through
 * layoutItems, so every position is computed in the layout pass rather than as views scroll in.
 */
package pridelin.blink.support.widget;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.LayoutParams;
import androidx.recyclerview.widget.RecyclerView.Recycler;
import androidx.recyclerview.widget.RecyclerView.State;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends LayoutManager{
  /**
   * Width available to items; a row wraps when offsetX + item width exceeds it.
   */
  public int contentWidth;
  /**
   * Not reset on relayout, only clamped afterwards, so the scroll position survives data changes;
   * it is reset only when there are no items.
   */
  public int scrollOffset           = 0;    //RecyclerView content scroller 竖直滚动距离
  public int totalHeight            = 0;    //内容总高度
  public int layoutWidth;                   //layout 宽
  public int paddingLeft;
  public int paddingRight;
  public int paddingTop;

  /**
   * Row being filled during onLayoutChildren; finishLine moves it into lines and starts a new one.
   */
  public Line currentLine = new Line();
  public final List<Line> lines = new ArrayList<>();
  public final SparseArray<Rect> itemRects = new SparseArray<>();  //所有的view  对应的界面

  public final FlowLayoutManager self = this;

  @Override
  public LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  public void onLayoutChildren(Recycler recycler, State state) {
    //清空 上一次布局的数据
    totalHeight = 0;
    currentLine = new Line();
    lines.clear();
    itemRects.clear();
    // Each relayout starts from no attached views, and layoutItems adds them back from the
    // recycler's views.
    removeAllViews();
    //跳过 预测或者空状态
    if (getItemCount() == 0) {
      detachAndScrapAttachedViews(recycler);
      scrollOffset = 0;
      return;
    }
    // A pre-layout pass with nothing attached lays nothing out.
    if (getChildCount() == 0 && state.isPreLayout()) {
      return;
    }
    //分离 全部
    detachAndScrapAttachedViews(recycler);
    //初始化 数据
    if (getChildCount() == 0) {
      // Caches the width and padding that the wrapping arithmetic below reads.
      layoutWidth = getWidth();
      paddingLeft = getPaddingLeft();
      paddingRight = getPaddingRight();
      paddingTop = getPaddingTop();

      contentWidth = layoutWidth - paddingLeft - paddingRight;
    }
    int offsetX = 0;
    int lineHeightUnderItem = 0;
    int offsetY = paddingTop;
    for (int i = 0; i < getItemCount(); i++) {
      View childView = recycler.getViewForPosition(i);
      //跳过隐藏的item
      if (View.GONE == childView.getVisibility()) {
        // A GONE last item must still close the open row and add its height to totalHeight.
        if (i == getItemCount() - 1) {
          finishLine();
          totalHeight += lineHeightUnderItem;
        }
        continue;
      }
      //测量子view  （宽，高）
      measureChildWithMargins(childView, 0, 0);

      int width = getDecoratedMeasuredWidth(childView);
      int height = getDecoratedMeasuredHeight(childView);
      //换行
      if (offsetX + width > contentWidth) {
        //上一行收尾
        finishLine();
        // Example: contentWidth 300, offsetX 250, width 80: 330 > 300, so the row closes, offsetY
        // grows by that row's tallest height, and this item starts the new row at paddingLeft with
        // offsetX 80.
        offsetX = 0;
        //增加下一行的高度
        offsetY += lineHeightUnderItem;
        totalHeight += lineHeightUnderItem;
        //把当前view 设置给下一行
        Rect rect = itemRects.get(i);
        if (rect == null) {
          rect = new Rect();
        }
        rect.set(paddingLeft + offsetX, offsetY, paddingLeft + offsetX + width, offsetY + height);
        itemRects.put(i, rect);
        //当前 行的 item 累计，和设置 行属性
        currentLine.items.add(new Item(height, childView, rect));
        currentLine.lineTop = offsetY;
        // The new row's height starts at this item's height and grows with taller items in the
        // branch below.
        currentLine.lineHeight = lineHeightUnderItem = height;
        offsetX = width;
      } else {
        //不换行
        Rect rect = itemRects.get(i);
        if (rect == null) {
          rect = new Rect();
        }
        rect.set(paddingLeft + offsetX, offsetY, paddingLeft + offsetX + width, offsetY + height);
        itemRects.put(i, rect);
        lineHeightUnderItem = Math.max(lineHeightUnderItem, height);
        currentLine.items.add(new Item(height, childView, rect));
        currentLine.lineHeight = lineHeightUnderItem;
        currentLine.lineTop = offsetY;
        offsetX += width;
      }
      //如果已经是最后一个view
      if (i == getItemCount() - 1) {
        finishLine();
        totalHeight += lineHeightUnderItem;
      }
    }
    // Raising totalHeight to at least the visible height keeps the clamp below at or above 0, so
    // content that fits stays at offset 0.
    totalHeight = Math.max(totalHeight, getVerticalSpace());
    scrollOffset = Math.min(scrollOffset, totalHeight - getVerticalSpace());
    layoutItems(state);
  }

  /**
   * For each item in the row whose top lies above lineTop + (lineHeight - itemHeight) / 2, moves
   * its rectangle to that centred top. Example: lineTop 100, lineHeight 60, item height 40 gives
   * top 110 and bottom 150. getPosition maps each view back to its adapter position, the key in
   * itemRects. The finished row is then appended to lines and a fresh Line started.
   */
  public final void finishLine() {
    List<Item> items = currentLine.items;
    for (int i = 0; i < items.size(); i++) {
      Item item = items.get(i);
      View view = item.view;
      int realPos = getPosition(view);

      float lineTopBefore = itemRects.get(realPos).top;
      //解读为线的顶部距离
      float lineTopOrigin = currentLine.lineTop;
      //解读为 当前view 的高度
      float currentItemHeightOrigin = items.get(i).itemHeight;

      float lineTopBeforeLineHeightBefore = currentLine.lineHeight;

      float interpolateValue = lineTopOrigin + (lineTopBeforeLineHeightBefore - currentItemHeightOrigin) / 2.0f;

      float top = interpolateValue;
      //这里为什么不比较 View的一半高度，而跟它自己的一半高度比呢？
      if (lineTopBefore < top) {
        Rect rect = itemRects.get(realPos);
        if (rect == null) {
          rect = new Rect();
        }
        int left = itemRects.get(realPos).left;

        float interpolateValue1 = currentLine.lineTop + (currentLine.lineHeight - items.get(i).itemHeight) / 2.0f;
        int botTop = (int) interpolateValue1;

        int right = itemRects.get(realPos).right;
        float interpolateValue2 = currentLine.lineTop + (currentLine.lineHeight - items.get(i).itemHeight) / 2.0f;
        int bottom = (int) (interpolateValue2 + getDecoratedMeasuredHeight(view));

        rect.set(left, botTop, right, bottom);
        itemRects.put(realPos, rect);
        Item ii = items.get(i);
        ii.bounds = rect;
        items.set(i, ii);
      }
    }
    currentLine.items = items;
    lines.add(currentLine);
    currentLine = new Line();
  }

  /**
   * Height inside the vertical padding; the scroll range is totalHeight minus this.
   */
  public final int getVerticalSpace() {
    return self.getHeight() - self.getPaddingBottom() - self.getPaddingTop();
  }

  /**
   * Lets RecyclerView measure itself, such as with wrap_content, from a layout pass.
   */
  @Override
  public boolean isAutoMeasureEnabled() {
    return true;
  }

  @Override
  public boolean canScrollVertically() {
    return true;
  }

  /**
   * Clamps dy so scrollOffset stays between 0 and totalHeight - getVerticalSpace(). Example:
   * offset 50, dy -80 gives travel -50 and offset 0. It returns the distance actually moved, which
   * RecyclerView compares with dy to detect reaching an edge.
   */
  @Override
  public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
    int travel = dy;
    if (scrollOffset + dy < 0) {
      travel = -scrollOffset;
    } else if (scrollOffset + dy > totalHeight - getVerticalSpace()) {
      travel = totalHeight - getVerticalSpace() - scrollOffset;
    }
    scrollOffset += travel;
    this.offsetChildrenVertical(-travel);
    layoutItems(state);
    return travel;
  }

  /**
   * 布局
   */
  public final void layoutItems(State state) {
    // Adds every item of every line and places it at its stored rectangle moved up by
    // scrollOffset, turning content coordinates into screen coordinates.
    if (state.isPreLayout() || getItemCount() == 0) {
      return;
    }
    Rect visibleRect = new Rect(getPaddingLeft(), getPaddingTop() + scrollOffset, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() + scrollOffset);
    for (int i = 0; i < lines.size(); i++) {
      Line line = lines.get(i);
      float lineTop = line.lineTop;
      List<Item> items = line.items;
      for (int j = 0; j < items.size(); j++) {
        View view = items.get(j).view;
        //将条目添加到布局
        measureChildWithMargins(view, 0, 0);
        this.addView(view);
        Rect rect = items.get(j).bounds;
        //将条目在y轴进行偏移
        layoutDecorated(view, rect.left, rect.top - scrollOffset, rect.right, rect.bottom - scrollOffset);
      }
    }
  }

  /**
   * A row: lineTop is its y in content coordinates and lineHeight its tallest item's height.
   */
  public static class Line {
    public float lineTop;
    public float lineHeight;
    public List<Item> items = new ArrayList<>();
  }

  /**
   * One item's view, its decorated measured height, and its rectangle in content coordinates
   * before scrolling.
   */
  public static class Item {
    public View view;
    public int itemHeight;
    public Rect bounds;
    public Item(int itemHeight, View view, Rect bounds) {
      this.itemHeight = itemHeight;
      this.view = view;
      this.bounds = bounds;
    }
  }
}
