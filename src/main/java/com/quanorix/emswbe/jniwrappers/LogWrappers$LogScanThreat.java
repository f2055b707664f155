package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogScanAddThreat; getLogScanThreat presets level to
 * LEVEL_SECURITY_WARNING_TEXT.
 */
public class LogWrappers$LogScanThreat {

  public int action;
  public int level;
  public int objOffset;
  public int objSize;
  public int size;
  public int type;
  public int virusNameOffset;
  public int virusNameSize;
  
  final LogWrappers outer;

  public LogWrappers$LogScanThreat(LogWrappers logWrappers) {
    this.outer = logWrappers ;
  }
}
