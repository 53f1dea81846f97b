package hu.brarivan.utils;

/**
 * Protocol directory name, used as the second segment of DirHelper paths.
 */
public enum VemsProtocolType {
  AIM ("aim"),
  TRIGGER_FRAME ("trigger_frame");

  private final String mName;
  private final String mDirName;

  private VemsProtocolType(String name){
    this.mName = name;
    // Changing it changes the asset and DB paths.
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
