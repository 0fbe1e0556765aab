/*
 * Latches each frame made available on the SurfaceTexture into its texture and raises the shared
 * RecordSurfaceView.textureUpdated flag. Unless the render thread is paused, it then draws at
 * once, stamped with the current nanosecond time.
 */
package app.pager;

import android.graphics.SurfaceTexture;

public class FrameListener implements SurfaceTexture.OnFrameAvailableListener {
  public final RecordSurfaceView.RenderThread renderer;

  public FrameListener(RecordSurfaceView.RenderThread renderThread) {
    this.renderer = renderThread;
  }

  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    surfaceTexture.updateTexImage();
    RecordSurfaceView.textureUpdated = true;
    if (!renderer.paused) {
      renderer.drawFrame(System.nanoTime());
    }
    boolean pause = renderer.paused;
  }
}
