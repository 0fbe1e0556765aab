package app.pager.shape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The vertices of a shape the pager draws: a triangle strip around the origin, each vertex an x, y
 * position followed by its s, t texture coordinate.
 */
public class RectVertices {
  /** Bytes from one vertex to the next: four floats. */
  public static final int STRIDE = 16;

  public enum ShapeType {
    RECTANGLE
  }

  public final FloatBuffer buffer;
  public final int count;

  public RectVertices(ShapeType type) {
    // The square -1..1. Y grows downwards on screen while t grows upwards in a texture, so the top
    // edge (y -1) takes t 1.
    float[] data = {
        -1f, -1f, 0f, 1f,
        1f, -1f, 1f, 1f,
        -1f, 1f, 0f, 0f,
        1f, 1f, 1f, 0f,
    };
    count = data.length / 4;
    buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    buffer.put(data).position(0);
  }
}
