/*
 * Builds the relative path device-dir/protocol-dir/ from the two enums' directory names; both
 * methods return the identical string, trailing slash included.
 */
package hu.brarivan.utils;

public class DirHelper {

  public static String getDBsPath(VemsDeviceType vemsDeviceType, VemsProtocolType vemsProtocolType) {
    return vemsDeviceType.getDirName() + "/" + vemsProtocolType.getDirName() + "/";
  }

  public static String getAssetsPath(VemsDeviceType vemsDeviceType, VemsProtocolType vemsProtocolType) {
    return vemsDeviceType.getDirName() + "/" + vemsProtocolType.getDirName() + "/";
  }
}
