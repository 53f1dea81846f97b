/*
 * Wraps the OpenGL ES 2.0 setup steps: a device check, reading shader source from a raw resource,
 * compiling one shader and linking two compiled shaders into a program. When a compile or link
 * fails, the driver's info log is logged, the failed object is deleted and a RuntimeException is
 * thrown, so callers get only a usable handle. When the resource can't be read, the error is
 * logged and null is returned instead. The handles that compileShader returns are what
 * createAndLinkProgram takes.
 */
package hu.brarivan.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GLES20Helper {
  private static final String TAG = "GLES20Helper";

  public static boolean checkGL20Support(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
    // lower 16 bits, so 0x20000 is 2.0, and 0x30000 (3.0) passes as well.
    return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
  }

  /**
   * Returns the raw resource as text, lines joined by '\n', or null when it can't be read.
   */
  public static String readTextFileFromRawResource(Context context, int rawResId) {
    StringBuilder text = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(context.getResources().openRawResource(rawResId)))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // readLine strips \n or \r\n, so every line, the last one too, ends with a single \n.
        text.append(line).append('\n');
      }
    } catch (IOException e) {
      Log.e(TAG, "Cannot read raw resource " + rawResId, e);
      return null;
    }
    return text.toString();
  }

  /**
   * Returns the handle of the compiled shader; throws when it does not compile.
   */
  public static int compileShader(int shaderType, String source) {
    int shader = GLES20.glCreateShader(shaderType);
    if (shader != 0) {
      GLES20.glShaderSource(shader, source);
      GLES20.glCompileShader(shader);
      int[] status = new int[1];
      GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
      // A status of 0 means the compile failed: the shader is deleted and the handle set to 0 so
      // that the check below throws.
      if (status[0] == 0) {
        Log.e(TAG, "Shader compile error: " + GLES20.glGetShaderInfoLog(shader));
        GLES20.glDeleteShader(shader);
        shader = 0;
      }
    }
    if (shader == 0) {
      throw new RuntimeException("Error creating shader.");
    }
    return shader;
  }

  /**
   * Links the two shaders into a program, binding attributes[i] to location i.
   * Returns the program handle; throws when it does not link.
   */
  public static int createAndLinkProgram(int vertexShader, int fragmentShader, String[] attributes) {
    int program = GLES20.glCreateProgram();
    if (program != 0) {
      GLES20.glAttachShader(program, vertexShader);
      GLES20.glAttachShader(program, fragmentShader);
      // Attribute bindings take effect only when the program is linked, so they must come before
      // glLinkProgram; a null array binds nothing.
      for (int i = 0; attributes != null && i < attributes.length; i++) {
        GLES20.glBindAttribLocation(program, i, attributes[i]);
      }
      GLES20.glLinkProgram(program);
      int[] status = new int[1];
      GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
      if (status[0] == 0) {
        Log.e(TAG, "Program link error: " + GLES20.glGetProgramInfoLog(program));
        GLES20.glDeleteProgram(program);
        program = 0;
      }
    }
    if (program == 0) {
      throw new RuntimeException("Error creating program.");
    }
    return program;
  }
}
