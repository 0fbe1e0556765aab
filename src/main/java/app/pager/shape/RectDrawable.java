package app.pager.shape;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * Draws its model's shape textured with an external (SurfaceTexture) texture. depth is the z the
 * shape is placed at.
 */
public class RectDrawable {
  public final ShapeModel model;
  public float depth;
  public final float[] mvp = new float[16];

  public RectDrawable(ShapeModel model) {
    this.model = model;
  }

  /**
   * program holds the linked program, then the locations of the position and texture coordinate
   * attributes and of the model-view-projection, texture matrix and sampler uniforms, in that
   * order. Must run on the thread whose GL context holds the program.
   */
  public void draw(int[] program, float[] projection, float[] textureMatrix, int textureName) {
    Matrix.multiplyMM(mvp, 0, projection, 0, model.matrix, 0);
    GLES20.glUseProgram(program[0]);
    GLES20.glUniformMatrix4fv(program[3], 1, false, mvp, 0);
    GLES20.glUniformMatrix4fv(program[4], 1, false, textureMatrix, 0);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureName);
    GLES20.glUniform1i(program[5], 0);
    FloatBuffer vertices = model.vertices.buffer;
    vertices.position(0);
    GLES20.glVertexAttribPointer(program[1], 2, GLES20.GL_FLOAT, false, RectVertices.STRIDE, vertices);
    GLES20.glEnableVertexAttribArray(program[1]);
    vertices.position(2);
    GLES20.glVertexAttribPointer(program[2], 2, GLES20.GL_FLOAT, false, RectVertices.STRIDE, vertices);
    GLES20.glEnableVertexAttribArray(program[2]);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, model.vertices.count);
  }
}
