/*
 * Base for panels floated over other content. onAttach reads optional gravity, width and height
 * arguments; onCreateView wraps the subclass view from createContentView in a FrameLayout filling
 * its parent, placed with those values and given a rounded-corner background. onCreateAnimator
 * fades and slides the panel in and out, sliding from the side its gravity anchors it to.
 */
package app.pageinfo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import pridelin.blink.R;
import app.ui.util.ViewFactory;

public abstract class OverlayFragment extends Fragment {
    /**
     * Outer FrameLayout returned as the fragment's view; it is created fresh on each onCreateView.
     */
    public ViewGroup container;
    public View contentView;
    /**
     * width, height and gravity are defaults that onAttach can override from arguments before
     * onCreateView uses them.
     */
    public int height = -2;
    public int width = -2;
    public int gravity = 8388693;

    public abstract View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null leaves transitions to the Animator from onCreateAnimator.
        return null;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // With no view there is nothing to animate, so null is returned and no animator runs.
        if (getView() == null) {
            return null;
        }
        // Content anchored to the bottom slides from below, otherwise from above
        boolean onTop = false;
        if ((gravity & 80) == 80) {
            onTop = true;
        }
        ObjectAnimator opacityAnimator;
        ObjectAnimator objectAnimatorOfFloat;
        // values starts as a fade from 1 to 0 for exit; entering rewrites it to fade from 0 to 1.
        float[] values = new float[2];
        values[0] = 1.0f;
        values[1] = 0.0f;
        if (enter) {
            values[0] = 0.0f;
            values[1] = 1.0f;
            opacityAnimator = ObjectAnimator.ofFloat(getView(), "alpha", values);
        } else {
            opacityAnimator = ObjectAnimator.ofFloat(getView(), "alpha", values);
        }
        if (enter) {
            // Entering moves from 120 or -120 pixels offset back to 0; exiting moves from 0 out to
            // the same offset.
            objectAnimatorOfFloat = ObjectAnimator.ofFloat(getView(), "translationY", new float[]{onTop ? 120.0f : -120.0f, 0.0f});
        } else {
            objectAnimatorOfFloat = ObjectAnimator.ofFloat(getView(), "translationY", new float[]{0.0f, onTop ? 120.0f : -120.0f});
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(opacityAnimator).with(objectAnimatorOfFloat);
        // Fade and slide run together for one duration read from an integer resource, both
        // accelerating.
        animatorSet.setDuration((long) requireContext().getResources().getInteger(R.integer.d));
        animatorSet.setInterpolator(new AccelerateInterpolator());
        return animatorSet;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Keys absent from a non-empty bundle keep the current field value, and a missing or empty
        // bundle leaves all three defaults.
        if (!(bundle == null || bundle.isEmpty())) {
            this.gravity = bundle.getInt("gravity", this.gravity);
            this.width = bundle.getInt("width", this.width);
            this.height = bundle.getInt("height", this.height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean bottomAligned = false;
        this.container = new FrameLayout(requireContext());
        // Subclasses build their views and fill their view fields here, before their onViewCreated
        // runs; the container passed is the fragment's parent, not this.container.
        this.contentView = createContentView(inflater, container, savedInstanceState);
        this.container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The content is sized by width and height and placed inside the full-size container by
        // gravity.
        FrameLayout.LayoutParams overlayContentParams = new FrameLayout.LayoutParams(this.width, this.height, this.gravity);
        this.container.addView(this.contentView, overlayContentParams);
        View contentView2 = this.contentView;
        // Same bottom test as the transition in onCreateAnimator.
        if ((this.gravity & 80) == 80) {
            bottomAligned = true;
        }
        ViewCompat.setBackground(contentView2, ViewFactory.roundedCornerDrawable(requireContext(), bottomAligned));
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
