/*
 * A mutable 3D point of floats, all three at zero after the no-argument constructor.
 */
package hu.brarivan.utils;

import java.util.Locale;

public class Point3D {
  public float x;
  public float y;
  public float z;

  public Point3D() {
  }

  public Point3D(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public String toString() {
    // Locale.US keeps '.' as the decimal separator whatever the default locale is.
    return String.format(Locale.US, "(%f, %f, %f)", x, y, z);
  }
}
