/*
 * Animates an ExpandablePanel's height: on each frame it writes the animator's Integer value into
 * the shared LayoutParams and sets them again on panelView, so the panel lays out at that height.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ExpandablePanel target;
    public final ViewGroup.LayoutParams params;

    public HeightAnimatorListener(ExpandablePanel p, ViewGroup.LayoutParams params) {
        target = p;
        this.params = params;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ExpandablePanel panel = target;
        ViewGroup.LayoutParams lp = params;
        lp.height = (Integer) animator.getAnimatedValue();
        panel.panelView.setLayoutParams(lp);
    }

}
