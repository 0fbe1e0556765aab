/*
 * Interpolates a two-axis scroll over time. Each ScrollAxis holds a start, end, duration and start
 * time. computeScrollOffset moves both axes' current positions along a viscous-fluid easing curve,
 * with progress measured by the horizontal axis's start time and duration. isFinished needs both
 * axes finished. ScrollAxis also builds two 101-entry spline tables when the class loads.
 */
package ui.carousel.scroll;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import shared.util.math.helpers.StringUtils;

public class PagerScroller {

    public final ScrollAxis horizontalScroller;
    public Interpolator interpolator;
    public final ScrollAxis verticalScroller;

    public PagerScroller(Context context) {
        this.interpolator = new ViscousFluidInterpolator();
        this.horizontalScroller = new ScrollAxis(context);
        this.verticalScroller = new ScrollAxis(context);
    }

    /**
     * Returns false only if both axes were already finished; the call that completes the scroll
     * still returns true, so callers get one last frame. For example, start 0, end 300, duration
     * 200 and 100 ms elapsed give progress 0.5.
     */
    public boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        ScrollAxis horizontal = this.horizontalScroller;
        float progress = (float) (currentTime - horizontal.startTime) / horizontal.duration;
        if (progress < 1.0f) {
            float interpolation = this.interpolator.getInterpolation(progress);
            ScrollAxis horizontalAxis = this.horizontalScroller;
            int horizontalStart = horizontalAxis.start;
            // Positions are rounded to whole pixels.
            int current = Math.round(((float) (horizontalAxis.end - horizontalStart)) * interpolation) + horizontalStart;
            horizontalAxis.current = current;
            int verticalPosition = this.verticalScroller.start;
            verticalPosition = Math.round(interpolation * ((float) (this.verticalScroller.end - verticalPosition))) + verticalPosition;
            this.verticalScroller.current = verticalPosition;
        }
        else {
            this.horizontalScroller.finish();
            this.verticalScroller.finish();
        }
        return true;
    }

    public final boolean isFinished() {
        if (this.horizontalScroller.finished) {
            if (this.verticalScroller.finished) {
                return true;
            }
        }

        return false;
    }

    /**
     * Eases on an input scaled by 8: below 1 it uses x - (1 - e^-x), and from 1 up it passes
     * e^(1-x) to StringUtils.scaleOffset.
     */
    public static class ViscousFluidInterpolator implements Interpolator {

        public static final float normalizeFactor;
        public static final float offsetFactor;

        static {
            // normalizeFactor is the reciprocal of the curve at 1, so the normalized curve reaches
            // 1 there; offsetFactor is 1 minus that normalized value and only absorbs float
            // rounding.
            normalizeFactor = 1.0f / ViscousFluidInterpolator.viscousFluid(1.0f);
            offsetFactor = 1.0f - ViscousFluidInterpolator.viscousFluid(1.0f) * ViscousFluidInterpolator.normalizeFactor;
        }

        public static float viscousFluid(float input) {
            float scaled = input * 8.0f;
            if (scaled < 1.0f) {
                scaled = scaled - (1.0f - ((float)Math.exp(-scaled)));
            }
            else {
                scaled = StringUtils.scaleOffset(1.0f, ((float)Math.exp(1.0f - scaled)), 0.63212055f, 0.36787945f);
            }
            return scaled;
        }

        @Override  // android.animation.TimeInterpolator
        public float getInterpolation(float input) {
            float value = ViscousFluidInterpolator.viscousFluid(input);
            float factor = ViscousFluidInterpolator.normalizeFactor;
            value = value * factor;
            // The offset is added only to positive values, so an input of 0 still yields exactly
            // 0.
            if (value > 0.0f) {
                value += ViscousFluidInterpolator.offsetFactor;
            }
            return value;
        }
    }

    /**
     * One axis of a scroll; it starts finished, so a new scroller stays idle until start is
     * called.
     */
    public static class ScrollAxis {

        public int current;
        public int duration;
        public int end;
        public boolean finished;
        public int mode;
        public int start;
        public long startTime;
        public static final float[] splinePositions;
        public static final float[] splineTimes;
        public float velocity;
        public int velocityCount;

        // Precomputes the spline position and time tables by bisection.
        static {
            Math.log(0.78);
            Math.log(0.9);
            splinePositions = new float[101];
            splineTimes = new float[101];
            float positionMin = 0.0f;
            float timeMin = 0.0f;
            int index = 0;
            outer:
            while (index < 100) {
                // For each of 100 evenly spaced alpha values, bisection finds the parameter at
                // which the time curve hits alpha within 1e-5 and stores the position curve's
                // value there; a second bisection does the reverse for splineTimes. The lower
                // bounds are not reset between indexes, while the upper bounds restart at 1.
                float alpha = ((float) index) / 100.0f;
                float positionMax = 1.0f;
                while (true) {
                    float t = StringUtils.divideOffset(positionMax, positionMin, 2.0f, positionMin);
                    float complement = 1.0f - t;
                    float coefficient = t * 3.0f * complement;
                    float cube = t * t * t;
                    // Both curves have the cubic form (a·t + b·(1-t))·3t(1-t) + t³: the time curve
                    // uses 0.35 and 0.175, the position curve 1 and 0.5.
                    float timeValue = (0.35000002f * t + complement * 0.175f) * coefficient + cube;
                    if (Math.abs(timeValue - alpha) < 1e-05) {
                        ScrollAxis.splinePositions[index] = (complement * 0.5f + t) * coefficient + cube;
                        float timeMax = 1.0f;
                        while (true) {
                            float u = StringUtils.divideOffset(timeMax, timeMin, 2.0f, timeMin);
                            float uComplement = 1.0f - u;
                            float uCoefficient = 3.0f * u * uComplement;
                            float uCube = u * u * u;
                            float positionValue = (uComplement * 0.5f + u) * uCoefficient + uCube;
                            if (Math.abs(positionValue - alpha) < 1e-05) {
                                ScrollAxis.splineTimes[index] = (u * 0.35000002f + uComplement * 0.175f) * uCoefficient + uCube;
                                index++;
                                continue outer;
                            }

                            // A value above alpha lowers the upper bound; a value below raises the
                            // lower bound.
                            if (positionValue > alpha) {
                                timeMax = u;
                                continue;
                            }

                            timeMin = u;
                        }
                    }

                    if (timeValue > alpha) {
                        positionMax = t;
                        continue;
                    }

                    positionMin = t;
                }
            }

            // The loop fills only indexes 0 to 99, so both tables end with 1 set directly.
            ScrollAxis.splineTimes[100] = 1.0f;
            ScrollAxis.splinePositions[100] = 1.0f;
        }

        public ScrollAxis(Context context) {
            super();
            ViewConfiguration.getScrollFriction();
            this.mode = 0;
            this.finished = true;
            float density = context.getResources().getDisplayMetrics().density;
        }

        public void finish() {
            // Jumps straight to end and marks the axis finished.
            this.current = this.end;
            this.finished = true;
        }

        public void start(int start, int delta, int duration) {
            this.finished = false;
            this.start = start;
            this.current = start;
            // end is start plus delta, so start 100 with delta -40 gives 60. The start time comes
            // from the animation clock that computeScrollOffset measures against, and the velocity
            // state is reset.
            this.end = start + delta;
            this.startTime = AnimationUtils.currentAnimationTimeMillis();
            this.duration = duration;
            this.velocity = 0.0f;
            this.velocityCount = 0;
        }
    }
}
