package hu.brarivan.utils;

import android.opengl.Matrix;

public class Helper3D {
  /**
   * Sets m to the rotation about x, then y, then z, by the given angles in degrees.
   * android.opengl.Matrix.setRotateEulerM rotates wrongly about y, so the three
   * axis rotations are multiplied here instead.
   */
  public static void setRotateEulerM(float[] m, int offset, float x, float y, float z) {
    float[] axis = new float[16];
    float[] temp = new float[16];
    Matrix.setRotateM(temp, 0, x, 1.0f, 0.0f, 0.0f);
    Matrix.setRotateM(axis, 0, y, 0.0f, 1.0f, 0.0f);
    Matrix.multiplyMM(m, offset, temp, 0, axis, 0);
    System.arraycopy(m, offset, temp, 0, 16);
    Matrix.setRotateM(axis, 0, z, 0.0f, 0.0f, 1.0f);
    Matrix.multiplyMM(m, offset, temp, 0, axis, 0);
  }
}
