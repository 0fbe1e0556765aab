/*
 * Drives a ProgressBar on a scale ten times its original max: animateTo shows the bar, replaces
 * any running ValueAnimator and picks an updater by where the target lies. Below threshold the bar
 * keeps creeping toward threshold after reaching the target. Between threshold and max it moves
 * linearly. At max it fills and fades, and HideOnEndListener hides and resets it. state is 0 while
 * hidden and 1 while tracking.
 */
package app.player.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import java.util.Objects;

/**
 * Animates {@link ProgressBar} view's progress with some bells and whistles attached.
 */
public class ProgressBarAnimator {
	
	public final ProgressBar progressBar;
	
	public ValueAnimator animator;
	
	public int state;
	
	/**
	 * With an original max of 100 these become 1000 and 800.
	 */
	public final int max;
	public final int threshold;
	
	// shows updated manually and hides automatically when reach some point
	public ProgressBarAnimator(final ProgressBar progressBar) {
		Objects.requireNonNull(progressBar, "progressBar can not be null");
		progressBar.setVisibility(View.GONE);
		this.progressBar = progressBar;
		state = 0;
		// increase scale 10 times to remove float part
		max = progressBar.getMax() * 10;
		progressBar.setMax(max);
		// threshold equals 0.8 of max
		threshold = max / 10 * 8;
	}
	
	public void animateTo(int value, boolean fastForward) {
		int progress = value * 10;
		// While idle, a target at or above max is ignored and the bar stays hidden.
		if(state == 0 && progress < max) {
			progressBar.setAlpha(1F);
			progressBar.setVisibility(View.VISIBLE);
			// start tracking
			state = 1;
		}
		if(state != 0) {
			int vp = progressBar.getProgress();
			// With max 1000, a change under 125 is skipped unless the target is max or the bar is
			// at 0.
			if(progress < max && vp != 0 && Math.abs(progress - vp) < (max / 8)) return;
			if(animator != null) {
				// Listeners are removed first because cancel ends the animation, which would run
				// HideOnEndListener and hide the bar mid-track.
				animator.removeAllListeners();
				animator.cancel();
				progressBar.setAlpha(1F);
			}
			animator = ValueAnimator.ofFloat(0F, 1F);
			long duration = Math.abs(vp - progress);
			if(progress < threshold) {
				if(fastForward || vp < progress) {
					// increase duration for mixed callback
					duration += Math.abs(threshold - progress) * 30;
					// For vp 0, target 300 and threshold 800, the duration is 15300 ms and the
					// factor 51, so 300 is reached at 1/51 of the run.
					animator.addUpdateListener(new MixedUpdater(vp, duration / (float)(Math.abs(vp - progress)), progress));
				} else {
					duration = Math.abs(threshold - vp) * 30;
					animator.addUpdateListener(new QuadraticUpdater(vp));
				}
			} else if(progress < max) {
				animator.addUpdateListener(new LinearUpdater(vp, progress));
			} else {
				duration /= 2;
				animator.addUpdateListener(new ProgressUpdater(vp));
				animator.addListener(new HideOnEndListener());
			}
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setDuration(duration);
			// start animation
			animator.start();
		}
	}
	
	// hides and resets the bar when the final animation ends
	public class HideOnEndListener extends AnimatorListenerAdapter {
		@Override
		public void onAnimationEnd(Animator animation) {
			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(0);
			// Back to idle, so the next animateTo below max shows the bar again.
			state = 0;
		}
	}
	
	// quadratic starting from current progress value
	public class QuadraticUpdater implements ValueAnimator.AnimatorUpdateListener {
		public final int start;
		public QuadraticUpdater(int start) {
			this.start = start;
		}
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float value = (float)animation.getAnimatedValue();
			// From 500 with threshold 800 this is 500 + value² · 300, ending at 800.
			progressBar.setProgress((int)(start + (Math.pow(value, 2) * Math.abs(threshold - start))));
		}
	}
	
	// linear animator
	public class LinearUpdater implements ValueAnimator.AnimatorUpdateListener {
		public final int start;
		public final int end;
		public LinearUpdater(int start, int end) {
			this.start = start;
			this.end = end;
		}
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float value = (float)animation.getAnimatedValue();
			progressBar.setProgress((int)(start + (value * (end - start))));
		}
	}
	
	// updates progress to the end limit
	public class ProgressUpdater implements ValueAnimator.AnimatorUpdateListener {
		public final int start;
		public ProgressUpdater(int start) {
			this.start = start;
		}
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float value = (float)animation.getAnimatedValue();
			progressBar.setProgress((int)(start + (value * (max - start))));
			progressBar.setAlpha(1F - value);
		}
	}
	
	// linear and quadratic animation
	public class MixedUpdater implements ValueAnimator.AnimatorUpdateListener {
		public final int start;
		public final float factor;
		public final int end;
		public MixedUpdater(int start, float factor, int end) {
			this.start = start;
			this.factor = factor;
			this.end = end;
		}
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float value = (float)animation.getAnimatedValue();
			// The first term reaches end early and stays there; the second adds up to |threshold −
			// end|, so the bar ends exactly at threshold.
			progressBar.setProgress((int)(start + (Math.min(value * factor, 1F) * (end - start)) + (Math.abs(threshold - end) * value)));
		}
	}
	
}
