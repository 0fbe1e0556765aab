/*
 * Wraps Surface with a locked flag, so a second lock while a canvas is out returns null instead of
 * reaching the platform. Unlocking posts only while a lock is held. PageAdapter checks locked
 * before drawing into one.
 */
package app.pager;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public class LockableSurface extends Surface {

  public boolean locked;

  public LockableSurface(SurfaceTexture surfaceTexture) {
    super(surfaceTexture);
  }

  @Override public Canvas lockCanvas(Rect dirty) {
    if (locked) {
      return null;
    }
    locked = true;
    return super.lockCanvas(dirty);
  }

  @Override public Canvas lockHardwareCanvas() {
    if (locked) {
      return null;
    }
    locked = true;
    return super.lockHardwareCanvas();
  }

  @Override public void unlockCanvasAndPost(Canvas canvas) {
    if (locked) {
      locked = false;
      super.unlockCanvasAndPost(canvas);
    }
  }
}
