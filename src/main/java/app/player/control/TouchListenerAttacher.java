/*
 * Runnable that hooks the gesture controller's touch listener onto the parent of the controller's
 * root layout, so that parent must exist when it runs.
 */
package app.player.control;

import android.view.ViewGroup;

public class TouchListenerAttacher implements Runnable {
    public final PlayerController owner;
    public TouchListenerAttacher(PlayerController controller) { this.owner = controller; }

    @Override
    public void run() {
        ViewGroup parent = ((ViewGroup) owner.rootLayout.getParent());
        parent.setOnTouchListener(owner.gestureController.touchListener);
    }

}
