/*
 * Drives a horizontal pager that draws its pages as texture rects on a RecordSurfaceView render
 * thread, not as child views. A FlingScroller holds the scroll x in pixels, and one item width
 * equals the surface width. drawPages turns that x into a window of item indices. It recycles the
 * rects of items outside the window, binds free pool rects to items inside it through the
 * adapter's ItemRenderer, and places each rect on the render thread. setHostAndMode swaps the
 * PageAdapter host after releasing every rect of the old one, and setZoomAndDisplayArea sizes the
 * rect pool and copies the zoom onto every rect. Drawing takes the host's monitor, then this
 * view's, then lock, while setHostAndMode holds lock as it replaces host.
 */
package app.pager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.view.Choreographer;
import android.view.View;
import android.widget.FrameLayout;

import app.browser2.BrowserCallbackHolder;
import ui.carousel.scroll.AbstractFlingScroller;
import ui.carousel.scroll.FlingScroller;
import ui.carousel.scroll.ScrollListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Abstract base whose subclass supplies setViewPagerListener. Several paths cast this view to
 * EdgeGesturePager and host to PageAdapter, and those casts throw ClassCastException for any other
 * type. It serves as the surface's ToolBarHost, the scroller's ScrollListener and a Choreographer
 * frame callback.
 */
public abstract class PagerView extends FrameLayout implements RecordSurfaceView.ToolBarHost, ScrollListener, Choreographer.FrameCallback {
    /**
     * Holds the same value that init sets through setMode(0).
     */
    public static final int DEFAULT_MODE;
    public RecordSurfaceView surface;
    /**
     * Last value given to setDisplayArea; setZoomAndDisplayArea passes a third of the zoom.
     */
    public float displayArea;
    /**
     * Size of the index window that drawPages keeps bound, computed by setZoomAndDisplayArea.
     * While it is still 0, firstIndex comes out as lastIndex + 1, so no item is bound and every
     * bound rect is recycled.
     */
    public int cachedRectCount;
    /**
     * Toggled through setCardFlingModeDraw, which pauses the render thread on true and resumes it
     * on false.
     */
    public boolean cardFlingMode;
    /**
     * 0 after init. setHostAndMode sets it from its mode argument, and mode 1 enters card fling
     * mode when the surface has a render thread; drawPages sends "webview" for 0 and "tab" for any
     * other value.
     */
    public int hostMode;
    /**
     * Most code casts this to FlingScroller to read zoom, startX, overscrollOffset and the settled
     * state, so another AbstractFlingScroller subclass would fail those casts.
     */
    public AbstractFlingScroller scroller;
    /**
     * Null until setHostAndMode runs. getCurrentItem is the only reader here that tolerates null;
     * tryDraw, drawPages and the size getters need a host.
     */
    public PagerHost host;
    /**
     * The toolbar getters below fail fast with NullPointerException while this is null, and
     * getDisplayBaseLine casts it to BrowserCallbackHolder.
     */
    public GesturePager.PageChangeListener toolBar;
    /**
     * First and last item index placed by the latest drawPages. setHostAndMode resets both to -1,
     * and getViewPageItemInfos treats that as no window.
     */
    public int[] visibleIndexRange;
    /**
     * Created in init; drawPages and setHostAndMode both hold it, so a host swap cannot run in the
     * middle of a frame's binding work.
     */
    public Object lock;
    /**
     * Clamped item index from the latest setCurrentItemInternal call. The scroll callbacks read it
     * later on the main thread, so they see whatever value is current when they run.
     */
    public int targetIndex;
    /**
     * Token that bindRect passes to the ItemRenderer with each new binding; recycleRect passes
     * null instead.
     */
    public RecordSurfaceView.EventToken rectListener = new RectAdapter() {
        
    };
    
    /**
     * Task that leaves card fling mode, which resumes the render thread through
     * setCardFlingModeDraw(false).
     */
    public Runnable runnable =
            new Runnable() {
        @Override
        public void run() {
            PagerView.this.setCardFlingModeDraw(false);
        }
    };
    
    /**
     * This is installed on each adapter by setHostAndMode. It casts this view to EdgeGesturePager, so
     * it works only on that subclass. It hands the selected position to the render thread as
     * pendingRectIndex before moving the pager.
     */
    public OnPageChangeCallback pageChangeListener = new PageChangeHandler() {
        @Override
        public void onPageSelected(int position, boolean animate) {
            // Snaps the scroller to the adapter's current item first, so the move below starts
            // from that page's x.
            PagerView.this.updateScrollPosition();
            PagerView.this.surface.postDrawRequest();
            PagerView.this.surface.setTextureUpdated(true);
            // Receives the selected item position, not a pool rect index, before the pager starts
            // moving.
            PagerView.this.surface.renderThread.pendingRectIndex = position;
            ((PageAdapter) PagerView.this.host).getCurrentItem2();
            EdgeGesturePager pager = (EdgeGesturePager) PagerView.this;
            // Velocity 0 fixes the animated duration at 300 ms. The distance over 0 is infinite
            // (NaN when the distance is 0), and the clamp in setCurrentItemInternal turns either
            // case into 300.
            pager.setCurrentItemInternal(position, 0.0F, animate, true);
            pager.setScrollState(2);
        }
        
    };

