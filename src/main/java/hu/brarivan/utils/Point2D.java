/*
 * A mutable 2D point with float coordinates.
 */
package hu.brarivan.utils;

import java.util.Locale;

public class Point2D {
  public float x;
  public float y;

  public Point2D(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public boolean isEqual(Point2D other) {
    // Compares exactly, with no tolerance; a NaN coordinate makes a point unequal even to itself.
    return x == other.x && y == other.y;
  }

  @Override
  public String toString() {
    return String.format(Locale.US, "(%f, %f)", x, y);
  }
}
