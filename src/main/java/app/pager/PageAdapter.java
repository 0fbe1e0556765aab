/*
 * Adapts a WebTab's pages for the pager and draws them into per-page surfaces. The pager's
 * renderer calls ItemRenderer.handleEvent to bind a page position to a surface index, or to unbind
 * it with -1. positionToTexture keeps that mapping, and the last non-null EventToken becomes
 * bufferSource. drawItem and renderToBuffer paint a bound page's web view into its LockableSurface
 * and report it through onSurfaceDrawn, while redrawItem invalidates the current page or paints a
 * title card for the others. setCurrentItem pauses the old page, creates and resumes the new one,
 * and disables drawing on it until enableDraw.
 */
package app.pager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import app.tabs.model.WebTab;
import app.browser.tab.TabViewHolder;
import app.browser.tab.BrowserWebView;
import app.pager.PagerView.OnPageChangeCallback;
import app.pager.PagerView.PagerHost;
import app.pager.PagerView.RectAdapter;
import app.ui.paint.PaintHolder;

/**
 * Several methods here cast this to WebTab, so any subclass other than WebTab
 * fails on them with a ClassCastException.
 */
public abstract class PageAdapter implements PagerHost {
  /**
   * A missing key means the position has no surface; entries are removed when handleEvent gets
   * index -1.
   */
  public Map<Integer, Integer> positionToTexture = new HashMap<>();

  /**
   * Static, so one clear colour is shared by every adapter and fills each buffer before drawing.
   */
  public static int clearColor;
  public OnPageChangeCallback surfaceSource;

  public int currentPosition;
  public ItemRenderer renderer;

  /**
   * Both arguments are ignored; every index gets the same lazily made ItemRenderer.
   */
  public Object instantiateItem(ViewGroup child, int index) {
    if (renderer == null) {
      renderer = new ItemRenderer();
    }
    return renderer;
  }

  public int getCurrentItem2() {
    return ((WebTab) this).currentIndex;
  }

  public int getItemCount2() {
    return ((WebTab) this).pages.size();
  }

  /**
   * Selects the page at the given position, pausing the old page and resuming the new one.
   *
   * @param position Item index to select
   */
  public void setCurrentItem(int position, boolean smoothScroll) {
    WebTab adapter = (WebTab) this;
    // True when moving to a lower index, which sends flag 2; a higher or equal index sends 4.
    boolean forward = position < adapter.currentIndex;
    final BrowserWebView oldPage = adapter.getCurrentPage();
    if (oldPage != null) {
      // A page still loading is stopped before it is paused.
      if (oldPage.getProgress() < 100) {
        oldPage.stopLoading();
      }
      oldPage.onPause();
    }
    // Looking up a position outside pages throws.
    final BrowserWebView newPage = adapter.pages.get(position).createWebView();
    currentPosition = position;
    adapter.currentIndex = position;
    newPage.onResume();
    adapter.unloadDistantPages(3, 2);
    // 1 marks a restore, 2 and 4 the direction of the page change
    adapter.storage.onLoadProgressChanged(adapter.getCurrentPage(),
        (forward ? 2 : 4) | (adapter.restoring ? 1 : 0));
    ((TabViewHolder) getItemView(position)).webView.setAllowDraw(false);

  }

  /**
   * Undoes the setAllowDraw(false) from setCurrentItem and queues a redraw.
   */
  public void enableDraw(int position) {
    TabViewHolder holder = (TabViewHolder) getItemView(position);
    holder.webView.setAllowDraw(true);
    holder.webView.postInvalidate();
  }

  public void redrawItem(int position) {
    // The current page repaints itself through postInvalidate; other pages need both a view and a
    // bound surface.
    if (position == ((WebTab) this).currentIndex) {
      ((TabViewHolder) getItemView(position)).webView.postInvalidate();
    } else if (getItemView(position) != null && positionToTexture.containsKey(position)) {
      int index = positionToTexture.get(position);
      ItemRenderer itemRenderer = renderer;
      RecordSurfaceView.EventToken buffer = itemRenderer.bufferSource;
      String title = ((TabViewHolder) getItemView(position)).savedState.getString("title");
      if (title == null) {
        title = "";
      }
      // Pages other than the current one show their title centred on the clear color.
      if (buffer != null && !itemRenderer.rendering) {
        // The rendering flag skips the draw when the renderer is already mid-render, and is
        // cleared afterwards.
        itemRenderer.rendering = true;
        RectAdapter adapter = (RectAdapter) buffer;
        LockableSurface surface = adapter.getSurface(index);
        // A surface that is already locked is left alone, since another lock would return null.
        if (surface != null && !surface.locked) {
          System.currentTimeMillis();
          Canvas canvas = surface.lockHardwareCanvas();
          PaintHolder paints = PaintHolder.shared;
          int color = clearColor;
          Paint.FontMetrics fontMetrics = paints.linePaint.getFontMetrics();
          float top = fontMetrics.top;
          float bottom = fontMetrics.bottom;
          // Centres the text vertically: with height 1000, top -40 and bottom 10, the baseline is
          // 500 + 20 - 5 = 515.
          int baseline = (int) (canvas.getHeight() / 2 - top / 2.0F - bottom / 2.0F);
          canvas.drawColor(color);
          paints.linePaint.setColor(0xff888888);
          canvas.drawText(title, canvas.getWidth() / 2, baseline, paints.linePaint);
          surface.unlockCanvasAndPost(canvas);
          // Tells the rect adapter that the surface at index has new content.
          adapter.onSurfaceDrawn(index);
          System.currentTimeMillis();
        }
        itemRenderer.rendering = false;
      }
    }
  }