    static {
        DEFAULT_MODE = 0;
    }
    
    public PagerView(Context context) {
        super(context);
        this.init(context);
    }
    
    private int getItemCount() {
        PageAdapter adapter = (PageAdapter) this.host;
        Objects.requireNonNull(adapter);
        return adapter.getItemCount2();
    }
    
    @Override
    public void onScrollStarted(long time) {
        // Observable.just with observeOn(mainThread) only moves the adapter call onto the main
        // thread. targetIndex is read when the consumer runs, so a setCurrentItemInternal call in
        // between changes which item is set.
        Observable.just(System.currentTimeMillis()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object value) {
                Long timestamp = (Long) value;
                ((PageAdapter) PagerView.this.host).setCurrentItem(PagerView.this.targetIndex, false);
            }
        });
    }
    
    @Override
    public void onScrollUpdated(long time) {
        // Same main-thread hop as onScrollStarted; each update asks the adapter to enable drawing
        // for the target item.
        Observable.just(System.currentTimeMillis()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object value) {
                Long timestamp = (Long) value;
                ((PageAdapter) PagerView.this.host).enableDraw(PagerView.this.targetIndex);
            }
        });
        
    }
    
    @Override
    public void onDragStarted(long time) {
        ((PageAdapter) this.host).currentPosition = this.targetIndex;
    }
    
    /**
     * computeScrollOffset advances the scroller first, so drawPages reads the new x. The method
     * then locks the host, which throws NullPointerException when no host is set, before drawPages
     * takes this view's monitor and lock.
     */
    public boolean tryDraw(boolean force) {
        int scrollX = this.scroller.horizontalScroller.current;
        System.currentTimeMillis();
        this.scroller.computeScrollOffset();
        System.currentTimeMillis();
        synchronized (this.host) {
            return this.drawPages(force);
        }
    }
    
    /**
     * Works out the item window from the scroll x and zoom, releases rects outside it, binds and
     * places rects inside it, then publishes the window. Every path that finishes returns true.
     */
    public synchronized boolean drawPages(boolean force) {
        synchronized (this.lock) {
            Objects.requireNonNull(this.host);
            Objects.requireNonNull(this.surface);
            boolean pendingDraw = RecordSurfaceView.pendingDraw;
            FlingScroller flingScroller = (FlingScroller) this.scroller;
            if (flingScroller.settled) {
                boolean finished = flingScroller.finished;
            }
            Objects.requireNonNull(this.toolBar);
            if (!this.surface.isDrawingPaused()) {
                Objects.requireNonNull(this.surface);
                if (!RecordSurfaceView.pendingDraw) {
                    FlingScroller idleScroller = (FlingScroller) this.scroller;
                    if (idleScroller.settled && !idleScroller.finished) {
                        Objects.requireNonNull(this.toolBar);
                    }
                }
            }
            
            // Clears the texture-updated flag before this frame's binding; onPageSelected sets it
            // again.
            this.surface.setTextureUpdated(false);
            int itemWidth = this.getItemWidth();
            int currentScrollX = this.getCurrentScrollX();
            PageAdapter adapter = (PageAdapter) this.host;
            Objects.requireNonNull(adapter);
            int itemCount = adapter.getItemCount2();
            // Rects shrink with the zoom: zoom 0.2 gives scale 0.8, so item centres sit 0.8 item
            // widths apart.
            float scale = 1.0F - ((FlingScroller) this.scroller).zoom;
            this.getPositionForScroll((int) (this.getCurrentScrollX() - this.getViewAreaWidth() * this.getZoom()));
            float rightEdge = this.getCurrentScrollX() + this.getViewAreaWidth();
            // The window ends one zoomed view width past the right edge. Width 1080, zoom 0 and
            // scroll x 1080 give rightEdge 2160 and lastIndex 2, clamped to itemCount - 1.
            int lastIndex = this.getPositionForScroll((int) (this.getViewAreaWidth() * this.getZoom() + rightEdge));
            if (lastIndex >= itemCount) {
                lastIndex = itemCount - 1;
            }
            
            // The window reaches back cachedRectCount items from lastIndex. With lastIndex 2 and 3
            // cached rects it spans items 0 to 2, centred on item 1 in the example above.
            int firstIndex = lastIndex - this.cachedRectCount + 1;
            if (firstIndex < 0) {
                firstIndex = 0;
            }
            
            int halfItemWidth = itemWidth / 2;
            float scrolledWidth = currentScrollX * scale;
            this.surface.getRectCount();
            this.getCurrentScrollX();
            this.getItemWidth();
            this.getZoom();
            
            // release the rects of items that left the visible range
            for (int index = 0; index < itemCount; ++index) {
                PageAdapter itemAdapter = (PageAdapter) this.host;
                Objects.requireNonNull(itemAdapter);
                // The ItemRenderer maps item index to pool rect index and is created on first use.
                // The same lazy step repeats wherever the renderer is read.
                if (itemAdapter.renderer == null) {
                    itemAdapter.renderer = itemAdapter.new ItemRenderer();
                }
                
                PageAdapter.ItemRenderer renderer = itemAdapter.renderer;
                // A negative result means the item holds no rect.
                if (renderer.getItemIndex(index) >= 0) {
                    Objects.requireNonNull((PageAdapter) this.host);
                    if (!(index >= firstIndex && index <= lastIndex)) {
                        this.recycleRect(index, renderer);
                    }
                }
            }
            
            AbstractFlingScroller offsetScroller = this.scroller;
            int startIndex = ((FlingScroller) offsetScroller).startX;
            int afterOffset;
            int beforeOffset;
            // startX is compared with item indices here. Unless it is the last item, items after
            // it shift by minus overscrollOffset. If it is the last item or beyond, items before
            // it shift by plus overscrollOffset. Outside 0 to lastIndex + 1, nothing shifts.
            if (startIndex >= 0 && startIndex <= lastIndex + 1) {
                if (startIndex < itemCount - 1) {
                    afterOffset = -((FlingScroller) offsetScroller).overscrollOffset;
                    beforeOffset = 0;
                } else {
                    beforeOffset = ((FlingScroller) offsetScroller).overscrollOffset;
                    afterOffset = 0;
                }
            } else {
                beforeOffset = 0;
                afterOffset = 0;
            }
            
            for (int index = firstIndex; index <= lastIndex; ++index) {
                PageAdapter itemAdapter = (PageAdapter) this.host;
                Objects.requireNonNull(itemAdapter);
                if (itemAdapter.renderer == null) {
                    itemAdapter.renderer = itemAdapter.new ItemRenderer();
                }
                
                PageAdapter.ItemRenderer renderer = itemAdapter.renderer;
                if (renderer.getItemIndex(index) < 0) {
                    int unusedRect = this.surface.getUnusedRect();
                    // A negative index means the pool has no free rect. The exception is thrown
                    // and caught in place only to print the pool size with a stack trace.
                    if (unusedRect < 0) {
                        try {
                            throw new Exception("texture pool error,texture size:" + this.surface.getRectCount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    this.bindRect(renderer, index, unusedRect);
                    
                }
                
                int rectIndex = renderer.getItemIndex(index);
                RenderTarget target = this.surface.renderThread.rects.get(rectIndex);
                // A rect whose active texture differs from its recorded textureId gets a redraw of
                // its item. This includes a rect recycled with textureId -1.
                if (target.activeTexture != target.textureId) {
                    ((PageAdapter) this.host).redrawItem(index);
                }
                
                // The item at startIndex keeps offset 0 and takes pendingOffset on the vertical
                // axis instead.
                int offset = index > startIndex ? afterOffset : index < startIndex ? beforeOffset : 0;
                RecordSurfaceView view = this.surface;
                // x is the rect centre in view pixels. Width 1080, zoom 0 and scroll x 1080 put
                // item 1 at 1080 + (540 - 1080) = 540, the view's middle, and item 2 at 1620. With
                // zoom 0.2, item 1 stays at 540 and item 2 moves to 1404.
                float x = (itemWidth * index + offset) * scale + (int) (this.getItemWidth() / 2 - scrolledWidth);
                // Integer half height; only the startIndex item is moved up or down, by
                // pendingOffset.
                float y = this.surface.getHeight() / 2 + (index == startIndex ? this.scroller.pendingOffset : 0);
                RecordSurfaceView.RenderThread renderThread = view.renderThread;
                int unset = RecordSurfaceView.RenderThread.UNSET;
                renderThread.setRectPosition(rectIndex, x, y);
            }
            
            RecordSurfaceView view = this.surface;
            int height = view.getHeight();
            String hostKind = this.getHostMode() == 0 ? "webview" : "tab";
            // hands the surface height and the host kind to the render thread
            Handler handler = view.renderThread.handler;
            // Message 16 carries 0 in arg1, the height in arg2 and the host kind string as obj.
            handler.sendMessage(handler.obtainMessage(16, 0, height, hostKind));
            // The window is published only after every rect is placed, while lock is still held.
            int[] range = this.visibleIndexRange;
            range[0] = firstIndex;
            range[1] = lastIndex;
            System.currentTimeMillis();
            System.currentTimeMillis();
            return true;
        }
    }
    
    @Override
    public void doFrame(long frameTimeNanos) {
    }
    
    /**
     * -1 stands for no host. Otherwise this is the adapter's current index, which
     * setCurrentItemInternal compares against to decide sameItem.
     */
    public int getCurrentItem() {
        PagerHost currentHost = this.host;
        if (currentHost == null) {
            return -1;
        }
        return ((PageAdapter) currentHost).getCurrentIndex();
    }
    
    /**
     * Same horizontal term that drawPages adds to every rect x: width 1080, zoom 0 and scroll x
     * 1080 give 540 - 1080 = -540.
     */
    public float getCurrentScrollOffset() {
        int itemWidth = this.getItemWidth();
        int currentScrollX = this.getCurrentScrollX();
        float scale = 1.0F - ((FlingScroller) this.scroller).zoom;
        return (int) (itemWidth / 2 - currentScrollX * scale);
    }
    
    public int getCurrentScrollX() {
        return this.scroller.horizontalScroller.current;
    }
    
    public float getDisplayArea() {
        return this.displayArea;
    }
    
    @Override
    public float getDisplayBaseLine() {
        // Baseline is the browser toolbar view's height, reached through the BrowserCallbackHolder
        // cast of toolBar.
        return ((BrowserCallbackHolder) this.toolBar).browser.toolBarView.getHeight();
    }
    
    public int getFirstVisibleItemIndex() {
        return this.visibleIndexRange[0];
    }
    
    /**
     * Item under the view centre: width 1080 and scroll x 1700 give (540 + 1700) / 1080 = 2.
     */
    public int getGLCurrentItem() {
        int currentScrollX = this.getCurrentScrollX();
        return this.getPositionForScroll(this.getViewAreaWidth() / 2 + currentScrollX);
    }
    
    public Object getHost() {
        return this.host;
    }
    
    public int getHostMode() {
        return this.hostMode;
    }
    
    @Override
    public int getItemHeight() {
        return this.getHeight();
    }
    
    @Override
    public int getItemWidth() {
        return this.surface.getWidth();
    }
    
    public int getLastVisibleItemIndex() {
        return this.visibleIndexRange[1];
    }
    
    /**
     * Lets the scroll run a third of an item past the last page: 3 items of width 1080 give 2160 +
     * 360 = 2520.
     */
    public int getMaxScrollX() {
        int xRightEdge = this.getXRightEdge();
        return this.getItemWidth() / 3 + xRightEdge;
    }
    
    public int getMinScrollX() {
        // Mirrors getMaxScrollX on the left: with the left edge at 0 and width 1080, the bound is
        // -360.
        return this.getXLeftEdge() - this.getItemWidth() / 3;
    }
    
    public float getSlidingOffset() {
        // Each toolbar size getter here returns zero once requireNonNull confirms that toolBar is
        // set.
        Objects.requireNonNull(this.toolBar);
        return 0.0F;
    }
    
    @Override
    public int getToolBarDisplayHeight() {
        Objects.requireNonNull(this.toolBar);
        return 0;
    }
    
    @Override
    public int getToolBarHeight() {
        Objects.requireNonNull(this.toolBar);
        return 0;
    }
    
    @Override
    public int getToolBarTextHeight() {
        Objects.requireNonNull(this.toolBar);
        return 0;
    }
    
    @Override
    public int getToolBarTextViewWidth() {
        Objects.requireNonNull(this.toolBar);
        return 0;
    }
    
    @Override
    public float getToolbarTitleRightCoveredWidth() {
        Objects.requireNonNull(this.toolBar);
        return 0.0F;
    }
    
    public int getViewAreaWidth() {
        return this.surface.getWidth();
    }
    
    /**
     * With a drawn window, it adds one ViewPageItemInfo for each item in the window that holds a
     * rect and skips unbound items. After a host swap the window is -1 to -1, so a single info is
     * returned instead.
     */
    public List<ViewPageItemInfo> getViewPageItemInfos() {
        ArrayList<ViewPageItemInfo> infos = new ArrayList<>();
        if (this.getFirstVisibleItemIndex() >= 0 && this.getLastVisibleItemIndex() >= 0) {
            for (int index = this.getFirstVisibleItemIndex(); index <= this.getLastVisibleItemIndex(); ++index) {
                PageAdapter adapter = (PageAdapter) this.host;
                Objects.requireNonNull(adapter);
                if (adapter.renderer == null) {
                    adapter.renderer = adapter.new ItemRenderer();
                }
                
                PageAdapter.ItemRenderer renderer = adapter.renderer;
                if (renderer == null) {
                    break;
                }
                
                int rectIndex = renderer.getItemIndex(index);
                if (rectIndex >= 0) {
                    ViewPageItemInfo info = new ViewPageItemInfo();
                    float scaleX = this.surface.renderThread.rects.get(rectIndex).scaleX;
                    float scale = this.surface.renderThread.rects.get(rectIndex).scaleX;
                    float depth = this.surface.renderThread.rects.get(rectIndex).drawer.depth;
                    Objects.requireNonNull(this.host);
                    infos.add(info);
                }
            }
            return infos;
        }
        
        Objects.requireNonNull(this.host);
        ViewPageItemInfo info = new ViewPageItemInfo();
        PagerHost currentHost = this.host;
        ((PageAdapter) currentHost).getCurrentItem2();
        Objects.requireNonNull(currentHost);
        int halfItemWidth = this.getItemWidth() / 2;
        this.getItemWidth();
        infos.add(info);
        return infos;
    }
    
    public int getXRightEdge() {
        int itemWidth = this.getItemWidth();
        PageAdapter adapter = (PageAdapter) this.host;
        Objects.requireNonNull(adapter);
        // With no items the edge is -itemWidth, so getMaxScrollX drops to -720 for width 1080.
        return (adapter.getItemCount2() - 1) * itemWidth;
    }
    
    public float getZoom() {
        return ((FlingScroller) this.scroller).zoom;
    }
    
    /**
     * Keeps only the item at keepFrom bound and recycles every other bound item. setHostAndMode
     * passes -1, which no index equals, so all rects of the current host go back to the pool. The
     * item count is reread from the adapter on each pass.
     */
    public final void recycleOutOfRange(int keepFrom, int keepTo) {
        PagerHost currentHost = this.host;
        if (currentHost != null) {
            Objects.requireNonNull((PageAdapter) currentHost);
            for (int index = 0; ; ++index) {
                PageAdapter countAdapter = (PageAdapter) this.host;
                Objects.requireNonNull(countAdapter);
                if (index >= countAdapter.getItemCount2()) {
                    return;
                }
                
                PageAdapter adapter = (PageAdapter) this.host;
                Objects.requireNonNull(adapter);
                if (adapter.renderer == null) {
                    adapter.renderer = adapter.new ItemRenderer();
                }
                
                PageAdapter.ItemRenderer renderer = adapter.renderer;
                if (renderer != null && renderer.getItemIndex(index) >= 0) {
                    Objects.requireNonNull((PageAdapter) this.host);
                    if (!(index >= keepFrom && index <= keepFrom)) {
                        this.recycleRect(index, renderer);
                    }
                }
            }
        }
        
    }
    
    /**
     * Frees the item's rect on the surface and marks its texture -1, so the next item bound to it
     * gets a redraw in drawPages. The renderer is told to unbind the item even if it had no rect.
     */
    public final void recycleRect(int index, RecordSurfaceView.RectEventListener listener) {
        int rectIndex = listener.getItemIndex(index);
        if (rectIndex >= 0) {
            this.surface.updateRect(rectIndex, -1, false);
            this.surface.renderThread.rects.get(rectIndex).textureId = -1;
        }
        
        listener.handleEvent(index, -1, null, null);
    }
    
    /**
     * Restarts the scroller at the current item's left x; item 2 at width 1080 gives 2160.
     */
    public final void updateScrollPosition() {
        int itemWidth = this.getItemWidth();
        this.surface.getWidth();
        int currentItem = ((PageAdapter) this.host).getCurrentItem2();
        ((PageAdapter) this.host).getCurrentItem2();
        this.surface.getWidth();
        this.getItemWidth();
        AbstractFlingScroller currentScroller = this.scroller;
        float zoom = ((FlingScroller) currentScroller).zoom;
        currentScroller.restartScroll(itemWidth * currentItem + 0, 0);
    }

    /**
     * Integer division picks the item under scrollX, clamped to the item range. Width 1080 and x
     * 2500 give 2, and x 5000 with 3 items gives 2. With no items the result is -1.
     */
    public int getPositionForScroll(int scrollX) {
        PageAdapter adapter = (PageAdapter) this.host;
        Objects.requireNonNull(adapter);
        int itemCount = adapter.getItemCount2();
        int position = scrollX / this.getItemWidth();
        if (position < 0) {
            position = 0;
        } else if (position >= itemCount) {
            position = itemCount - 1;
        }

        return position;
    }
    
    /**
     * Clamps to the overscroll bounds and flings with duration 0. With 3 items of width 1080, a
     * request for 3000 lands at 2520.
     */
    public void scrollToX(int scrollX) {
        int minScrollX = this.getMinScrollX();
        int maxScrollX = this.getMaxScrollX();
        int clampedX = scrollX < minScrollX ? minScrollX : scrollX > maxScrollX ? maxScrollX : scrollX;
        AbstractFlingScroller currentScroller = this.scroller;
        currentScroller.startFling(currentScroller.horizontalScroller.current, clampedX, 0, false, false, false);
    }

    /**
     * Field initializers such as rectListener and pageChangeListener have already run when the
     * constructor calls this. lock is created last, so nothing may draw or swap hosts before init
     * returns.
     */
    public void init(Context context) {
        this.setMode(0);
        RecordSurfaceView view = new RecordSurfaceView(context);
        this.surface = view;
        view.toolBarHost = this;
        // The surface registers itself for its own SurfaceHolder callbacks.
        view.getHolder().addCallback(view);
        this.addView(this.surface);
        // -1 is MATCH_PARENT, so the surface fills this frame, and item width follows the frame
        // width.
        this.surface.getLayoutParams().width = -1;
        this.surface.getLayoutParams().height = -1;
        this.displayArea = 0.0F;
        this.scroller = new FlingScroller(context, this, 0, 0);
        this.cardFlingMode = false;
        this.visibleIndexRange = new int[2];
        // Colour 0 is fully transparent.
        this.setBackgroundColor(0);
        this.lock = new Object();
    }
    
    /**
     * Clamps index into the item range, picks a duration, records targetIndex, then starts the
     * scroller toward the item's left x. An animated move also enters card fling mode, which
     * pauses the render thread.
     */
    public void setCurrentItemInternal(int index, float velocity, boolean animate, boolean notify) {
        int targetItem = 0;
        if (index < 0) {
            index = 0;
        } else {
            PageAdapter adapter = (PageAdapter) this.host;
            Objects.requireNonNull(adapter);
            if (index >= adapter.getItemCount2()) {
                adapter = (PageAdapter) this.host;
                Objects.requireNonNull(adapter);
                index = adapter.getItemCount2() - 1;
            }
        }
        
        int targetX = this.getItemWidth() * index;
        int duration;
        if (animate) {
            if (!this.cardFlingMode) {
                setCardFlingModeDraw(true);
            }
            
            float distance = targetX - this.scroller.horizontalScroller.current;
            // The duration is four times the time the distance takes at the given velocity,
            // clamped to 300 to 600 ms. Distance 2160 at velocity 5000 gives 432 * 4 = 1728, so
            // 600. Velocity 0 makes the quotient infinite; Math.round gives Integer.MAX_VALUE,
            // times 4 wraps to -4, and the clamp yields 300.
            duration = Math.max(Math.min(Math.round(Math.abs(distance / velocity) * 1000.0F) * 4, 600), 300);
            if (distance > 0.0F) {
                int direction = velocity > 0.0F ? 1 : velocity == 0.0F ? 0 : -1;
            } else {
                int direction = distance < 0.0F ? -1 : distance == 0.0F ? 0 : 1;
            }
        } else {
            duration = 0;
        }
        
        boolean sameItem;
        // Compared before the scroll starts; startFling receives its negation.
        if (index == this.getCurrentItem()) {
            sameItem = true;
        } else {
            sameItem = false;
        }
        
        if (index >= 0) {
            PageAdapter adapter = (PageAdapter) this.host;
            Objects.requireNonNull(adapter);
            if (index >= adapter.getItemCount2()) {
                adapter = (PageAdapter) this.host;
                Objects.requireNonNull(adapter);
                targetItem = adapter.getItemCount2() - 1;
            } else {
                targetItem = index;
            }
        }
        
        int itemWidth = this.getItemWidth();
        this.getViewAreaWidth();
        int targetScrollX = itemWidth * targetItem;
        this.targetIndex = targetItem;
        // Without animation the fling runs with duration 0 and the last flag true; with animation
        // it gets the computed duration and false.
        if (duration <= 0) {
            AbstractFlingScroller currentScroller = this.scroller;
            currentScroller.startFling(currentScroller.horizontalScroller.current, targetScrollX, 0, !sameItem, notify, true);
        } else {
            AbstractFlingScroller currentScroller = this.scroller;
            currentScroller.startFling(currentScroller.horizontalScroller.current, targetScrollX, duration, !sameItem, notify, false);
        }
        
    }
    
    /**
     * Marks the rect as holding the item on the surface and tells the adapter, then records the
     * binding in the renderer with rectListener as the token.
     */
    public final void bindRect(RecordSurfaceView.RectEventListener listener, int index, int rectIndex) {
        this.surface.updateRect(rectIndex, index, true);
        PageAdapter adapter = (PageAdapter) this.host;
        Objects.requireNonNull(adapter);
        adapter.onRectBound(index);
        RecordSurfaceView.EventToken token = this.rectListener;
        ((PageAdapter.ItemRenderer) listener).handleEvent(index, rectIndex, null, token);
    }
    
    @Override
    @TargetApi(24)
    public void onVisibilityAggregated(boolean isVisible) {
        // Both branches only check that the surface exists.
        super.onVisibilityAggregated(isVisible);
        if (!isVisible) {
            Objects.requireNonNull(this.surface);
        } else {
            Objects.requireNonNull(this.surface);
        }
        
    }
    
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != 0) {
            Objects.requireNonNull(this.surface);
        } else {
            Objects.requireNonNull(this.surface);
        }
        
    }
    
    @Override
    public void scrollBy(int x, int y) {
        // Routes View scrolling into the fling scroller, so the frame itself never scrolls. y is
        // ignored, and x is taken relative to the scroller's current x.
        if (x != 0) {
            this.scrollToX(x + this.scroller.horizontalScroller.current);
        }
        
    }
    
    @Override
    public void scrollTo(int x, int y) {
        // Treats x as an absolute scroll x; y is ignored.
        this.scrollToX(x);
    }
    
    public void setCardFlingModeDraw(boolean cardFlingMode) {
        this.cardFlingMode = cardFlingMode;
        // With a host, the scroll snaps to the current item before the render thread pauses.
        // Without one, only the flag changes.
        if (cardFlingMode) {
            PagerHost currentHost = this.host;
            if (currentHost != null) {
                Objects.requireNonNull(currentHost);
                this.updateScrollPosition();
                ((PageAdapter) this.host).getCurrentItem2();
                this.surface.pauseRenderThread();
            }
        } else {
            this.surface.resumeRenderThread();
        }
        
    }
    
    public void setDisplayArea(float displayArea) {
        this.displayArea = displayArea;
        
        // Writes only the first cachedRectCount rects, so the pool must already hold that many;
        // setZoomAndDisplayArea grows it before calling here.
        for (int index = 0; index < this.cachedRectCount; ++index) {
            this.surface.renderThread.rects.get(index).displayArea = displayArea;
        }
        
    }
    
    /**
     * Replacing the host with the one already set returns at once. Otherwise this releases the old
     * adapter's rects, attaches pageChangeListener to the new adapter, resyncs the scroll, and may
     * replay selection, animate or enter card fling mode.
     */
    public final void setHostAndMode(int mode, PagerHost newHost, boolean scrollToCurrent) {
        synchronized (this.lock) {
            if (this.host == newHost) {
                return;
            }
            System.currentTimeMillis();
            this.setMode(mode);
            if (this.surface.hasRenderThread()) {
                PagerHost oldHost = this.host;
                if (oldHost != null) {
                    Objects.requireNonNull(oldHost);
                    if (newHost != null) {
                        Objects.requireNonNull(newHost);
                        int currentIndex = ((PageAdapter) this.host).getCurrentIndex();
                        PageAdapter oldAdapter = (PageAdapter) this.host;
                        Objects.requireNonNull(oldAdapter);
                        if (oldAdapter.renderer == null) {
                            // These lookups create missing renderers on the old and new adapters;
                            // no binding changes happen here.
                            oldAdapter.renderer = oldAdapter.new ItemRenderer();
                        }
                        
                        int rectIndex = oldAdapter.renderer.getItemIndex(currentIndex);
                        if (currentIndex >= 0 && rectIndex >= 0) {
                            Objects.requireNonNull(this.host);
                            PageAdapter previousAdapter = (PageAdapter) this.host;
                            Objects.requireNonNull(previousAdapter);
                            ((PageAdapter) this.host).getCurrentIndex();
                            if (previousAdapter.renderer == null) {
                                previousAdapter.renderer = previousAdapter.new ItemRenderer();
                            }
                            
                            PageAdapter.ItemRenderer previousRenderer = previousAdapter.renderer;
                            PageAdapter newAdapter = (PageAdapter) newHost;
                            newAdapter.getCurrentIndex();
                            if (newAdapter.renderer == null) {
                                newAdapter.renderer = newAdapter.new ItemRenderer();
                            }
                            
                            if (previousRenderer == newAdapter.renderer) {
                                newAdapter.getCurrentIndex();
                            }
                        }
                        
                        // Every branch ends in this call, made while host still points at the old
                        // adapter, so the old adapter's rects are released before the swap.
                        this.recycleOutOfRange(-1, -1);
                    } else {
                        this.recycleOutOfRange(-1, -1);
                    }
                } else {
                    this.recycleOutOfRange(-1, -1);
                }
            } else {
                this.recycleOutOfRange(-1, -1);
            }
            
            if (newHost != null) {
                Objects.requireNonNull(newHost);
            }
            
            this.host = newHost;
            // newHost must not be null: the surfaceSource write on the next line throws
            // NullPointerException for null.
            OnPageChangeCallback callback = this.pageChangeListener;
            ((PageAdapter) newHost).surfaceSource = callback;
            Objects.requireNonNull(newHost);
            this.updateScrollPosition();
            if (this.surface.hasRenderThread()) {
                // Replays selection of the new adapter's current item without animation through
                // the EdgeGesturePager path.
                this.pageChangeListener.onPageSelected(((PageAdapter) this.host).getCurrentItem2(), false);
            }
            
            if (scrollToCurrent) {
                int currentItem = ((PageAdapter) this.host).getCurrentItem2();
                ((EdgeGesturePager) this).startAnimatedScroll(currentItem, 0.0F, false);
            }
            
            if (this.surface.hasRenderThread()) {
                // Mode 1 enters card fling mode, which pauses the render thread.
                if (this.getHostMode() == 1) {
                    if (!this.cardFlingMode) {
                        this.setCardFlingModeDraw(true);
                    }
                } else {
                    this.getHostMode();
                }
            }
            
            Objects.requireNonNull(this.host);
            PageAdapter currentAdapter = (PageAdapter) this.host;
            int currentIndex = currentAdapter.getCurrentIndex();
            // Redraws the current item for the new adapter, then resets the window so
            // getViewPageItemInfos falls back until the next drawPages.
            currentAdapter.redrawItem(currentIndex);
            int[] range = this.visibleIndexRange;
            range[0] = -1;
            range[1] = -1;
            System.currentTimeMillis();
        }
    }
    
    public void setMode(int hostMode) {
        this.hostMode = hostMode;
    }
    
    public void setZoomAndDisplayArea(float zoom) {
        System.currentTimeMillis();
        float effectiveZoom;
        // Any positive zoom sizes the pool as if it were 0.2.
        if (zoom > 0.0F) {
            Objects.requireNonNull(this.toolBar);
            effectiveZoom = 0.2F;
        } else {
            effectiveZoom = zoom;
        }

        int visibleItemWidth = (int) ((1.0F - effectiveZoom) * this.getItemWidth());
        // Width 1080 at zoom 0.2 gives a visible width of 864 and ceil(1.25) = 2 rects, stored as
        // 3. Zoom 0 gives ceil(1) = 1, stored as 1 + 2 = 3.
        int rectCount = (int) Math.ceil(this.surface.getWidth() * 1.0F / visibleItemWidth);
        this.cachedRectCount = rectCount;
        if (rectCount <= 1) {
            rectCount += 2;
            this.cachedRectCount = rectCount;
        } else {
            this.cachedRectCount = rectCount + 1;
        }

        // Compares the needed window size with the pool the render thread already holds.
        int missingRects = this.cachedRectCount - this.surface.getRectCount();
        int index = 0;
        if (missingRects > 0) {
            // Each missing slot adds a rect and a toolbar rect, keeping both lists the same
            // length. Each gets a SurfaceTexture frame listener, the view for page rects and
            // toolBarFrameListener for toolbar rects.
            for (int added = 0; added < missingRects; ++added) {
                RecordSurfaceView view = this.surface;
                RecordSurfaceView.RenderThread renderThread = view.renderThread;
                renderThread.rects.add(new RenderTarget());
                renderThread.toolBarRects.add(new RenderTarget());
                List<RenderTarget> rects = renderThread.rects;
                renderThread.initRect(rects.get(rects.size() - 1));
                List<RenderTarget> toolBarRects = renderThread.toolBarRects;
                RenderTarget toolBarRect = toolBarRects.get(toolBarRects.size() - 1);
                if (toolBarRect.surfaceTexture == null) {
                    renderThread.createSurfaceTexture(toolBarRect, false);
                }
                toolBarRect.setBufferSize(renderThread.bufferWidth, renderThread.bufferHeight);
                // A toolbar rect starts with no texture id.
                toolBarRect.textureId = -1;
                List<RenderTarget> newRects = view.renderThread.rects;
                newRects.get(newRects.size() - 1).surfaceTexture.setOnFrameAvailableListener(view);
                List<RenderTarget> newToolBarRects = view.renderThread.toolBarRects;
                newToolBarRects.get(newToolBarRects.size() - 1).surfaceTexture.setOnFrameAvailableListener(view.toolBarFrameListener);
                Thread.currentThread().getName();
            }
        } else if (missingRects < 0 && this.surface.getRectCount() > 5) {
            for (int removed = 0; removed < -missingRects; ++removed) {
            }
        }

        // The raw zoom, not the 0.2 used for sizing, goes to every rect in both lists.
        for (; index < this.surface.getRectCount(); ++index) {
            RecordSurfaceView.RenderThread renderThread = this.surface.renderThread;
            renderThread.rects.get(index).zoom = zoom;
            renderThread.toolBarRects.get(index).zoom = zoom;
        }

        System.currentTimeMillis();
        // The display area is a third of the zoom: zoom 0.6 gives 0.2.
        this.setDisplayArea(zoom / 3.0F);
    }
    
    @Override
    public void onRenderReady() {
    }
    
    /**
     * Left scroll edge. This method is not final, so a subclass can move it, and getMinScrollX
     * moves with it.
     */
    public int getXLeftEdge() {
        return 0;
    }

    public abstract void setViewPagerListener(GesturePager.PageChangeListener listener);

    /**
     * Scroll x counts in item widths, which are the surface's width, so once a new size (the first
     * layout, a rotation) reaches the surface the scroll is put back on the current page.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && this.host != null) {
            this.updateScrollPosition();
        }
    }

    public interface OnPageChangeCallback {
        void onPageSelected(int position, boolean animate);
    }

    public interface PagerHost {
    }

    /**
     * The pager's page change callback, which the adapter's pages call to move the pager to a page.
     */
    public abstract class PageChangeHandler implements OnPageChangeCallback {
        public final PagerView pager = PagerView.this;

        /**
         * Same effect as onPageSelected with the given arguments.
         */
        public void setCurrentPage(int index, boolean animate) {
            onPageSelected(index, animate);
        }
    }

    public abstract class RectAdapter implements RecordSurfaceView.EventToken {
        public final PagerView owner = PagerView.this;

        public LockableSurface getSurface(int index) {
            RecordSurfaceView.RenderThread renderThread = PagerView.this.surface.renderThread;
            // Null when the render thread is missing or the index falls outside the rect list.
            return renderThread != null && index >= 0 && index < renderThread.rects.size() ? renderThread.rects.get(index).surface : null;
        }

        public void onSurfaceDrawn(int index) {
            // Negative indices are ignored. Otherwise the rect must already have a SurfaceTexture
            // before the surface records it as the last one drawn.
            if (index < 0) {
                return;
            }
            Objects.requireNonNull(PagerView.this.surface.renderThread.rects.get(index).surfaceTexture);
            PagerView.this.surface.setTextureLastDrawCanvasViewIndex(index);
        }
    }
}
