package app.pager.shape;

import android.opengl.Matrix;

/**
 * A shape's vertices and the model matrix that places them: the unit shape scaled to half its size
 * on each side and moved to its centre.
 */
public class ShapeModel {
  public final RectVertices vertices;
  public final float[] matrix = new float[16];

  public ShapeModel(RectVertices.ShapeType type) {
    vertices = new RectVertices(type);
    Matrix.setIdentityM(matrix, 0);
  }

  /**
   * Centres the shape at (x, y) and depth z. For example, a 1000 x 600 rect at (500, 300) passes
   * half sizes 500 and 300 and covers 0..1000 and 0..600.
   */
  public void place(float x, float y, float z, float halfWidth, float halfHeight) {
    Matrix.setIdentityM(matrix, 0);
    Matrix.translateM(matrix, 0, x, y, z);
    Matrix.scaleM(matrix, 0, halfWidth, halfHeight, 1f);
  }
}
