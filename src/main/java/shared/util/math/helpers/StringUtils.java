package shared.util.math.helpers;

/**
 * Float steps the pager scroller's easing curves are built from.
 */
public class StringUtils {
  /** (a - b) * c + d: the part of a above b, scaled by c, from d. */
  public static float scaleOffset(float a, float b, float c, float d) {
    return (a - b) * c + d;
  }

  /** (a - b) / c + d: for example the midpoint of a and b with c 2 and d b. */
  public static float divideOffset(float a, float b, float c, float d) {
    return (a - b) / c + d;
  }
}
