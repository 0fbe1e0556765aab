/*
 * Animator listener that hides its target when an animation ends: GONE when goneOnEnd is set, and
 * INVISIBLE otherwise.
 */
package app.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    public final View target;
    public final boolean goneOnEnd;

    public VisibilityAnimatorListener(View target, boolean goneOnEnd) {
        this.target = target;
        this.goneOnEnd = goneOnEnd;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.target.setVisibility(this.goneOnEnd ? View.GONE : View.INVISIBLE);
    }
}
