package pridelin.blink.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A bar whose content can be dragged sideways, up to a quarter of its width, and springs back
 * when let go. Listeners hear the drag as a fraction of that extent, -1 (left) to 1 (right), on
 * every move and once more on release; the toolbar uses it to switch tabs.
 */
public class ViewDraggableLayout extends FrameLayout {
    public List<DragListener> listeners;
    /** When set, a sideways drag that starts on a child button is taken from it. */
    public boolean interceptTouchEvent;
    public final int touchSlop;
    public float downX;
    public float downY;
    public boolean dragging;

    public ViewDraggableLayout(Context context) {
        this(context, null);
    }

    public ViewDraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    public int getMaxDrag() {
        return Math.max(1, getWidth() / 4);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (interceptTouchEvent && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                dispatchDrag(event.getX() - downX, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dispatchDrag(event.getX() - downX, true);
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void dispatchDrag(float dx, boolean released) {
        int max = getMaxDrag();
        float offset = Math.max(-max, Math.min(max, dx));
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            if (released) {
                content.animate().translationX(0).setDuration(150).start();
            } else {
                content.setTranslationX(offset);
            }
        }
        if (listeners != null) {
            float fraction = offset / max;
            for (DragListener listener : listeners) {
                listener.onDrag(fraction, released);
            }
        }
    }

    /** fraction: -1..1 of the drag extent; released: the finger has been lifted. */
    public interface DragListener {
        default void onDrag(float fraction, boolean released) {
            onDragReleased(fraction, released);
        }

        default void onDragReleased(float fraction, boolean released) {
        }
    }
}
