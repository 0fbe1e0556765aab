/*
 * Tracks whether a frame is latched: released starts true, turns false after updateTexImage and
 * true after releaseTexImage, and isReleased reports this flag instead of asking the platform.
 */
package app.pager;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;

public class ManagedSurfaceTexture extends SurfaceTexture {

  /**
   * The two-argument SurfaceTexture constructor needs API 19.
   */
  @TargetApi(19)
  public ManagedSurfaceTexture(int textureId, boolean isSingleBufferMode) {
    super(textureId, isSingleBufferMode);
  }

  public boolean released = true;

  @Override public boolean isReleased() {
    return released;
  }

  @Override public void releaseTexImage() {
    super.releaseTexImage();
    released = true;
  }

  @Override public void updateTexImage() {
    super.updateTexImage();
    released = false;
  }
}
