/*
 * Replaces the platform overscroll glow with a blurred circle whose lower cap is clipped to the
 * edge area and scaled vertically by the current pull. onPull, onAbsorb and onRelease set a small
 * state machine plus start and target values; draw calls update, which eases stretch and height
 * along a decelerating curve over animDuration and advances the state when an animation ends.
 * States are 0 idle, 1 pulling, 2 absorbing a fling, 3 fading out and 4 slowly decaying after a
 * pull. draw relies on radius, scaleFactor and bounds, which setSize fills in.
 */
package l.c.e.k.edge;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.EdgeEffect;

import pridelin.blink.R;

import app.net.PageHtml;

public class GlowEdgeEffect extends EdgeEffect {

    /**
     * Sine and cosine of a fixed angle in radians; setSize uses them to turn a width into a circle
     * radius and cap height.
     */
    public static final float sinAngle = (float) Math.sin(0.39269908169872414);
    public static final float cosAngle = (float) Math.cos(0.39269908169872414);

    public final Rect bounds = new Rect();
    public final Interpolator interpolator;
    public final Paint paint = new Paint();

    /**
     * radius is the circle's radius; scaleFactor shrinks the cap vertically when the view height
     * can't hold it.
     */
    public float radius;
    public float scaleFactor;

    /**
     * Horizontal glow position as a fraction of width, 0.5 centred; update eases it toward
     * targetOffsetX each frame.
     */
    public float offsetX = 0.5f;
    public float targetOffsetX = 0.5f;

    public int state = 0;
    public long animStartTime;
    public float animDuration;
    /**
     * Each value is interpolated by update from start to target and written to current.
     */
    public float startStretch, targetStretch, currentStretch;
    public float startHeight, targetHeight, currentHeight;
    /**
     * Sum of signed pull deltas since the last onRelease, which resets it to 0.
     */
    public float pullDistance;

