package app.ui2;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * A panel that a tap on its toggle view opens and closes, animating its height.
 */
public class ExpandablePanel {
    public final View panelView;
    public boolean expanded;

    public ExpandablePanel(View toggleView, View panelView) {
        this.panelView = panelView;
        this.expanded = panelView.getVisibility() == View.VISIBLE;
        toggleView.setOnClickListener(new ClickForwarder(this));
    }

    public void toggle() {
        ViewGroup.LayoutParams params = panelView.getLayoutParams();
        int full;
        if (expanded) {
            full = panelView.getHeight();
        } else {
            // Measured at the parent's width with no height limit, to know how tall it opens.
            int width = ((View) panelView.getParent()).getWidth();
            panelView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            full = panelView.getMeasuredHeight();
            params.height = 0;
            panelView.setLayoutParams(params);
            panelView.setVisibility(View.VISIBLE);
        }
        expanded = !expanded;
        ValueAnimator animator = expanded ? ValueAnimator.ofInt(0, full) : ValueAnimator.ofInt(full, 0);
        animator.addUpdateListener(new HeightAnimatorListener(this, params));
        animator.setDuration(200);
        animator.start();
    }
}
