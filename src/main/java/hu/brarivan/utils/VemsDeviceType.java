package hu.brarivan.utils;

/**
 * Device directory name, equal to the display name.
 */
public enum VemsDeviceType {
  AIM ("aim"),
  V3  ("v3");

  private final String mName;
  private final String mDirName;

  private VemsDeviceType(String name){
    this.mName = name;
    // getDirName feeds DirHelper paths, so changing it moves the files.
    this.mDirName = name; // at this moment it has the same name
  }

  public String getDirName() {
    return mDirName;
  }

  @Override
  public String toString(){
    return mName;
  }

}