    public GlowEdgeEffect(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(PageHtml.getSettings().useAlternateColor() ? R.color.aa : R.color.a0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // setBlendMode and EdgeEffect.DEFAULT_BLEND_MODE exist only from API 29, so older versions
        // keep the paint's default mode.
        if (Build.VERSION.SDK_INT >= 29) {
            paint.setBlendMode(EdgeEffect.DEFAULT_BLEND_MODE);
        }

        interpolator = new DecelerateInterpolator();
    }

    @Override
    public boolean draw(Canvas canvas) {
        update();

        int count = canvas.save();
        float centerX = bounds.centerX();
        // The centre sits radius above the bottom of bounds, so only the circle's lowest cap falls
        // inside the clip.
        float centerY = bounds.height() - radius;

        // Scaling pivots on the top edge, so the cap grows down from the edge with currentHeight
        // and vanishes at 0.
        canvas.scale(1, Math.min(currentHeight, 1) * scaleFactor, centerX, 0);

        // offsetX is clamped to [0,1] and centred; width 1000 and offsetX 1 give dx 0.5 and a
        // 250px shift.
        float dx = Math.max(0, Math.min(offsetX, 1)) - 0.5f;
        float translateX = bounds.width() * dx / 2;

        // The clip extends 2% below bounds to match the blur radius set in setSize, so the blurred
        // rim isn't cut off.
        canvas.clipRect(bounds.left, bounds.top,
                bounds.right,
                bounds.bottom + bounds.bottom * 0.02f);
        canvas.translate(translateX, 0);
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.restoreToCount(count);

        // End of animation
        boolean drawCheck = state == 3 && currentHeight == 0;
        if (drawCheck) {
            state = 0;
        }

        return state != 0 || drawCheck;
    }

    private void update() {
        long currAnimTime = AnimationUtils.currentAnimationTimeMillis();
        // Elapsed fraction of the current animation, clamped to 1; 300ms into a 600ms fade gives
        // 0.5.
        float animTime = Math.min((currAnimTime - animStartTime) / animDuration, 1);
        float t = interpolator.getInterpolation(animTime);

        currentStretch = (targetStretch - startStretch) * t + startStretch;
        currentHeight = (targetHeight - startHeight) * t + startHeight;
        // Moves halfway to the target each frame regardless of time: from 0.5 toward 1 it goes
        // 0.75, 0.875 and so on.
        offsetX = (offsetX + targetOffsetX) / 2.0f;

        // A finished pull decays to zero over 2000ms and a finished absorb fades over 600ms;
        // states 3 and 4 need no new animation because their targets are already 0.
        if (animTime >= 0.999f) {
            switch (state) {
                case 1:
                    state = 4;
                    animStartTime = AnimationUtils.currentAnimationTimeMillis();
                    animDuration = 2000f;

                    startStretch = currentStretch;
                    startHeight = currentHeight;
                    targetStretch = 0;
                    targetHeight = 0;
                    break;

                case 2:
                    state = 3;
                    animStartTime = AnimationUtils.currentAnimationTimeMillis();
                    animDuration = 600;

                    startStretch = currentStretch;
                    startHeight = currentHeight;
                    targetStretch = 0;
                    targetHeight = 0;
                    break;

                case 3:
                    state = 0;
                    break;

                case 4:
                    state = 3;
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Stops immediately without clearing heights; a later onAbsorb starts from the leftover
        // currentHeight.
        state = 0;
    }

    @Override
    public BlendMode getBlendMode() {
        if (Build.VERSION.SDK_INT >= 29) {
            return paint.getBlendMode();
        }
        return null;
    }

    @Override
    public int getColor() {
        return paint.getColor();
    }

    @Override
    public int getMaxHeight() {
        // Twice the edge area's height, rounded to the nearest pixel.
        return (int) (bounds.height() * 2 + 0.5f);
    }

    @Override
    public boolean isFinished() {
        return state == 0;
    }

    @Override
    public void onAbsorb(int velocity) {
        state = 2;
        // Speed is clamped to 100..10000. The duration works out in milliseconds, so 1000 gives
        // about 20ms.
        velocity = Math.min(Math.max(100, Math.abs(velocity)), 10000);
        animStartTime = AnimationUtils.currentAnimationTimeMillis();
        animDuration = 0.15f + velocity * 0.02f;

        startStretch = 0.09f;
        startHeight = Math.max(currentHeight, 0f);
        // velocity/100 is integer division: 1000 gives 10*1000*0.000075 + 0.025 = 0.775, and 10000
        // caps at 1.
        targetHeight = Math.min(0.025f + (velocity / 100 * velocity) * 0.00015f / 2, 1);
        // Stretch is at least 0.09 and at most 0.15; 1000 gives 0.06, so 0.09 is used.
        targetStretch = Math.max(startStretch, Math.min(velocity * 6 * 0.00001f, 0.15f));

        targetOffsetX = 0.5f;
    }

    @Override
    public void onPull(float deltaDistance) {
        onPull(deltaDistance, 0.5f);
    }

    @Override
    public void onPull(float deltaDistance, float displacement) {
        long currAnimTime = AnimationUtils.currentAnimationTimeMillis();
        targetOffsetX = displacement;

        // Don't restart pull while animation is running
        if (state == 4 && currAnimTime - animStartTime < animDuration) {
            return;
        }

        if (state != 1) {
            currentHeight = Math.max(0f, currentHeight);
        }

        state = 1;
        animStartTime = currAnimTime;
        animDuration = 167;
        pullDistance += deltaDistance;

        // Each pull adds 0.8 times its size to the stretch, capped at 0.15.
        currentStretch = startStretch = Math.min(0.15f, currentStretch + Math.abs
                (deltaDistance) * 0.8f);

        if (pullDistance == 0) {
            startHeight = currentHeight = 0;
        } else {
            float absdd = Math.abs(pullDistance);
            float dist = bounds.height();
            // Height grows with the square root of pull times edge height: height 100 and pull 0.1
            // give (1 - 0.316 - 0.3) / 0.7 = 0.548; products below about 2.04 give 0.
            startHeight = currentHeight = (float) (Math.max(0, 1 - 1 / Math.sqrt(absdd * dist) - 0.3) / 0.7);
        }

        // With targets equal to current values, update holds the glow steady for the 167ms pull
        // window, after which state 4 starts the slow decay.
        targetStretch = currentStretch;
        targetHeight = currentHeight;
    }

    @Override
    public void onRelease() {
        // A release during an absorb or when idle only clears the pull sum and leaves any running
        // animation alone.
        pullDistance = 0;
        if (state != 1 && state != 4) {
            return;
        }

        state = 3;
        startStretch = currentStretch;
        startHeight = currentHeight;
        targetStretch = 0;
        targetHeight = 0;
        animStartTime = AnimationUtils.currentAnimationTimeMillis();
        animDuration = 600;
    }

    @Override
    public void setBlendMode(BlendMode blendmode) {
        if (Build.VERSION.SDK_INT >= 29) {
            paint.setBlendMode(blendmode);
        }
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setSize(int width, int height) {
        // A circle with this radius has a chord of 1.2 times the width at the fixed angle, so the
        // cap spans wider than the view. cosw is that cap's height, r(1 - cos).
        float widthRadius = width * 0.6f / sinAngle;
        float cosw = widthRadius - cosAngle * widthRadius;
        float heightRadius = 0.6f * height / sinAngle;
        float cosh = heightRadius - cosAngle * heightRadius;
        // Ratio of the cap height the view height allows to the cap's own height, at most 1, so a
        // short view squashes the cap instead of clipping it.
        float factor = cosw > 0 ? Math.min(cosh / cosw, 1) : 1;

        radius = widthRadius;
        scaleFactor = factor;
        bounds.set(bounds.left, bounds.top, width, (int) Math.min(height, cosw));

        paint.setMaskFilter(new BlurMaskFilter(bounds.bottom * 0.02f, BlurMaskFilter.Blur.NORMAL));
    }
}
