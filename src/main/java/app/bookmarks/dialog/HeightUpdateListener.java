/*
 * Animation step for expanding the folder picker's panel: each frame writes the animated int into
 * the shared layout params' height and reapplies them, so the panel is laid out again at that
 * height.
 */
package app.bookmarks.dialog;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FolderPickerFragment owner;
    public final ViewGroup.LayoutParams params;

    public HeightUpdateListener(FolderPickerFragment owner, ViewGroup.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        params.height = ((Integer) animator.getAnimatedValue()).intValue();
        owner.folderPanel.setLayoutParams(params);
    }
}
