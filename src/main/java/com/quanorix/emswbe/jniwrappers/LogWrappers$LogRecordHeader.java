package com.quanorix.emswbe.jniwrappers;

/**
 * Field holder passed to LogReadRecord; it has no level field.
 */
public class LogWrappers$LogRecordHeader {

  public int recId;
  public int rec_size;
  public int size;
  public int utc32;
  final LogWrappers outer;

  public LogWrappers$LogRecordHeader(LogWrappers logWrappers) {
    this.outer = logWrappers ;
  }
}
