package app.pager;

import app.pager.shape.RectDrawable;
import app.pager.shape.RectVertices;
import app.pager.shape.ShapeModel;

/**
 * A textured rectangle that drawer renders through the transform model. activeTexture is -1 until
 * one is assigned.
 */
public class RenderTarget {

  public RectDrawable drawer;
  public ShapeModel transform;
  public int textureId;

  public RenderTarget() {
    this.transform = new ShapeModel(RectVertices.ShapeType.RECTANGLE);
    drawer = new RectDrawable(this.transform);
  }

  public int activeTexture = -1;
  public float scaleX;
  public float scaleY;
  public boolean updating;
  public float translationX = 0;
  public float translationY = 0;
  public ManagedSurfaceTexture surfaceTexture;
  public LockableSurface surface;
  /** The zoom the pager gives (0: full size) and the display area, zoom / 3. */
  public float zoom;
  public float displayArea;
  /** The GL texture the surfaceTexture latches into; 0 until made on the render thread. */
  public int textureName;
  public boolean singleBufferMode;

  /**
   * Either field may be null. The surface is released before the texture it draws into.
   */
  public void release() {
    if (surface != null) surface.release();
    if (surfaceTexture != null) surfaceTexture.release();
  }

  /**
   * surfaceTexture must already be set. The same texture is returned.
   */
  public ManagedSurfaceTexture setBufferSize(int width, int height) {
    int width1 = width;
    int height1 = height;
    surfaceTexture.setDefaultBufferSize(width1, height1);
    return surfaceTexture;
  }
}
