/*
 * Static numeric helpers: linear interpolation in 2D, bilinear interpolation over four 3D corners,
 * monotonicity checks and a threshold search on float vectors, and a bytewise CRC-16 step. The
 * class name shadows java.lang.Math, so min and max are called fully qualified.
 */
package hu.brarivan.utils;

import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Vector;

public class Math {

  /**
   * Интерполяция в 2D.
   * params
   * p0 - первая точка
   * p1 - вторая точка
   * x - абсцисса для интерполяции
   * returns
   * ордината интерполируемой точки (x, y')
   **/
  public static float interpolate(Point2D p0, Point2D p1, float x) throws IllegalArgumentException{
    float minX = java.lang.Math.min(p0.x, p1.x);
    float maxX = java.lang.Math.max(p0.x, p1.x);

    String verboseErrorInfo = "";

    if ((x < minX) || (x > maxX)){
      verboseErrorInfo = String.format(Locale.US, "x(%f) < minX(%f) || x(%f) > maxX(%f), params:", x, minX, x, maxX);
      verboseErrorInfo += "p0" + p0.toString() + ",";
      verboseErrorInfo += "p1" + p1.toString() + ",";
      verboseErrorInfo += String.format(Locale.US, "x(%f)", x);
      throw new IllegalArgumentException(verboseErrorInfo);
    }

    // Identical points are checked before the equal-x case, so they return p0.y instead of
    // throwing.
    if (p0.isEqual(p1)){
      return p0.y;
    }

    if (p0.x == p1.x){
      verboseErrorInfo = "p0.x == p1.x";
      throw new IllegalArgumentException(verboseErrorInfo);
    }

    // For p0 (0,0), p1 (10,20) and x 5 the slope is 2 and the result is 2 * 5 + 0 = 10.
    return (p1.y - p0.y) / (p1.x - p0.x) * (x - p0.x) + p0.y;

  }

  /**
   * Интерполяция в 3D.
   * params
   * p00 - первая точка грани.
   * p01 - вторая точка грани.
   * p10 - третья точка грани.
   * p11 - четвертая точка грани.
   * point (x,y) - координата искомой точки z.
   * result
   * Ордината (z) интерполируемой точки (x,y,z).
   **/
  public static float interpolate(Point3D p00, Point3D p01, Point3D p10, Point3D p11, Point2D point)
    throws IllegalArgumentException {
    // Interpolates z along x on the edges p00–p01 and p10–p11, then along y between p00.y and
    // p10.y; the y values of p01 and p11 are not read.
    float zLeft = interpolate(new Point2D(p00.x, p00.z), new Point2D(p01.x, p01.z), point.x);
    float zRight = interpolate(new Point2D(p10.x, p10.z), new Point2D(p11.x, p11.z), point.x);
    return interpolate(new Point2D(p00.y, zLeft), new Point2D(p10.y, zRight), point.y);
  }

  /**
   * Non-strict: equal neighbours still count as increasing.
   */
  public static boolean isMonotonInc(Vector<Float> v) throws IllegalArgumentException {

    if (v.size() < 2){
      throw new IllegalArgumentException("Size of Vector<Float> v less than 2.");
    }

    for(int i = 0; i < (v.size() - 1); i++){
      if (v.get(i) > v.get(i+1)){
        return false;
      }
    }
    return true;
  }

  public static boolean isMonotonDec(Vector<Float> v) throws IllegalArgumentException {

    if (v.size() < 2){
      throw new IllegalArgumentException("Size of Vector<Float> v less than 2.");
    }

    for(int i = 0; i < (v.size() - 1); i++){
      if (v.get(i) < v.get(i+1)){
        return false;
      }
    }
    return true;
  }

  public static boolean isMonoton(Vector<Float> v) throws IllegalArgumentException {
    // A constant vector satisfies both checks.
    return isMonotonInc(v) || isMonotonDec(v);
  }

  /**
   * Returns the first index whose value is >= val, scanning from the end when reverse is set, and
   * throws NoSuchElementException if none qualifies.
   */
  public static int findFirstGreater(float val, Vector<Float> v, boolean reverse)
    throws NoSuchElementException{

    if (v.isEmpty()) {
      throw new NoSuchElementException("Vector<Float> v is empty.");
    }
    for(int i = 0; i < v.size(); i++) {
      int index = (reverse) ? v.size() - i - 1 : i;

      if( v.get(index) >= val ) {
        return index;
      }
    }
    throw new NoSuchElementException();
  }

  /**
   * Feeds one byte into a running CRC: the caller passes in the previous result, which is shifted
   * right eight times, XORing 0xA001 whenever the low bit was set.
   */
  public static int crc16_sipr(int crc_temp, int b) {
    crc_temp ^= (b & 0xFF);
    for (int i = 0; i < 8; i++) {
      if ((crc_temp & 0x0001) != 0) {
        crc_temp = (crc_temp >> 1) ^ 0xA001;
      } else {
        crc_temp >>= 1;
      }
    }
    return crc_temp;
  }
}