  /**
   * A single renderer serves all positions of this adapter.
   */
  public class ItemRenderer implements RecordSurfaceView.RectEventListener {
    public RecordSurfaceView.EventToken bufferSource = null;
    /**
     * Handed to each bound page's web view, or kept on its holder until the view exists.
     */
    public WebTab.WebTabListener listener = new RenderHandler();
    public final PageAdapter adapter = PageAdapter.this;

    /**
     * The draw listener a bound page's web view gets: its draws go to this renderer's buffers.
     */
    public class RenderHandler implements WebTab.WebTabListener {
      public final ItemRenderer owner = ItemRenderer.this;
    }

    /**
     * True while a draw into a surface is in progress; redrawItem checks it.
     */
    public boolean rendering;

    @Override
    public boolean handleEvent(int position, int index, Object eventSource,
        RecordSurfaceView.EventToken eventToken) {

      TabViewHolder item = (TabViewHolder) getItemView(position);
      BrowserWebView web = item.webView;
      // Index -1 unbinds: the web view loses its draw listener, or the holder's pending binding is
      // cleared, and the mapping is dropped.
      if (index == -1) {
        if (web != null) {
          web.drawListener = null;
          web.position = index;
        } else {
          item.pendingPosition = index;
          item.listener = null;
        }
        positionToTexture.remove(position);
      } else {

        // When the web view does not exist yet, the binding waits on the holder as pendingPosition
        // and listener.
        if (web != null) {
          web.drawListener = listener;
          web.position = index;
        } else {
          item.pendingPosition = index;
          item.listener = listener;
        }

        // The position keeps the index its web view draws into.
        positionToTexture.put(position, index);
      }

      // A null token keeps the previous bufferSource.
      if (eventToken != null) {
        bufferSource = eventToken;
      }

      // Always reports the event as handled.
      return true;
    }

    @Override public int getItemIndex(int position) {
      if (positionToTexture.containsKey(position)) {
        return positionToTexture.get(position);
      }

      // -1 means the position is not bound.
      return -1;
    }

    public void drawItem(int position, Canvas canvas, boolean scrolling,
        RecordSurfaceView.EventToken eventToken) {
      // Unbound positions draw nothing; canvas and scrolling go unused, and the null canvas passed
      // on means no clipping.
      if (!positionToTexture.containsKey(position)) {
        return;
      }
      int index = positionToTexture.get(position);

      TabViewHolder item = (TabViewHolder) getItemView(position);
      renderToBuffer(item.webView, null, eventToken, index);

    }

    public void renderToBuffer(View host, Canvas canvas, RecordSurfaceView.EventToken bufferSource,
        int index) {

      rendering = true;
      RectAdapter adapter = (RectAdapter) bufferSource;
      LockableSurface buffer = adapter.getSurface(index);
      if (!(buffer == null || buffer.locked)) {
        long start = System.currentTimeMillis();
        Canvas bufferCanvas = buffer.lockHardwareCanvas();
        // Shifts by the web view's scroll so that its visible area lands at the buffer's origin.
        bufferCanvas.translate(-host.getScrollX(), -host.getScrollY());
        if (canvas != null) {
          // With a canvas, drawing is limited to its clip bounds.
          bufferCanvas.clipRect(canvas.getClipBounds());
        }
        // The clear colour fills the area before the page content draws over it.
        bufferCanvas.drawColor(clearColor);
        ((BrowserWebView) host).drawContent(bufferCanvas);

        RecordSurfaceView.RenderThread thread = adapter.owner.surface.renderThread;
        long done = System.currentTimeMillis();
        buffer.unlockCanvasAndPost(bufferCanvas);
        long end = System.currentTimeMillis();
        adapter.onSurfaceDrawn(index);
      }
      rendering = false;
    }
  }

  /**
   * Empty marker type returned by getItemView.
   */
  public interface PageHolder {

  }

  /**
   * The pager bound a rect to the page at position, before the renderer hears of it; the page is
   * then redrawn into it by redrawItem, so there is nothing to prepare here.
   */
  public void onRectBound(int position) {
  }

  /**
   * Gives the same value as getCurrentItem2.
   */
  public int getCurrentIndex() {
    return ((WebTab) this).currentIndex;
  }

  /**
   * Every caller in this class casts the result to TabViewHolder.
   */
  public abstract PageHolder getItemView(int position);

}
