package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogAddThreat; getLogThreat presets level to LEVEL_SECURITY_WARNING_TEXT.
 */
public class LogWrappers$LogThreat {

  public int additionalInfoOffset;
  public int additionalInfoSize;
  public int action;
  public int level;
  public int objOffset;
  public int objSize;
  public int objType;
  public int scannerId;
  public int size;
  public int userNameOffset;
  public int userNameSize;
  public int virusNameOffset;
  public int virusNameSize;
  
  final LogWrappers outer;

  public LogWrappers$LogThreat(LogWrappers logWrappers) {
    this.outer = logWrappers ;
  }
}
