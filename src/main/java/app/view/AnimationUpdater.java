/*
 * Animator update listener that moves a view from a fixed start position toward its
 * DragTouchListener's current targetX and targetY by the animated fraction, keeping the view's
 * size.
 */
package app.view;

import android.animation.ValueAnimator;
import android.view.View;

public class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final DragTouchListener owner;
    public final int startX;
    public final int startY;

    public AnimationUpdater(DragTouchListener owner, int x, int y, View view) {
        this.owner = owner;
        this.startX = x;
        this.startY = y;
        this.view = view;
    }
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        DragTouchListener owner = this.owner;
        int _x =startX;
        int _y = startY;
        View view = this.view;
        float value = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // Linear interpolation: with start 100, target 300 and value 0.5 the result is 200.
        // Overshoot values above 1 carry the view past the target before it settles.
        int x = (int)(_x+value*(owner.targetX-_x));
        int y = (int)(_y+value*(owner.targetY-_y));
        view.layout(x, y, view.getWidth() + x, y + view.getHeight());
    }
}
